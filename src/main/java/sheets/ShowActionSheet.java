/*
 * Builds a general action menu for a show on the show_menu layout. Favorite and history rows are
 * hidden, and delete, servers, share and report are wired in onCreateView. Delete opens an
 * AlertDialog whose positive button sends a ShowReportRequest with the show's JSON and whose
 * negative button only closes the sheet. The other rows hand off to DialogLauncher, AppHelper or
 * ReportDialogs and then close the sheet.
 */
package sheets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.telnetia.app.billing.BillingUtils;
import app.dialogs.DialogLauncher;
import app.purchase.ReportDialogs;
import app.network3.ShowReportRequest;
import app.util.AppHelper;
import app.util.PrefsStore;
import app.util.SnackbarHelper;
import app.util.StringUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.telnetia.app.shows.db.ShowData;
import com.telnetia.app.R;

public class ShowActionSheet extends BottomSheetDialogFragment {

    /**
     * Set from SHOW_MODEL; only onConfirmRemove reads it, for the show's id and JSON.
     */
    private ShowData show;

    /**
     * Shows a snackbar, sends the report request, then closes the sheet. The dialog that calls it
     * is built only after the attached checks in showConfirmDialog.
     */
    private void onConfirmRemove(DialogInterface dialog, int which) {
        SnackbarHelper.showSnackbar(getContext().getResources().getString(R.string.snack_bar_title), getActivity(), Snackbar.LENGTH_SHORT);
        final ShowReportRequest remove = new ShowReportRequest(getContext(), show.getId());
        remove.reportShow(ShowData.toJson(show));
        ShowActionSheet.this.dismiss();
    }

    private void onCancelRemove(DialogInterface dialog, int which) {
        ShowActionSheet.this.dismiss();
    }

    /**
     * Leaves the sheet open beneath the dialog; either dialog button then closes it.
     */
    private void showConfirmDialog(View view) {

        if (getContext() == null || getActivity() == null) return;
        // The isAdded test keeps the dialog from being built for a fragment already removed from
        // its activity.
        if (getActivity() == null || !isAdded()) return;

        new AlertDialog.Builder(getContext())
                .setTitle(R.string.layout_delete)
                .setMessage(R.string.dialog_message_remove_show)
                .setPositiveButton(R.string.dialog_positive_button, (dialog, which) -> onConfirmRemove(dialog, which))
                .setNegativeButton(R.string.dialog_negative_button, (dialog, which) -> onCancelRemove(dialog, which))
                .show();
    }

    private void onServerClick(View view) {
        if (getContext() == null || getActivity() == null) return;
        // The URL is re-read at click time; the row is wired only when the URL is non-empty.
        DialogLauncher.showUrlDialog(getContext(), PrefsStore.getSettings(getContext()).getServerSettingsModel().getLegalUrl(), getActivity().getSupportFragmentManager());
        ShowActionSheet.this.dismiss();
    }

    private void onShareClick(View view) {
        if (getContext() == null || getActivity() == null) return;
        // Passes null instead of the show title, unlike the favorite and history sheets.
        AppHelper.shareApp(getContext(), null);
        ShowActionSheet.this.dismiss();
    }

    private void onReportClick(View view) {
        if (getContext() == null || getActivity() == null) return;
        // Uses the activity's fragment manager because this sheet is dismissed on the next line.
        ReportDialogs.show(getActivity(), getActivity().getSupportFragmentManager());
        ShowActionSheet.this.dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Expands fully when shown and skips the collapsed state, so dragging down hides the sheet
        // at once.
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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater lf = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = lf.inflate(R.layout.show_menu, container, false);


        // arguments
        if (getContext() == null || getActivity() == null) return view;
        // When SHOW_MODEL is missing, show stays null and only the remove confirmation would read
        // it.
        Bundle args = getArguments();
        if (args != null)
            if (args.getString("SHOW_MODEL") != null) {
                show = ShowData.fromJson(args.getString("SHOW_MODEL"));
            }

        // favorite
        TextView favorite = view.findViewById(R.id.favorite);
        // The favorite and history rows are never shown in this menu.
        favorite.setVisibility(View.GONE);

        // history
        TextView history = view.findViewById(R.id.history);
        history.setVisibility(View.GONE);

        // Remove
        TextView delete = view.findViewById(R.id.delete);
        // The label is set in code to layout_delete, matching the confirm dialog's title.
        delete.setText(R.string.layout_delete);

        delete.setOnClickListener(this::showConfirmDialog);

        // servers
        if (StringUtils.isEmpty(PrefsStore.getSettings(getContext()).getServerSettingsModel().getLegalUrl())) {
            view.findViewById(R.id.servers).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.servers).setOnClickListener(this::onServerClick);
        }

        // share
        TextView share = view.findViewById(R.id.share);
        share.setOnClickListener(this::onShareClick);

        // report
        TextView report = view.findViewById(R.id.report);
        // Report is offered only when billing is available and no purchase is recorded; otherwise
        // the row is hidden.
        if (PrefsStore.getSettings(getContext()).getAdsModel().isBillingAvailable() && !BillingUtils.isPurchased(getContext())) {
            report.setOnClickListener(this::onReportClick);
        } else {
            report.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
