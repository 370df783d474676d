/*
 * Shows a bottom sheet with up to three download links for an app that arrives as JSON under the
 * "KEY_DATA" argument. onCreateView parses that JSON into appModel. It then hides each option row
 * whose link is blank and gives the remaining rows click handlers. Each handler closes the sheet
 * and opens its link through NavigationHelper.openUrl. appModel is filled only from the arguments,
 * so "KEY_DATA" must be set before the view is created.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.R;
import com.telnetia.app.models.data.AppModel;

import app.chat.prefs.ChatUtils;

import app.util.NavigationHelper;

public class AppDownloadOptionsDialog extends BottomSheetDialogFragment {

    /**
     * Parsed app data, filled in onCreateView and read later by the three click handlers.
     */
    private AppModel appModel;

    /**
     * Closes the sheet, then opens the getUrl link; it does nothing once the fragment has lost its
     * context or activity.
     */
    private void onPlayClick(View view) {
        if (getContext() != null && getActivity() != null) {
            dismiss();
            NavigationHelper.openUrl(getContext(), appModel.getUrl());
        }
    }

    /**
     * Same flow as onPlayClick, but it opens the getAptoide link.
     */
    private void onAptoideClick(View view) {
        if (getContext() != null && getActivity() != null) {
            dismiss();
            NavigationHelper.openUrl(getContext(), appModel.getAptoide());
        }
    }

    /**
     * Same flow as onPlayClick, but it opens the getApkpure link.
     */
    private void onApkPureClick(View view) {
        if (getContext() != null && getActivity() != null) {
            dismiss();
            NavigationHelper.openUrl(getContext(), appModel.getApkpure());
        }
    }

    /**
     * Once the dialog is shown, its sheet container skips the collapsed state and opens fully
     * expanded; if design_bottom_sheet is not found, the default sheet behavior stays.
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
        // Inflates through the activity's inflater service instead of the inflater parameter; the
        // container only supplies layout params, because attachToRoot is false.
        final View root = ((LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_app_download_options, container, false);

        Bundle arguments = getArguments();
        // The key is checked for null first, so a missing key leaves appModel unset instead of
        // passing null to fromJson.
        if (arguments != null && arguments.getString("KEY_DATA") != null) {
            appModel = AppModel.fromJson(arguments.getString("KEY_DATA"));
        }

        // A row is shown only when ChatUtils.isBlank says its link is not blank; GONE removes the
        // row from the layout so no gap remains, and hidden rows get no listener.
        if (ChatUtils.isBlank(appModel.getUrl())) {
            root.findViewById(R.id.play_textView).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.play_textView).setOnClickListener(this::onPlayClick);
        }

        if (ChatUtils.isBlank(appModel.getAptoide())) {
            root.findViewById(R.id.aptoide_textView).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.aptoide_textView).setOnClickListener(this::onAptoideClick);
        }

        if (ChatUtils.isBlank(appModel.getApkpure())) {
            root.findViewById(R.id.apkpure_textView).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.apkpure_textView).setOnClickListener(this::onApkPureClick);
        }

        return root;
    }

    /**
     * Adds nothing to the superclass dismissal.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

    }

}
