package app.shows.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.R;
import com.telnetia.app.activities.LiveActivity;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.models.event.ToastMessage;
import com.telnetia.app.shows.db.ShowData;
import com.telnetia.app.shows.db.ShowDatabase;

import upgrade.ActivityDialogs;

import events.EventBus;

import app.chat.prefs.ChatUtils;

import app.dialogs2.PromoDialogs;

import app.util.FavouriteHelper;
import app.util.PrefsStore;
import app.util.SnackbarHelper;
import app.util.WindowHelper;
import app.util.AppHelper;

import app.network3.ShowReportRequest;

import premium.PremiumChecker;

import fragments.ShowsFragment;

public class LiveLongClickDialog extends BottomSheetDialogFragment {
    /**
     * Set in onCreateView. Listeners are attached only after it is non-null, so the handlers use
     * it without checks.
     */
    private ShowData show;
    /**
     * Copied from the "window" argument. Only whether it is null matters: non-null enables the
     * report and light buttons.
     */
    private String windowMode;

    /**
     * The fragment may be detached by the time a click arrives, so each handler first returns when
     * the context or activity is gone.
     */
    private void onShareClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        AppHelper.shareApp(getContext(), show.getName());
        dismiss();
    }

    private void onUpgradeClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        // The upgrade dialog is shown through the activity's fragment manager before this sheet
        // dismisses itself.
        ActivityDialogs.showUpgradeDialog(getActivity(), getActivity().getSupportFragmentManager());
        dismiss();
    }

    /**
     * showMode is the favourite state captured when the view was built. True means the show is
     * already a favourite, so this click removes it.
     */
    private void onFavouriteClick(boolean showMode, View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        // Dismissing first closes the sheet even when the limit check below returns without
        // changing anything.
        dismiss();
        if (showMode) {
            SnackbarHelper.showSnackbar(getContext().getResources().getString(R.string.message_removed_from_favourite), getActivity(), -1);
        } else {
            long count = ShowDatabase.getInstance(getContext()).getShowDao().countByType("fav");
            // Adding is refused once the stored "fav" count reaches the limit. For example, at 20
            // of 20, a toast message is posted on the event bus and the update is skipped.
            if (count >= FavouriteHelper.limit) {
                EventBus.getDefault().post(new ToastMessage(getContext().getResources().getString(R.string.message_error_max_fav)));
                return;
            }
            SnackbarHelper.showSnackbar(getContext().getResources().getString(R.string.message_added_to_favourite), getActivity(), -1);
        }
        // The snackbar has already been shown at this point. Only the removal path refreshes the
        // ShowsFragment instance, and only when one exists.
        FavouriteHelper.updateShowFavourite(showMode, show, getContext());
        if (showMode && ShowsFragment.getInstance() != null) {
            ShowsFragment.getInstance().refresh();
        }
    }

    /**
     * Thanks the user, sends the show id and the show's JSON to ShowReportRequest, then closes the
     * sheet.
     */
    private void onReportConfirmed(DialogInterface dialog, int which) {
        SnackbarHelper.showSnackbar(getContext().getResources().getString(R.string.message_thanks_for_reporting), getActivity(), -1);
        new ShowReportRequest(getContext(), show.getId()).reportShow(ShowData.toJson(show));
        dismiss();
    }

    /**
     * Cancelling the confirmation also closes the sheet, so the report flow always ends with it
     * dismissed.
     */
    private void onReportCancelled(DialogInterface dialog, int which) {
        dismiss();
    }

    /**
     * isAdded is required because the alert's button callbacks go on to use getContext and
     * getActivity.
     */
    private void onReportClick(View view) {
        if (getContext() == null || getActivity() == null || getActivity() == null || !isAdded()) {
            return;
        }
        // OK routes to onReportConfirmed and Cancel to onReportCancelled.
        new androidx.appcompat.app.AlertDialog.Builder(getContext())
                .setTitle(R.string.message_report_not_working_show)
                .setMessage(R.string.message_report_not_working_show_2)
                .setPositiveButton(R.string.message_ok, (dialog, which) -> onReportConfirmed(dialog, which))
                .setNegativeButton(R.string.message_cancel, (dialog, which) -> onReportCancelled(dialog, which))
                .show();
    }

    private void onLightClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        dismiss();
        // pipPending true means the black background is active. The click restores the status bar
        // setup and clears the flag, otherwise it blackens the window and sets the flag.
        if (LiveActivity.getInstance().pipPending) {
            WindowHelper.setupStatusBar(getContext(), getActivity().getWindow(), 1);
            LiveActivity.getInstance().pipPending = false;
        } else {
            WindowHelper.setBlackBackground(getContext(), getActivity().getWindow());
            LiveActivity.getInstance().pipPending = true;
        }
    }

    private void onCopyrightClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        // This listener is attached only when the server URL is non-blank, so the URL dialog never
        // gets an empty address from this sheet.
        PromoDialogs.showUrlDialog(getContext(), PrefsStore.getSettings(getContext()).getServer().getUrl(), getActivity().getSupportFragmentManager());
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cast to BottomSheetDialog so the show listener can reach the design_bottom_sheet
        // container.
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = (com.google.android.material.bottomsheet.BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    // Skipping the collapsed state and expanding on show makes the sheet open at
                    // full height instead of peeking.
                    behavior.setSkipCollapsed(true);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity's system inflater, not the inflater passed in.
        LayoutInflater layoutInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_live_long_click, container, false);
        // When detached, the bare layout is returned with no listeners wired.
        if (getContext() == null || getActivity() == null) {
            return view;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            // SHOW_MODEL wins when both keys are present. The LIVE_MODEL path converts the live
            // model to ShowData and normalizes its name.
            if (arguments.getString("SHOW_MODEL") != null) {
                show = ShowData.fromJson(arguments.getString("SHOW_MODEL"));
            } else if (arguments.getString("LIVE_MODEL") != null) {
                show = ShowData.normalizeName(ShowData.fromLiveModel(LiveModel.fromJson(arguments.getString("LIVE_MODEL"))));
            }
            if (arguments.getString("window") != null) {
                windowMode = arguments.getString("window");
            }
        }
        // Without a parsed show, every button is left unwired.
        if (show == null) {
            return view;
        }
        //SETUP FAV BUTTON
        TextView favTextView = view.findViewById(R.id.favourite_textView);
        // The favourite state is read once. The label and the captured showMode therefore describe
        // the state at the moment the sheet opened.
        boolean showMode = ShowDatabase.getInstance(getContext()).getShowDao().isFavourite("fav", show.getName());
        favTextView.setOnClickListener(view12 -> onFavouriteClick(showMode, view12));
        //IF FAVOURITE IS TRUE WE SHOW THE REMOVE FAV TITLE
        if (showMode) {
            favTextView.setText(getContext().getResources().getString(R.string.message_remove_from_favourite));
            Drawable img = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_heart_black_24dp, null);
            // The bounds matter only for the pre-API-17 setCompoundDrawables branch. The relative
            // call takes a resource id and applies intrinsic bounds itself, placing the icon on
            // the start side.
            if (img != null) {
                img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            }
            if (Build.VERSION.SDK_INT >= 17) {
                favTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_heart_black_24dp, 0, 0, 0);
            } else {
                favTextView.setCompoundDrawables(img, null, null, null);
            }
        }
        //IF FAVOURITE IS FALSE WE SHOW THE ADD FAV TITLE
        else {
            favTextView.setText(getContext().getResources().getString(R.string.message_add_to_favourite));
            Drawable img = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_heart_outline_black_24dp, null);
            if (img != null) {
                img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            }
            if (Build.VERSION.SDK_INT >= 17) {
                favTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_heart_outline_black_24dp, 0, 0, 0);
            } else {
                favTextView.setCompoundDrawables(img, null, null, null);
            }
        }
        //HIDE STARTUP CHANNEL BUTTON
        TextView startupChannelTextView = view.findViewById(R.id.startup_channel_textView);
        // The startup channel option is always hidden in this sheet.
        startupChannelTextView.setVisibility(View.GONE);
        //SETUP THE REPORT BUTTON
        if (windowMode != null) {
            // Report and light are offered only in window mode.
            TextView reportTextView = view.findViewById(R.id.report_textView);
            reportTextView.setText(R.string.message_report_not_working_show);
            reportTextView.setOnClickListener(view14 -> onReportClick(view14));
            //SETUP LIGHT BUTTON
            TextView lightTextView = view.findViewById(R.id.light_textView);
            //IF THE BG IS SET TO BLACK
            if (LiveActivity.getInstance().pipPending) {
                // pipPending true means the background is black, so the button offers to turn the
                // light back on.
                lightTextView.setText(getContext().getResources().getString(R.string.message_turn_light_on));
                Drawable img = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_lightbulb_outline_black_24dp, null);
                if (img != null) {
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                }
                if (Build.VERSION.SDK_INT >= 17) {
                    lightTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lightbulb_outline_black_24dp, 0, 0, 0);
                } else {
                    lightTextView.setCompoundDrawables(img, null, null, null);
                }
            }
            //IF THE BG IS NOT BLACK
            else {
                lightTextView.setText(getContext().getResources().getString(R.string.message_turn_light_off));
                Drawable img = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_lightbulb_on_black_24dp, null);
                if (img != null) {
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                }
                if (Build.VERSION.SDK_INT >= 17) {
                    lightTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lightbulb_on_black_24dp, 0, 0, 0);
                } else {
                    lightTextView.setCompoundDrawables(img, null, null, null);
                }
            }
            // The light button is made visible only here, in window mode.
            lightTextView.setVisibility(View.VISIBLE);
            lightTextView.setOnClickListener(view13 -> onLightClick(view13));
        } else {
            TextView reportTextView = view.findViewById(R.id.report_textView);
            reportTextView.setVisibility(View.GONE);
        }
        //SETUP COPYRIGHT BUTTON
        if (ChatUtils.isBlank(PrefsStore.getSettings(getContext()).getServer().getUrl())) {
            TextView copyrightTextView = view.findViewById(R.id.copyright_textView);
            copyrightTextView.setVisibility(View.GONE);
        } else {
            TextView copyrightTextView = view.findViewById(R.id.copyright_textView);
            copyrightTextView.setOnClickListener(view15 -> onCopyrightClick(view15));
        }
        //SETUP SHARE BUTTON
        TextView shareTextView = view.findViewById(R.id.share_textView);
        shareTextView.setOnClickListener(view13 -> onShareClick(view13));
        //SETUP UPGRADE BUTTON
        TextView upgradeTextView = view.findViewById(R.id.upgrade_textView);
        // Upgrade is shown only when the account is premium and PremiumChecker does not report it
        // as locked. Otherwise it is hidden.
        if (PrefsStore.getSettings(getContext()).getAccount().isPremium() && !PremiumChecker.isLocked(getContext())) {
            upgradeTextView.setOnClickListener(view13 -> onUpgradeClick(view13));
        } else {
            upgradeTextView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Adds nothing beyond the default dismissal.
        super.onDismiss(dialog);
    }
}
