/*
 * Shows a bottom sheet with one text field and an activate button. A press with non-empty text
 * loads the Xtream settings from PrefsStore, replaces only their agent with the typed text, saves
 * them back and closes the sheet. The sheet opens fully expanded. The field takes focus and the
 * keyboard is forced up when the view is built, and closing the sheet asks for the keyboard again.
 */
package app.dialogs2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.M3uPlayer.model.XtreamModel;
import com.telnetia.app.R;

import java.util.Objects;

import app.util.KeyboardUtils;
import app.util.PrefsStore;

/**
 * @package app.dialogs2
 * coupon dialog that stores the entered text as the Xtream agent
 */
public class CouponDialog2 extends BottomSheetDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The sheet container is only looked up once the dialog is shown, and only if it is found
        // is it expanded to full height, with hiding set to skip the collapsed height.
        final BottomSheetDialog dialog             = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);

                if (bottomSheet != null) {

                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                                                 behavior.setSkipCollapsed(true); // for full screen
                                                 behavior.setState(BottomSheetBehavior.STATE_EXPANDED);// for full screen
                }
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /**
         * inflate layout
         */
        View view = ((LayoutInflater) requireActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate( R.layout.dialog_coupon, container, false );

        /**
         * quit when detached
         */
        if(Objects.isNull(getContext()) || Objects.isNull(getActivity())) {

            // Without a context or activity the inflated view is returned with no hint, no click
            // handler and no keyboard request, so the button does nothing.
            return view;
        }

        /**
         * init views
         */
        final EditText edittext            = view.findViewById(R.id.edittext_coupon);
                       edittext.setHint(getContext().getResources().getText(R.string.message_xtream_agent_2));

        final ImageButton btn_action     = view.findViewById(R.id.button_activate_coupon);
                          btn_action.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                /**
                 * quit when detached
                 */
                if(Objects.isNull(getContext()) || Objects.isNull(getActivity())) {

                    return;
                }
                /**
                 * quit if edittext is empty
                 */
                if (edittext.getText().toString().isEmpty()) {

                    // Only a zero-length text stops here. The text is not trimmed, so input made
                    // only of spaces passes and is saved as the agent.
                    return;
                }

                /**
                 * write the entered agent to the Xtream settings
                 */
                final XtreamModel xtreamSettings = PrefsStore.getXtreamSettings(getContext());
                                  // The whole settings object is read fresh on each press and only
                                  // its agent changes, so every other setting is written back
                                  // exactly as it was loaded.
                                  xtreamSettings.setAgent(edittext.getText().toString());

                PrefsStore.saveXtreamSettings(getContext(), xtreamSettings);

                // Closing runs onDismiss below, which requests the keyboard once more after the
                // sheet is gone.
                dismiss();
            }
        });

        /**
         * force focus and show keyboard
         */
        edittext.requestFocus();
        KeyboardUtils.forceShowKeyboard(getActivity());

        /**
         * return view
         */
        return view;
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialogInterface) {

        /**
         * parent
         */
        super.onDismiss(dialogInterface);

        KeyboardUtils.showKeyboard(getActivity());
    }
}
