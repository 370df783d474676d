/*
 * Builds a bottom-sheet menu of actions for one show in the watch history, fully expanded on show.
 * onCreateView reads the show from the "SHOW_MODEL" JSON argument into showData, relabels the
 * shared long-click layout and wires its rows to click handlers. Each handler needs the fragment
 * to still have a context and activity. Removing deletes the show's "his" row from the database
 * and asks the visible HistoryFragment to refresh its list. Sharing and upgrading hand off to
 * helpers and close the sheet.
 */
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
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.R;
import com.telnetia.app.shows.db.ShowData;
import com.telnetia.app.shows.db.ShowDatabase;

import billing.PremiumChecker;

import upgrade.ActivityDialogs;

import app.util.AppHelper;
import app.util.PrefsStore;
import app.util.SnackbarHelper;

import app.shows.ui.HistoryFragment;

public class HistoryShowOptionsDialog extends BottomSheetDialogFragment {

    /**
     * Filled in onCreateView from the "SHOW_MODEL" argument and stays null when that argument is
     * absent.
     */
    private ShowData showData;

    /**
     * The sheet closes first, then the show is looked up in the "his" category by name. Only an
     * existing entry gets the snackbar, the delete and the list refresh. A missing entry closes
     * the sheet silently.
     */
    private void onRemoveFromHistoryClicked(View v) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        dismiss();
        String categoryName = "his";

        if (ShowDatabase.getInstance(getContext()).getShowDao().exists(categoryName, showData.getName())) {
            // The confirmation is posted before the row is deleted.
            SnackbarHelper.showSnackbar(getContext().getResources().getString(R.string.message_removed_from_history), getActivity(), -1);
            ShowDatabase.getInstance(getContext()).getShowDao().delete(categoryName, showData.getName());

            // HistoryFragment.getCurrent() is read twice, once for the null check and once for the
            // call.
            if (HistoryFragment.getCurrent() != null) {
                HistoryFragment.getCurrent().removeItemFromListView();
            }
        }
    }

    private void onShareClicked(View v) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // Unlike the other actions, sharing runs before dismiss() and passes the show's name to
        // the share helper.
        AppHelper.shareApp(getContext(), showData.getName());
        dismiss();
    }

    private void onUpgradeClicked(View v) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // The activity's own fragment manager is passed so the upgrade dialog does not depend on
        // this sheet, which is dismissed right after.
        ActivityDialogs.showUpgradeDialog(getActivity(), getActivity().getSupportFragmentManager());
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Open the sheet fully expanded.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The lookup is null-checked so the listener does nothing if the sheet container
                // is absent from the dialog's views.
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

        // Without a context or activity, the layout is returned unconfigured, with no labels
        // changed and no listeners set.
        if (getContext() == null || getActivity() == null) {
            return itemView;
        }

        Bundle bundle = getArguments();
        if (bundle != null && bundle.getString("SHOW_MODEL") != null) {
            showData = ShowData.fromJson(bundle.getString("SHOW_MODEL"));
        }

        // The layout's favourite row is reused as the "remove from history" action by replacing
        // its text and icon.
        TextView removeFromHistoryLabel = itemView.findViewById(R.id.favourite_textView);
        removeFromHistoryLabel.setText(getContext().getResources().getString(R.string.message_remove_from_history));
        Drawable deleteDrawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_delete_black_24dp, null);
        // The bounds are only needed on the pre-17 branch, because setCompoundDrawables draws
        // nothing without bounds.
        if (deleteDrawable != null) {
            deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());
        }

        // On API 17 and later the icon goes on the start side, so it follows the text direction.
        // Older versions fall back to the left side.
        if (Build.VERSION.SDK_INT >= 17) {
            removeFromHistoryLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_delete_black_24dp, 0, 0, 0);
        } else {
            removeFromHistoryLabel.setCompoundDrawables(deleteDrawable, null, null, null);
        }

        removeFromHistoryLabel.setOnClickListener(v -> {
            onRemoveFromHistoryClicked(v);
        });

        // The report and startup-channel rows of the shared layout do not apply to history items
        // and are removed from the layout.
        itemView.findViewById(R.id.report_textView).setVisibility(View.GONE);

        TextView startupChannelLabel = itemView.findViewById(R.id.startup_channel_textView);
        startupChannelLabel.setVisibility(View.GONE);

        itemView.findViewById(R.id.share_textView).setOnClickListener(v -> {
            onShareClicked(v);
        });

        TextView upgradeLabel = itemView.findViewById(R.id.upgrade_textView);
        // The upgrade row stays only when the purchase config enables upgrades and the user is not
        // premium. Otherwise it is hidden instead of left inert.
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
