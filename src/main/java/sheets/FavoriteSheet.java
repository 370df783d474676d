/*
 * Builds a bottom-sheet menu for one show from a show or live-stream JSON argument, with rows for
 * favorite toggle, share, report, legal URL, a remove report and screen mode. onCreateView decodes
 * the arguments into show, sets windowFlag when a "window" string is passed, and wires or hides
 * each row of the show_menu layout. Each row handler closes the sheet; the remove row does so only
 * once its confirm dialog is answered. The favorite state is read from ShowDatabase once, while
 * the view is built, and captured by the toggle listener. Screen mode flips the shared backBlocked
 * flag on the LiveActivity instance and restyles the activity window to match.
 */
package sheets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.telnetia.app.activities.LiveActivity;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.models.event.ToastMessage;
import com.telnetia.app.shows.db.ShowData;
import com.telnetia.app.shows.db.ShowDatabase;
import com.telnetia.app.R;

import com.telnetia.app.billing.BillingUtils;
import app.dialogs.DialogLauncher;
import org.greenrobot.eventbus.EventBus;
import app.purchase.ReportDialogs;
import app.network3.ShowReportRequest;
import app.util.AppHelper;
import app.util.FavouriteHelper;
import app.util.PrefsStore;
import app.util.SnackbarHelper;
import app.util.StringUtils;
import app.util.WindowHelper;
import app.ui.ShowsFragment;

public class FavoriteSheet extends BottomSheetDialogFragment {

    /**
     * Decoded in onCreateView. It stays null when neither SHOW_MODEL nor LIVE_MODEL is present,
     * and then onCreateView returns the bare layout before any listener is attached, so no handler
     * here runs with a null show.
     */
    private ShowData show;
    /**
     * Only tested for null, never read for its text. A non-null value turns on the remove and
     * screen-mode rows.
     */
    private String windowFlag;


    /**
     * Wired to the share row; passes the show title to AppHelper.shareApp.
     */
    private void onDeleteClick(View view) {
        // getContext and getActivity return null once the fragment is detached, so a late click
        // returns before touching a missing activity.
        if (getContext() == null || getActivity() == null) return;
        AppHelper.shareApp(getContext(), show.getTitle());
        FavoriteSheet.this.dismiss();
    }

    /**
     * Hands ReportDialogs the activity's fragment manager rather than this sheet's own, since the
     * sheet is dismissed right after.
     */
    private void onReportClick(View view) {
        if (getContext() == null || getActivity() == null) return;
        ReportDialogs.show(getActivity(), getActivity().getSupportFragmentManager());
        FavoriteSheet.this.dismiss();
    }

    /**
     * isFavorite is the state captured when the view was built, not re-read on click. If true, the
     * show is removed: a snackbar is shown and ShowsFragment's current item is dropped. If false,
     * the add is refused once the "fav" count has reached FavouriteHelper.limit. The test is >=, so a
     * count equal to the limit already blocks.
     */
    private void onFavoriteToggle(boolean isFavorite, View view) {
        if (getContext() == null || getActivity() == null) return;
        // Dismissing first still leaves the steps below working: DialogFragment.dismiss commits
        // its transaction later, so getContext and getActivity return the same objects for the
        // rest of this call.
        FavoriteSheet.this.dismiss();
        if (isFavorite) {
            SnackbarHelper.showSnackbar(getContext().getResources().getString(2131952308), getActivity(), Snackbar.LENGTH_SHORT);
            // ShowsFragment is reached through its static instance. When none is alive, the list
            // update is skipped, but the database update at the end still runs.
            if (ShowsFragment.getInstance() != null)
                ShowsFragment.getInstance().removeCurrentItem();
        } else {
            // Example: if FavouriteHelper.limit were 20 and 20 rows were tagged "fav", 20 >= 20
            // posts the toast and returns before updateShowFavourite, so the database is
            // untouched. With 19 rows, the snackbar shows and the add goes ahead.
            if (ShowDatabase.getInstance(getContext())
                    .showDao()
                    .count("fav") >= FavouriteHelper.limit) {
                // The limit message goes out as a ToastMessage on the default EventBus rather than
                // as a snackbar from this sheet, which has already been dismissed.
                EventBus.getDefault().post(new ToastMessage(getContext().getResources().getString(R.string.time_limited_reach)));
                return;
            } else {
                SnackbarHelper.showSnackbar(getContext().getResources().getString(2131952197), getActivity(), Snackbar.LENGTH_SHORT);
            }

        }
        // Reached on removal and on a permitted add. The captured isFavorite is passed as-is, so
        // the helper receives the state from before the toggle.
        FavouriteHelper.updateShowFavourite(isFavorite, show, getContext());

    }

    /**
     * Positive button of the dialog built in onOpenShareClick. It shows a snackbar, sends the
     * show's JSON through a ShowReportRequest keyed by the show id, then closes the sheet.
     */
    private void onConfirmRemove(DialogInterface dialog, int which) {
        SnackbarHelper.showSnackbar(getContext().getResources().getString(R.string.snack_bar_title), getActivity(), Snackbar.LENGTH_SHORT);
        final ShowReportRequest remove = new ShowReportRequest(getContext(), show.getId());
        remove.reportShow(ShowData.toJson(show));
        FavoriteSheet.this.dismiss();
    }

    /**
     * Negative button. It also closes the sheet, so either answer ends the menu.
     */
    private void onCancelRemove(DialogInterface dialog, int which) {
        FavoriteSheet.this.dismiss();
    }

    /**
     * Attached to the delete row only when windowFlag is set. It does not dismiss the sheet
     * itself; the sheet stays behind the dialog until one of the two buttons does. The isAdded
     * test stops the dialog being built for a fragment already removed from its activity.
     */
    private void onOpenShareClick(View view) {
        if (getContext() == null || getActivity() == null) return;
        if (getActivity() == null || !isAdded()) return;
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.layout_delete)
                .setMessage(R.string.dialog_message_remove_show)
                .setPositiveButton(R.string.dialog_positive_button, (dialog, which) -> onConfirmRemove(dialog, which))
                .setNegativeButton(R.string.dialog_negative_button, (dialog, which) -> onCancelRemove(dialog, which))
                .show();
    }

    /**
     * Toggles window mode with LiveActivity's shared backBlocked flag. When the flag is true, a
     * click restores the status bar (mode 1) and clears the flag; when false, it applies the black
     * background and sets the flag. onCreateView picks this row's label and icon from the same
     * flag, so the two must stay in step.
     */
    private void onScreenModeClick(View view) {
        if (getContext() == null || getActivity() == null) return;
        FavoriteSheet.this.dismiss();
        if (LiveActivity.getInstance().backBlocked) {
            WindowHelper.setupStatusBar(getContext(), getActivity().getWindow(), 1);
            LiveActivity.getInstance().backBlocked = false;
        } else {
            WindowHelper.setBlackBackground(getContext(), getActivity().getWindow());
            LiveActivity.getInstance().backBlocked = true;
        }
    }

    /**
     * Wired only when the legal URL setting is non-empty. The URL is re-read from PrefsStore at
     * click time, not taken from build time.
     */
    private void onServerClick(View view) {
        if (getContext() == null || getActivity() == null) return;
        DialogLauncher.showUrlDialog(getContext(), PrefsStore.getSettings(getContext()).getServerSettingsModel().getLegalUrl(), getActivity().getSupportFragmentManager());
        FavoriteSheet.this.dismiss();
    }

    /**
     * Opens the sheet fully expanded once it is shown and skips the collapsed state, so dragging
     * down goes straight to hidden instead of stopping half open. The container is looked up by
     * the Material library's design_bottom_sheet id; if it is not found, the default behaviour
     * stays.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setSkipCollapsed(true);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity's inflater service rather than the supplied inflater.
        // attachToRoot is false, so the view is returned unattached for the fragment to add.
        LayoutInflater lf = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = lf.inflate(R.layout.show_menu, container, false);

        // When detached, the layout is returned with no text, listeners or visibility changes.
        if (getContext() == null || getActivity() == null) return view;

        Bundle args = getArguments();
        if (args != null) {
            // SHOW_MODEL wins when both keys are present. A live model is first converted to
            // ShowData and then copied.
            if (args.getString("SHOW_MODEL") != null) {
                show = ShowData.fromJson(args.getString("SHOW_MODEL"));
            } else if (args.getString("LIVE_MODEL") != null) {
                show = ShowData.copyOf(ShowData.fromLiveModel(LiveModel.fromJson(args.getString("LIVE_MODEL"))));
            }
            // showLiveSheet stores null here when it had no window, which leaves windowFlag null
            // and the live-only rows off.
            if (args.getString("window") != null) {
                windowFlag = args.getString("window");
            }
        }

        if (show == null) return view;

        // favorite
        TextView favorite = view.findViewById(R.id.favorite);
        // Read once. The toggle listener captures this value, so the label, icon and click action
        // reflect the state at build time even if the database changes while the sheet is open.
        boolean isFavorite = ShowDatabase.getInstance(getContext())
                .showDao()
                .exists("fav", show.getId());
        favorite.setOnClickListener(v -> onFavoriteToggle(isFavorite, v));
        if (isFavorite) {
            favorite.setText(getContext().getResources().getString(R.string.favorited));
            final Drawable drawableFav = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_favorite, null);
            if (drawableFav != null) {
                drawableFav.setBounds(0, 0, drawableFav.getIntrinsicWidth(), drawableFav.getIntrinsicHeight());
            }
            // The bounded drawable above is used only on releases before API 17; newer ones set
            // the resource id with intrinsic bounds directly.
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                favorite.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_favorite, 0, 0, 0);
            } else {
                favorite.setCompoundDrawables(drawableFav, null, null, null);
            }
        } else {
            favorite.setText(getContext().getResources().getString(R.string.favorit));
            final Drawable drawableFav = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_favorite_odd_border, null);
            if (drawableFav != null) {
                drawableFav.setBounds(0, 0, drawableFav.getIntrinsicWidth(), drawableFav.getIntrinsicHeight());
            }
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                favorite.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_favorite_odd_border, 0, 0, 0);
            } else {
                favorite.setCompoundDrawables(drawableFav, null, null, null);
            }
        }

        // history
        TextView history = view.findViewById(R.id.history);
        // The history row is always hidden in this sheet.
        history.setVisibility(View.GONE);

        // With windowFlag set, the delete row becomes the remove action and the screen-mode row is
        // shown. Otherwise the delete row is hidden and screen mode keeps the layout's own
        // visibility.
        if (windowFlag != null) {
            // remove
            TextView removeEye = view.findViewById(R.id.delete);
            removeEye.setText(R.string.layout_delete);
            removeEye.setOnClickListener(this::onOpenShareClick);

            // screen mode
            TextView screenMode = view.findViewById(R.id.s_s_mode);
            // The label and icon come from the same backBlocked flag that onScreenModeClick flips.
            if (LiveActivity.getInstance().backBlocked) {
                screenMode.setText(getContext().getResources().getString(R.string.full_screen));
                final Drawable drawableFullScreen = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_fullscreen_odd_border, null);
                if (drawableFullScreen != null) {
                    drawableFullScreen.setBounds(0, 0, drawableFullScreen.getIntrinsicWidth(), drawableFullScreen.getIntrinsicHeight());
                }
                if (android.os.Build.VERSION.SDK_INT >= 17) {
                    screenMode.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_fullscreen_odd_border, 0, 0, 0);
                } else {
                    screenMode.setCompoundDrawables(drawableFullScreen, null, null, null);
                }
            } else {
                screenMode.setText(getContext().getResources().getString(R.string.fitt_screen));
                final Drawable drawableExit = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_fullscreen_exit_odd_border, null);
                if (drawableExit != null) {
                    drawableExit.setBounds(0, 0, drawableExit.getIntrinsicWidth(), drawableExit.getIntrinsicHeight());
                }
                if (android.os.Build.VERSION.SDK_INT >= 17) {
                    screenMode.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_fullscreen_exit_odd_border, 0, 0, 0);
                } else {
                    screenMode.setCompoundDrawables(drawableExit, null, null, null);
                }

            }
            screenMode.setVisibility(View.VISIBLE);
            screenMode.setOnClickListener(this::onScreenModeClick);
        } else {
            // remove
            TextView removeEye = view.findViewById(R.id.delete);
            removeEye.setVisibility(View.GONE);
        }

        // server
        if (StringUtils.isEmpty(PrefsStore.getSettings(getContext()).getServerSettingsModel().getLegalUrl())) {
            view.findViewById(R.id.servers).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.servers).setOnClickListener(this::onServerClick);
        }


        // share
        TextView delete = view.findViewById(R.id.share);
        // The view held in delete is the share row; its handler shares the show title.
        delete.setOnClickListener(this::onDeleteClick);

        // report
        TextView report = view.findViewById(R.id.report);
        // Report is offered only when billing is available and no purchase is recorded; in every
        // other case the row is hidden.
        if (PrefsStore.getSettings(getContext()).getAdsModel().isBillingAvailable() && !BillingUtils.isPurchased(getContext())) {
            report.setOnClickListener(this::onReportClick);
        } else {
            report.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
