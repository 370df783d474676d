/*
 * Builds a bottom sheet of actions for one live channel, passed in as JSON under the "LIVE_MODEL"
 * argument. onCreateView parses the arguments, reads the channel's current favourite and
 * startup-channel state, and sets each row's label and icon to offer the opposite action. It then
 * attaches click listeners that route to the private handlers below. Most handlers close the sheet
 * and then act: they update the favourites table, rewrite local settings, dim or restore the
 * activity window, share, open the upgrade or legal-URL dialogs, or send a report. State read when
 * the view is built is captured by the listeners, so a handler acts on what was true when the
 * sheet opened.
 */
package app.dialogs2;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.R;
import com.telnetia.app.activities.LiveActivity;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.fragments.LiveFragment;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.models.data.LocalSettingsModel;
import com.telnetia.app.models.event.ToastMessage;

import app.chat.prefs.ChatUtils;
import app.network2.ReportLiveRequest;
import app.util.AppHelper;
import app.util.FavouriteHelper;
import app.util.PrefsStore;
import app.util.SnackbarHelper;
import app.util.StringUtils;
import app.util.WindowHelper;

import com.telnetia.app.billing.BillingUtils;
import app.purchase.ReportDialogs;

import org.greenrobot.eventbus.EventBus;

public class LiveLongClickDialog extends BottomSheetDialogFragment {

    /**
     * Parsed in onCreateView. While it stays null, no row listener is attached, so handlers that
     * dereference it cannot be reached from this sheet.
     */
    private LiveModel liveModel;
    private String windowName;

    /**
     * Opens the legal URL from server settings in a dialog hosted by the activity's fragment
     * manager, then closes the sheet. Only wired when that URL is not blank.
     */
    private void showCopyrightInfo(View view) {
        if (getContext() != null && getActivity() != null) {
            PromoDialogs.showUrlDialog(getContext(), PrefsStore.getSettings(getContext()).getServerSettingsModel().getLegalUrl(), getActivity().getSupportFragmentManager());
            dismiss();
        }
    }

    /**
     * Turn light on/off
     */
    private void toggleLight(View view) {
        // The sheet is closed before the window changes. The flag is read at click time from the
        // LiveActivity instance, so the handler flips the current state even if the label was
        // built from an older one.
        if (getContext() != null && getActivity() != null) {
            dismiss();
            // true means the black background is in place. Restoring calls setupStatusBar with
            // mode 1 and clears the flag; otherwise the black background is applied and the flag
            // is set.
            if (LiveActivity.getInstance().backBlocked) {
                // light on
                WindowHelper.setupStatusBar(getContext(), getActivity().getWindow(), 1);
                LiveActivity.getInstance().backBlocked = false;
            } else {
                // light off
                WindowHelper.setBlackBackground(getContext(), getActivity().getWindow());
                LiveActivity.getInstance().backBlocked = true;
            }
        }
    }

    /**
     * Shares using only the channel's name.
     */
    private void shareChannel(View view) {
        if (getContext() != null && getActivity() != null) {
            AppHelper.shareApp(getContext(), liveModel.getName());
            dismiss();
        }
    }

    /**
     * Reached only when billing is available and nothing is purchased, as checked in onCreateView.
     */
    private void openUpgrade(View view) {
        if (getContext() != null && getActivity() != null) {
            ReportDialogs.show(getActivity(), getActivity().getSupportFragmentManager());
            dismiss();
        }
    }

    /**
     * remove is the favourite state read from the database when the view was built, not at click
     * time. The sheet is closed first, so it also closes when an add is refused.
     */
    private void toggleFavourite(boolean remove, View view) {
        if (getContext() != null && getActivity() != null) {
            dismiss();
            if (remove) {
                SnackbarHelper.showSnackbar(getContext().getResources().getString(R.string.message_removed_from_favourite),
                        getActivity(), 0);

                // remove from dashboard favourites
                if (LiveFragment.getInstance() != null && LiveFragment.getInstance().isFavouritesSelected()) {
                    LiveFragment.getInstance().removeCurrentItem();
                }
            } else {
                // The limit is the maximum count. For example, with a limit of 50 and 50 channels
                // already stored, 50 >= 50 posts an error toast through EventBus and returns
                // before the database write, so nothing changes.
                if (LiveDatabase.getInstance(getContext()).liveDao().countByTopic(LiveFragment.FAVOURITE_TOPIC_ID)
                        >= FavouriteHelper.limit) {
                    // limits exceeded
                    EventBus.getDefault().post(new ToastMessage(getContext().getResources().getString(R.string.message_error_max_fav)));
                    return;
                }

                // On add or remove, the snackbar is shown before FavouriteHelper writes the
                // change.
                SnackbarHelper.showSnackbar(getContext().getResources().getString(R.string.message_added_to_favourite),
                        getActivity(), 0);
            }

            // update database
            FavouriteHelper.updateLiveFavourite(remove, liveModel, getContext());
        }
    }
    
    /**
     * localSettings is the object read when the sheet was built. The channel counts as the startup
     * channel only when the stored model has a non-null id equal to this channel's id; a stored
     * model without an id never matches.
     */
    private void toggleStartupChannel(LocalSettingsModel localSettings, View view) {
        if (getContext() != null && getActivity() != null) {
            dismiss();
            boolean remove = false;

            // update settings
            if (localSettings.getLiveModel() != null && localSettings.getLiveModel().getIdLive() != null
                    && localSettings.getLiveModel().getIdLive().equals(liveModel.getIdLive())) {
                remove = true;
            }

            if (remove) {
                SnackbarHelper.showSnackbar(getContext().getResources().getString(R.string.message_operation_succeeded),
                        getActivity(), -1);

                // clear startup channel
                localSettings.setLiveModel(null);
            } else {
                SnackbarHelper.showSnackbar(getContext().getResources().getString(R.string.message_startup_channel_confirmation),
                        getActivity(), -1);

                // set startup channel
                localSettings.setLiveModel(liveModel);
            }
            // Runs after both branches, so a clear is persisted the same way as a set; the whole
            // settings object is saved.
            PrefsStore.saveLocalSettings(getContext(), localSettings);
        }
    }

    /**
     * Positive button of the report alert. The channel id goes to the request's constructor and to
     * reportLive, then the bottom sheet is closed.
     */
    private void confirmReport(DialogInterface dialog, int id) {
        SnackbarHelper.showSnackbar(getContext().getResources().getString(R.string.message_thanks_for_reporting),
                getActivity(), -1);

        new ReportLiveRequest(getContext(), liveModel.getIdLive()).reportLive(liveModel.getIdLive());
        dismiss();
    }

    /**
     * Closes the bottom sheet as well, so cancelling the alert also ends the long-click menu.
     */
    private void cancelReport(DialogInterface dialog, int id) {
        dismiss();
    }


    /**
     * The sheet stays open behind the alert; it is closed only by either alert button.
     */
    private void showReportDialog(View view) {
        if (getContext() != null && getActivity() != null) {
            new androidx.appcompat.app.AlertDialog.Builder(getContext())
                    .setTitle(R.string.message_report_not_working_channel_2)
                    .setMessage(R.string.message_report_not_working_channel)
                    .setPositiveButton(R.string.message_ok, (dialog, id) -> confirmReport(dialog, id))
                    .setNegativeButton(R.string.message_cancel, (dialog, id) -> cancelReport(dialog, id))
                    .show();
        }
    }

    /**
     * The dialog from super is cast to the Material bottom-sheet dialog so a show listener can be
     * set on it.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = (com.google.android.material.bottomsheet.BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // configure the bottom sheet behaviour once the dialog is shown
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                // Looked up inside the show listener, once the dialog's layout exists. If the
                // container is not found, the sheet keeps its default behaviour.
                FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    // With collapsing skipped and the state set to expanded, the whole action list
                    // opens at once, and dragging down hides the sheet rather than stopping at a
                    // peek height.
                    bottomSheetBehavior.setSkipCollapsed(true);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireActivity throws if the fragment is not attached, so inflation happens before the
        // null checks below.
        View rootView = ((LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_live_long_click, container, false);

        if (getContext() != null && getActivity() != null) {

            // extract data
            Bundle arguments = getArguments();
            // A missing bundle or key leaves the field unchanged, which is null on a fresh
            // instance.
            if (arguments != null) {
                if (arguments.getString("LIVE_MODEL") != null) {
                    liveModel = LiveModel.fromJson(arguments.getString("LIVE_MODEL"));
                }
                if (arguments.getString("window") != null) {
                    windowName = arguments.getString("window");
                }
            }

            // Without a channel the bare layout is returned, with no listeners or labels set.
            if (liveModel == null) {
                return rootView;
            }

            // Toggle favourite button
            TextView favouriteText = rootView.findViewById(R.id.favourite_textView);
            // Read once here. The label below and the flag captured by the listener both come from
            // this value, so they agree with each other.
            boolean remove = LiveDatabase.getInstance(getContext()).liveDao().isLiveInTopic(liveModel.getIdLive(), LiveFragment.FAVOURITE_TOPIC_ID);
            favouriteText.setOnClickListener(v -> toggleFavourite(remove, v));
            if (remove) {
                // already favourite
                favouriteText.setText(getContext().getResources().getString(R.string.message_remove_from_favourite));
                Drawable icon = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_heart_black_24dp, null);
                if (icon != null) {
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                }
                // On API 17 and later the icon is set as a start drawable, so it sits on the right
                // in right-to-left layouts. The older branch uses the Drawable loaded above, whose
                // bounds must be set for setCompoundDrawables to draw it.
                if (Build.VERSION.SDK_INT >= 17) {
                    favouriteText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_heart_black_24dp,0,0,0);
                } else {
                    favouriteText.setCompoundDrawables(icon, null, null,null);
                }
            } else {
                // not favourite
                favouriteText.setText(getContext().getResources().getString(R.string.message_add_to_favourite));
                Drawable icon = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_heart_outline_black_24dp, null);
                if (icon != null) {
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                }
                if (Build.VERSION.SDK_INT >= 17) {
                    favouriteText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_heart_outline_black_24dp,0,0,0);
                } else {
                    favouriteText.setCompoundDrawables(icon, null, null,null);
                }
            }

            // Toggle startup channel button
            TextView startupChannelText = rootView.findViewById(R.id.startup_channel_textView);
            LocalSettingsModel localSettings = PrefsStore.getLocalSettings(getContext());
            boolean remove1 = false;
            // Uses the same id match as toggleStartupChannel, so the label shown matches the
            // action a click performs.
            if (localSettings.getLiveModel() != null && localSettings.getLiveModel().getIdLive() != null
                    && localSettings.getLiveModel().getIdLive().equals(liveModel.getIdLive())) {
                remove1 = true;
            }
            if (remove1) {
                // already set as startup channel
                startupChannelText.setText(getContext().getResources().getString(R.string.message_startup_channel_turn_off));
                Drawable icon = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_rocket_launch_black_24dp, null);
                if (icon != null) {
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                }
                if (Build.VERSION.SDK_INT >= 17) {
                    startupChannelText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_rocket_launch_black_24dp,0,0,0);
                } else {
                    startupChannelText.setCompoundDrawables(icon, null, null,null);
                }
            } else {
                // not set as startup channel
                startupChannelText.setText(getContext().getResources().getString(R.string.message_startup_channel_turn_on));
                Drawable icon = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_rocket_launch_outline_black_24dp, null);
                if (icon != null) {
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                }
                if (Build.VERSION.SDK_INT >= 17) {
                    startupChannelText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_rocket_launch_outline_black_24dp,0,0,0);
                } else {
                    startupChannelText.setCompoundDrawables(icon, null, null,null);
                }
            }
            // The listener captures this settings instance, and the handler later saves it.
            startupChannelText.setOnClickListener(v -> toggleStartupChannel(localSettings, v));
            
            // Report button
            if (windowName != null) {
                
                // A channel whose type is exactly "M3U_MODEL" gets no report option. A blank type
                // keeps the report row.
                TextView reportText = rootView.findViewById(R.id.report_textView);
                // hide report if m3u list
                if (!StringUtils.isBlank(liveModel.getType()) && liveModel.getType().equals("M3U_MODEL")) {
                    reportText.setVisibility(View.GONE);
                } else {
                    reportText.setOnClickListener(v -> showReportDialog(v));
                }
                
                // copyright info
                if (ChatUtils.isBlank(PrefsStore.getSettings(getContext()).getServerSettingsModel().getLegalUrl())) {
                    rootView.findViewById(R.id.copyright_textView).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.copyright_textView).setOnClickListener(v -> showCopyrightInfo(v));
                }

                // toggle light button
                TextView lightText = rootView.findViewById(R.id.light_textView);
                // The label offers the reverse of the current state: with the flag true it shows
                // "turn light on" with the outline bulb, otherwise "turn light off" with the lit
                // bulb.
                if (LiveActivity.getInstance().backBlocked) {
                    // turn light on
                    lightText.setText(getContext().getResources().getString(R.string.message_turn_light_on));
                    Drawable icon = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(),
                            R.drawable.ic_lightbulb_outline_black_24dp, null);
                    if (icon != null) {
                        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                    }
                    if (Build.VERSION.SDK_INT >= 17) {
                        lightText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lightbulb_outline_black_24dp, 0, 0, 0);
                    } else {
                        lightText.setCompoundDrawables(icon, null, null, null);
                    }
                } else {
                    // turn light off
                    lightText.setText(getContext().getResources().getString(R.string.message_turn_light_off));
                    Drawable icon = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(),
                            R.drawable.ic_lightbulb_on_black_24dp, null);
                    if (icon != null) {
                        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                    }
                    if (Build.VERSION.SDK_INT >= 17) {
                        lightText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lightbulb_on_black_24dp, 0, 0, 0);
                    } else {
                        lightText.setCompoundDrawables(icon, null, null, null);
                    }
                }

                // always visible
                lightText.setVisibility(View.VISIBLE);
                // Forced visible here because this row appears only when a window name was passed.
                lightText.setOnClickListener(v -> toggleLight(v));
            } else {
                // Without a window name the light row is not touched, so its visibility and
                // listener come from the layout as inflated.
                rootView.findViewById(R.id.report_textView).setVisibility(View.GONE);
                rootView.findViewById(R.id.copyright_textView).setVisibility(View.GONE);
            }

            // Share button
            TextView shareText = rootView.findViewById(R.id.share_textView);
            shareText.setOnClickListener(v -> shareChannel(v));

            // Upgrade button
            TextView upgradeText = rootView.findViewById(R.id.upgrade_textView);
            // For example, billing available and not purchased shows the row; a completed purchase
            // or unavailable billing hides it.
            if (PrefsStore.getSettings(getContext()).getAdsModel().isBillingAvailable() &&
                    !BillingUtils.isPurchased(getContext())) {
                upgradeText.setOnClickListener(v -> openUpgrade(v));
            } else {
                upgradeText.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        // Adds no behaviour beyond the base class dismissal.
        super.onDismiss(dialogInterface);
    }
}
