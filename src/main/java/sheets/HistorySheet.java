/*
 * Builds a bottom-sheet menu for a show in the watch history on the shared show_menu layout. The
 * favorite row becomes a clear-history action, the delete and history rows are hidden, and share
 * and report are kept. onCreateView reads the show from the SHOW_MODEL argument and wires the
 * rows, and each handler closes the sheet. Clearing deletes the show's "his" row in ShowDatabase
 * and tells the live HistoryFragment, reached through its static instance, to drop its current
 * item.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.telnetia.app.billing.BillingUtils;
import app.purchase.ReportDialogs;
import app.util.AppHelper;
import app.util.PrefsStore;
import app.util.SnackbarHelper;
import app.ui.HistoryFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.telnetia.app.shows.db.ShowData;
import com.telnetia.app.shows.db.ShowDatabase;
import com.telnetia.app.R;

public class HistorySheet extends BottomSheetDialogFragment {

    /**
     * Set from SHOW_MODEL in onCreateView; the handlers read its id and title.
     */
    private ShowData show;

    /**
     * Deletes only when a "his" row with this show's id exists. Otherwise the sheet just closes,
     * with no snackbar and no change to the fragment's list. The existence check and the delete
     * are two separate DAO calls.
     */
    private void onClearHistoryClick(View view) {
        if (getContext() == null || getActivity() == null) return;

        // dismiss commits its transaction later, so getContext stays valid for the database work
        // below.
        HistorySheet.this.dismiss();
        if (ShowDatabase.getInstance(getContext())
                .showDao()
                .exists("his", show.getId())) {
            SnackbarHelper.showSnackbar(getContext().getResources().getString(R.string.snack_bar_delete), getActivity(), Snackbar.LENGTH_SHORT);
            ShowDatabase.getInstance(getContext())
                    .showDao()
                    .delete("his", show.getId());
            // The list update is skipped when no HistoryFragment instance is alive; the row is
            // deleted either way.
            if (HistoryFragment.getInstance() != null)
                HistoryFragment.getInstance().removeCurrentItem();
        }
    }

    /**
     * Shares the show title through AppHelper.shareApp, then closes the sheet.
     */
    private void onOpenClick(View view) {
        if (getContext() == null || getActivity() == null) return;

        AppHelper.shareApp(getContext(), show.getTitle());
        HistorySheet.this.dismiss();
    }

    private void onReportClick(View view) {
        if (getContext() == null || getActivity() == null) return;
        ReportDialogs.show(getActivity(), getActivity().getSupportFragmentManager());
        HistorySheet.this.dismiss();
    }

    /**
     * Expands fully when shown and skips the collapsed state, so dragging down hides the sheet at
     * once.
     */
    @NonNull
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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater lf = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = lf.inflate(R.layout.show_menu, container, false);

        if (getContext() == null || getActivity() == null) return view;

        // arguments
        Bundle args = getArguments();
        // Only SHOW_MODEL is read here; a LIVE_MODEL argument would leave show unset.
        if (args != null)
            if (args.getString("SHOW_MODEL") != null)
                show = ShowData.fromJson(args.getString("SHOW_MODEL"));

        // clear history
        TextView clearhistorytText = view.findViewById(R.id.favorite);
        clearhistorytText.setText(getContext().getResources().getString(R.string.sheet_dialog_clear_history));
        // The same numeric drawable id feeds both the bounded drawable and the API 17+ call, so
        // both branches show one icon.
        final Drawable drawableClear = ResourcesCompat.getDrawable(getContext().getResources(), 2131231588, null);
        if (drawableClear != null) {
            drawableClear.setBounds(0, 0, drawableClear.getIntrinsicWidth(), drawableClear.getIntrinsicHeight());
        }
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            clearhistorytText.setCompoundDrawablesRelativeWithIntrinsicBounds(2131231588, 0, 0, 0);
        } else {
            clearhistorytText.setCompoundDrawables(drawableClear, null, null, null);
        }
        // The favorite row carries the clear-history action.
        clearhistorytText.setOnClickListener(this::onClearHistoryClick);

        // Remove
        TextView remove = view.findViewById(R.id.delete);
        remove.setVisibility(View.GONE);

        // history
        TextView history = view.findViewById(R.id.history);
        history.setVisibility(View.GONE);

        // share
        TextView open = view.findViewById(R.id.share);
        open.setOnClickListener(this::onOpenClick);

        // report
        TextView report = view.findViewById(R.id.report);
        // Report appears only when billing is available and nothing has been purchased; otherwise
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
