/*
 * Offers two ways to cast. One opens the system wireless display settings through AppHelper. The
 * other sends the current live item to AppHelper.castToWebCaster. The live item arrives as JSON
 * under "LIVE_MODEL" and is parsed in onCreateView; without it, the web caster option shows a
 * message instead of casting. Both handlers act first and then close the sheet.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.R;
import com.telnetia.app.models.data.LiveModel;

import app.util.AppHelper;

public class CastDialog extends BottomSheetDialogFragment {

    /**
     * Stays null until onCreateView finds "LIVE_MODEL" in the arguments; onWebCasterClick branches
     * on this null.
     */
    private LiveModel liveModel;

    /**
     * Opens the wireless display settings, then dismisses; the order is the reverse of the
     * download dialog's handlers.
     */
    private void onMiraCastClick(View view) {
        if (getContext() != null && getActivity() != null) {
            AppHelper.openWifiDisplaySettings(getContext(), getActivity());
            dismiss();
        }
    }

    private void onWebCasterClick(View view) {
        if (getContext() != null && getActivity() != null) {
            // With no live model, a long toast shows message_web_caster_limit instead of casting;
            // the sheet is dismissed in either case.
            if (liveModel == null) {
                Toast.makeText(getContext(), getText(R.string.message_web_caster_limit), Toast.LENGTH_LONG).show();
            } else {
                AppHelper.castToWebCaster(getContext(), getActivity(), liveModel);
            }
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
                .inflate(R.layout.dialog_cast, container, false);

        // Arguments are read and listeners attached only while the fragment has both a context and
        // an activity; otherwise the rows are inflated without handlers.
        if (getContext() != null && getActivity() != null) {
            final Bundle arguments = getArguments();
            if (arguments != null && arguments.getString("LIVE_MODEL") != null) {
                liveModel = LiveModel.fromJson(arguments.getString("LIVE_MODEL"));
            }

            root.findViewById(R.id.mira_cast_textView).setOnClickListener(this::onMiraCastClick);
            root.findViewById(R.id.web_caster_textView).setOnClickListener(this::onWebCasterClick);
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

}
