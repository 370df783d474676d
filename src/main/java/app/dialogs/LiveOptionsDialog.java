/*
 * Shows a bottom-sheet menu of actions for one live channel. The channel arrives as LIVE_MODEL
 * JSON in the arguments, and a "window" entry unlocks the remove, open-URL and fullscreen rows.
 * onCreateView reads the favourite state from LiveDatabase and the default channel from local
 * settings, sets each row's label and icon to match, and binds each row to a handler. Every
 * handler dismisses the sheet and carries out its action: toggling the favourite, setting or
 * clearing the default channel, removing after confirmation, toggling fullscreen through
 * LiveActivity's backBlocked flag, sharing, or opening the report or legal-URL dialogs through
 * DialogLauncher.
 */
package app.dialogs;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.activities.LiveActivity;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.fragments.FragmentConstants;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.models.data.LocalSettingsModel;
import com.telnetia.app.models.event.ToastMessage;
import com.telnetia.app.R;

import com.telnetia.app.billing.BillingUtils;

import org.greenrobot.eventbus.EventBus;

import app.purchase.ReportDialogs;

import app.util.AppHelper;
import app.util.FavouriteHelper;
import app.util.PrefsStore;
import app.util.SnackbarHelper;
import app.util.StringUtils;
import app.util.WindowHelper;

public class LiveOptionsDialog extends BottomSheetDialogFragment {

    /**
     * Stays null when the arguments carry no LIVE_MODEL. In that case onCreateView returns the
     * layout with no handlers bound.
     */
    private LiveModel liveModel;
    /**
     * Set only when the launcher was given a Window. Its value is never read; only whether it is
     * null matters.
     */
    private String windowType;

    private void onOpenUrlClick(View view) {
        if (getContext() != null && getActivity() != null) {
            DialogLauncher.showUrlDialog(getContext(), PrefsStore.getSettings(getContext()).getServerSettingsModel().getLegalUrl(), getActivity().getSupportFragmentManager());
            dismiss();
        }
    }

    /**
     * backBlocked works as the fullscreen flag, with true meaning the black background is set. A
     * click while it is true restores the status bar and clears it, and a click while it is false
     * does the reverse. onCreateView uses the same flag to pick this row's label.
     */
    private void onToggleFullscreenClick(View view) {
        if (getContext() != null && getActivity() != null) {
            dismiss();
            if (LiveActivity.getInstance().backBlocked) {
                WindowHelper.setupStatusBar(getContext(), getActivity().getWindow(), 1);
                LiveActivity.getInstance().backBlocked = false;
            } else {
                WindowHelper.setBlackBackground(getContext(), getActivity().getWindow());
                LiveActivity.getInstance().backBlocked = true;
            }
        }
    }

    private void onShareClick(View view) {
        if (getContext() != null && getActivity() != null) {
            AppHelper.shareApp(getContext(), liveModel.getName());
            dismiss();
        }
    }

    private void onOpenSettingsClick(View view) {
        if (getContext() != null && getActivity() != null) {
            ReportDialogs.show(getActivity(), getActivity().getSupportFragmentManager());
            dismiss();
        }
    }

    /**
     * isFavourite is the state read when the view was built and is not read again here, so the
     * action always matches the label the user saw. A removal also drops the item from the current
     * list when the favourites list is the selected one.
     */
    private void onFavoriteClick(boolean isFavourite, View view) {
        if (getContext() != null && getActivity() != null) {
            dismiss();
            String msg;
            if (isFavourite) {
                msg = getContext().getResources().getString(R.string.favorite_removed);
                SnackbarHelper.showSnackbar(msg, getActivity(), 0);
                if (FragmentConstants.getInstance() != null && FragmentConstants.getInstance().isFavouriteSelected()) {
                    FragmentConstants.getInstance().removeSelectedItem();
                }
            } else {
                msg = getContext().getResources().getString(R.string.favorite_added);
                // An add is refused once the count for the current list key reaches
                // FavouriteHelper.limit. The early return skips updateFavorite, so nothing is
                // stored. With a limit of 100 and 100 already stored, the next add only posts a
                // toast.
                if (LiveDatabase.getInstance(getContext())
                        .liveDao()
                        .countByTopic(FragmentConstants.FAVOURITE_TOPIC) >= FavouriteHelper.limit) {
                    msg = getContext().getResources().getString(R.string.favorite_removed_max);
                    EventBus.getDefault().post(new ToastMessage(msg));
                    return;
                }
                SnackbarHelper.showSnackbar(msg, getActivity(), 0);
            }
            // Reached for removals and for adds under the limit, passing the favourite state read
            // when the view was built.
            FavouriteHelper.updateLiveFavourite(isFavourite, liveModel, getContext());
        }
    }

    /**
     * settings is the object read in onCreateView. A click on the current default clears it, and a
     * click on any other channel makes this one the default. Either way the whole settings object
     * is saved back.
     */
    private void onSelectLiveClick(LocalSettingsModel settings, View view) {
        if (getContext() != null && getActivity() != null) {
            dismiss();
            String msg;
            if (settings.getLiveModel() != null
                    && settings.getLiveModel().getIdLive() != null
                    && settings.getLiveModel().getIdLive().equals(liveModel.getIdLive())) {
                msg = getContext().getResources().getString(R.string.remove_default_success);
                SnackbarHelper.showSnackbar(msg, getActivity(), -1);
                settings.setLiveModel(null);
            } else {
                msg = getContext().getResources().getString(R.string.set_default_success);
                SnackbarHelper.showSnackbar(msg, getActivity(), -1);
                settings.setLiveModel(liveModel);
            }
            PrefsStore.saveLocalSettings(getContext(), settings);
        }
    }

    /**
     * Passes both the channel id and its topic id to the DAO, and only then closes the sheet.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        SnackbarHelper.showSnackbar(getContext().getResources().getString(R.string.channel_removed_success), getActivity(), -1);
        LiveDatabase.getInstance(getContext()).liveDao().removeFromFavorites(liveModel.getIdLive(), liveModel.getIdTopic());
        dismiss();
    }

    private void onCancelClick(DialogInterface dialog, int which) {
        dismiss();
    }

    /**
     * The sheet stays open behind the confirmation dialog. It closes only when yes or no is
     * chosen, since both handlers call dismiss.
     */
    private void onRemoveClick(View view) {
        if (getContext() != null && getActivity() != null) {
            LiveOptionsDialog dialog = this;
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.removechannel)
                    .setMessage(R.string.removechannel_confirm)
                    .setPositiveButton(R.string.yes, (dlg, which) -> dialog.onDeleteConfirmed(dlg, which))
                    .setNegativeButton(R.string.no, (dlg, which) -> dialog.onCancelClick(dlg, which))
                    .show();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The sheet's container is looked up when the dialog is shown. If it is missing, the sheet
        // keeps its default state. Skipping the collapsed state means a downward drag from
        // expanded hides the sheet instead of leaving it half open.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Open the sheet fully expanded
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);

                if (bottomSheet != null) {
                    com.google.android.material.bottomsheet.BottomSheetBehavior<FrameLayout> behaviour = BottomSheetBehavior.from(bottomSheet);
                    behaviour.setSkipCollapsed(true);
                    behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LayoutInflater inflate = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int res = R.layout.dialog_live_options;
        View v = inflate.inflate(res, container, false);

        // Without a host, or without a channel (checked just below), the bare layout is returned:
        // the rows are visible but none has a click handler.
        if (getContext() == null || getActivity() == null) {
            return v;
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getString("LIVE_MODEL") != null) {
                liveModel = LiveModel.fromJson(bundle.getString("LIVE_MODEL"));
            }
            if (bundle.getString("window") != null) {
                windowType = bundle.getString("window");
            }
        }

        if (liveModel == null) {
            return v;
        }

        TextView favoriteTextView = v.findViewById(R.id.tvFavorite);

        // Read once here, and the favourite handler uses this same value.
        boolean isFavourite = LiveDatabase.getInstance(getContext())
                .liveDao()
                .isLiveInTopic(liveModel.getIdLive(), FragmentConstants.FAVOURITE_TOPIC);
        LiveOptionsDialog dialog = this;

        favoriteTextView.setOnClickListener(view -> dialog.onFavoriteClick(isFavourite, view));
        if (isFavourite) {
            favoriteTextView.setText(getContext().getResources().getString(R.string.removefavorite));

            Drawable img = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_delete_24, null);
            if (img != null) {
                img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            }

            // From API 17 the icon is set by resource id on the start side, which flips in
            // right-to-left layouts. Below that, the prepared Drawable, sized to its intrinsic
            // bounds, goes on the left.
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                favoriteTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baseline_delete_24, 0, 0, 0);
            } else {
                favoriteTextView.setCompoundDrawables(img, null, null, null);
            }

        } else {
            favoriteTextView.setText(getContext().getResources().getString(R.string.addfavorite));

            Drawable img = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_favorite_24, null);
            if (img != null) {
                img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            }

            if (android.os.Build.VERSION.SDK_INT >= 17) {
                favoriteTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baseline_favorite_24, 0, 0, 0);
            } else {
                favoriteTextView.setCompoundDrawables(img, null, null, null);
            }
        }

        // Select live button
        TextView selectLiveTextView = v.findViewById(R.id.tvSelectLive);

        LocalSettingsModel settings = PrefsStore.getLocalSettings(getContext());
        // This channel is the default when the saved default's id equals its id. A saved default
        // with no id never matches.
        if (settings.getLiveModel() != null
                && settings.getLiveModel().getIdLive() != null
                && settings.getLiveModel().getIdLive().equals(liveModel.getIdLive())) {
            selectLiveTextView.setText(getContext().getResources().getString(R.string.default_live_selected));

            Drawable img = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_check_24, null);
            if (img != null) {
                img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            }
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                selectLiveTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baseline_check_24, 0, 0, 0);
            } else {
                selectLiveTextView.setCompoundDrawables(img, null, null, null);
            }
        } else {
            selectLiveTextView.setText(getContext().getResources().getString(R.string.default_live));

            Drawable img = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_star_24, null);
            if (img != null) {
                img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            }
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                selectLiveTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baseline_star_24, 0, 0, 0);
            } else {
                selectLiveTextView.setCompoundDrawables(img, null, null, null);
            }
        }
        selectLiveTextView.setOnClickListener(view -> dialog.onSelectLiveClick(settings, view));

        // Rows that depend on the window flag. Without it, remove and open-URL are hidden and the
        // fullscreen row is left as the layout defines it.
        if (windowType != null) {
            TextView removeTextView = v.findViewById(R.id.tvRemove);
            // Channels of type M3U_MODEL get no remove row; a missing or empty type counts as
            // removable.
            if (StringUtils.isEmpty(liveModel.getType())
                    || !liveModel.getType().equals("M3U_MODEL")) {
                removeTextView.setOnClickListener(view -> dialog.onRemoveClick(view));
            } else {
                removeTextView.setVisibility(View.GONE);
            }

            String url = PrefsStore.getSettings(getContext()).getServerSettingsModel().getLegalUrl();
            if (StringUtils.isBlank(url)) {
                v.findViewById(R.id.tvOpenUrl).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.tvOpenUrl).setOnClickListener(view -> dialog.onOpenUrlClick(view));
            }

            TextView fullscreenOptionView = v.findViewById(R.id.tvFullscreen);
            // LiveActivity.getInstance() must return the running activity here and in the toggle
            // handler, because both read backBlocked from it.
            if (LiveActivity.getInstance().backBlocked) {
                fullscreenOptionView.setText(getContext().getResources().getString(R.string.exit_fullscreen));

                Drawable img = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_fullscreen_exit_24, null);
                if (img != null) {
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                }

                if (android.os.Build.VERSION.SDK_INT >= 17) {
                    fullscreenOptionView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baseline_fullscreen_exit_24, 0, 0, 0);
                } else {
                    fullscreenOptionView.setCompoundDrawables(img, null, null, null);
                }
            } else {
                fullscreenOptionView.setText(getContext().getResources().getString(R.string.fullscreen));

                Drawable img = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_fullscreen_24, null);
                if (img != null) {
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                }

                if (android.os.Build.VERSION.SDK_INT >= 17) {
                    fullscreenOptionView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baseline_fullscreen_24, 0, 0, 0);
                } else {
                    fullscreenOptionView.setCompoundDrawables(img, null, null, null);
                }
            }
            fullscreenOptionView.setVisibility(View.VISIBLE);
            fullscreenOptionView.setOnClickListener(view -> dialog.onToggleFullscreenClick(view));
        } else {
            v.findViewById(R.id.tvRemove).setVisibility(View.GONE);
            v.findViewById(R.id.tvOpenUrl).setVisibility(View.GONE);
        }

        v.findViewById(R.id.tvShare).setOnClickListener(view -> dialog.onShareClick(view));

        TextView reportOptionView = v.findViewById(R.id.tvReport);
        // The report row shows only when billing is available and nothing has been purchased. This
        // is the reverse of the purchase test that hides DialogLauncher's banner.
        if (PrefsStore.getSettings(getContext()).getAdsModel().isBillingAvailable()
                && !BillingUtils.isPurchased(getContext())) {
            reportOptionView.setOnClickListener(view -> dialog.onOpenSettingsClick(view));
        } else {
            reportOptionView.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
