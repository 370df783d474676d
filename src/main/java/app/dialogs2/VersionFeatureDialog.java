/*
 * Shows a title and a body passed in the arguments under PromoDialogs.titleKey and
 * PromoDialogs.bodyKey, with an OK button that closes the sheet. Each text is set only when its
 * key is present, so a missing one keeps the layout's own text. setupDialog also sets the same
 * layout as the dialog's content with a transparent parent.
 */
package app.dialogs2;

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

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.R;

public class VersionFeatureDialog extends BottomSheetDialogFragment {

    /**
     * OK only dismisses; nothing is saved.
     */
    private void onOkClick(View view) {
        if (getContext() != null && getActivity() != null) {
            dismiss();
        }
    }

    /**
     * Once shown, the sheet skips the collapsed state and opens fully expanded.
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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = ((LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_version_feature, container, false);

        // Texts and the OK handler are set only while the fragment is attached; otherwise the
        // layout is returned with its default texts and no button handler.
        if (getContext() != null && getActivity() != null) {
            Bundle arguments = getArguments();

            if (arguments != null) {
                // The keys are PromoDialogs constants, so whatever fills the bundle must use those
                // same names.
                if (arguments.getString(PromoDialogs.titleKey) != null) {
                    final TextView titleTextView = root.findViewById(R.id.title_textView);
                    titleTextView.setText(arguments.getString(PromoDialogs.titleKey));
                }

                if (arguments.getString(PromoDialogs.bodyKey) != null) {
                    final TextView bodyTextView = root.findViewById(R.id.body_textView);
                    bodyTextView.setText(arguments.getString(PromoDialogs.bodyKey));
                }
            }

            root.findViewById(R.id.ok_button).setOnClickListener(this::onOkClick);
        }

        return root;
    }

    /**
     * Nothing beyond the superclass dismissal.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    /**
     * Receives the created dialog and sets on it its own inflation of the version feature layout,
     * then recolors the parent the framework wraps it in.
     */
    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        // Pass null as the root view here, since the BottomSheetDialog doesn't have a root ViewGroup
        final View root = View.inflate(getContext(), R.layout.dialog_version_feature, null);
        dialog.setContentView(root);
        //Just for keeping background color of whole dialog as TRANSPARENT
        ((View) root.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

}
