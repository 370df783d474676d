package app.shows.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.R;
import com.telnetia.app.shows.db.ShowData;

import billing.PremiumChecker;

import upgrade.ActivityDialogs;

import app.chat.prefs.ChatUtils;

import app.dialogs2.PromoDialogs;

import app.util.AppHelper;
import app.util.PrefsStore;
import app.util.SnackbarHelper;

import app.network3.ShowReportRequest;

public class LiveShowOptionsDialog extends BottomSheetDialogFragment {

    /**
     * Parsed from the "SHOW_MODEL" argument. It stays null when that argument is missing, and the
     * report path reads its id and JSON.
     */
    private ShowData showData;

    private void onReportClicked(View v) {
        // This also checks isAdded(), because the alert is built on the fragment's context and its
        // callbacks dismiss this fragment.
        if (getContext() == null || getActivity() == null || !isAdded()) {
            return;
        }

        // The sheet stays open while the alert is up. Both buttons close it through their
        // handlers.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.message_report_not_working_show)
                .setMessage(R.string.message_report_not_working_show_2)
                .setPositiveButton(R.string.message_ok, (dialog, buttonId) -> {
                    onReportConfirmed(dialog, buttonId);
                }).setNegativeButton(R.string.message_cancel, (dialog, buttonId) -> {
                    onReportCancelled(dialog, buttonId);
                }).show();
    }

    private void onShareClicked(View v) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // null is passed in place of a show name.
        AppHelper.shareApp(getContext(), null);
        dismiss();
    }

    private void onCopyrightClicked(View v) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // The URL is read from the app config again at click time, so it matches what onCreateView
        // checked for blankness only if the config is unchanged.
        PromoDialogs.showUrlDialog(getContext(), PrefsStore.getSettings(getContext()).getAppConfig().getCopyrightUrl(), getActivity().getSupportFragmentManager());
        dismiss();
    }

    private void onUpgradeClicked(View v) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        ActivityDialogs.showUpgradeDialog(getActivity(), getActivity().getSupportFragmentManager());
        dismiss();
    }

    /**
     * The thank-you snackbar shows before the report request is issued. The request is keyed by
     * the show's id and carries the whole show serialised back to JSON.
     */
    private void onReportConfirmed(DialogInterface dialog, int buttonId) {
        SnackbarHelper.showSnackbar(getContext().getResources().getString(R.string.message_thanks_for_reporting), getActivity(), -1);
        new ShowReportRequest(getContext(), showData.getId()).reportShow(ShowData.toJson(showData));
        dismiss();
    }

    /**
     * Cancelling the alert also closes the sheet, so the user returns to the screen behind it.
     */
    private void onReportCancelled(DialogInterface dialog, int buttonId) {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Open the sheet fully expanded.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                if (null != bottomSheet) {
                    BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.O0(true);
                    behavior.P0(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater lf = (LayoutInflater) requireActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View itemView = lf.inflate(R.layout.dialog_live_long_click, container, false);

        // Without a context or activity, the inflated layout is returned with every row in its
        // default state.
        if (getContext() == null || getActivity() == null) {
            return itemView;
        }

        Bundle bundle = getArguments();
        if (bundle != null && bundle.getString("SHOW_MODEL") != null) {
            showData = ShowData.fromJson(bundle.getString("SHOW_MODEL"));
        }

        // The favourite and startup-channel rows are hidden because this menu offers neither
        // action.
        TextView favouriteLabel = itemView.findViewById(R.id.favourite_textView);
        favouriteLabel.setVisibility(View.GONE);

        TextView startupChannelLabel = itemView.findViewById(R.id.startup_channel_textView);
        startupChannelLabel.setVisibility(View.GONE);

        TextView reportLabelTextView = itemView.findViewById(R.id.report_textView);
        // The row text reuses the alert's title string, so the action and its confirmation read
        // the same.
        reportLabelTextView.setText(R.string.message_report_not_working_show);
        reportLabelTextView.setOnClickListener(v -> {
            onReportClicked(v);
        });

        if (ChatUtils.isBlank(PrefsStore.getSettings(getContext()).getAppConfig().getCopyrightUrl())) {
            itemView.findViewById(R.id.copyright_textView).setVisibility(View.GONE);
        } else {
            itemView.findViewById(R.id.copyright_textView).setOnClickListener(v -> {
                onCopyrightClicked(v);
            });
        }

        itemView.findViewById(R.id.share_textView).setOnClickListener(v -> {
            onShareClicked(v);
        });

        TextView upgradeLabel = itemView.findViewById(R.id.upgrade_textView);
        // The same rule as elsewhere: upgrade must be enabled in the purchase config and the user
        // must not already be premium.
        if (PrefsStore.getSettings(getContext()).getPurchaseConfig().isUpgradeEnabled() && !PremiumChecker.isPremium(getContext())) {
            upgradeLabel.setOnClickListener(v -> {
                onUpgradeClicked(v);
            });
        } else {
            upgradeLabel.setVisibility(View.GONE);
        }

        return itemView;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

}
