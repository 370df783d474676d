/*
 * Lets the user pick a background setting: a gallery image, a solid color or the default. Every
 * choice closes the sheet first. The color and default paths write the background field of
 * LocalSettingsModel through PrefsStore, then ask the running HomeActivity, if there is one, to
 * reapply its status bar style. The gallery path calls HomeActivity.pickImage only when
 * PermissionUtils reports the permission as granted. The sheet opens fully expanded as soon as it
 * is shown.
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

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.models.data.LocalSettingsModel;

import app.util.PermissionUtils;
import app.util.PrefsStore;

public class BackgroundOptionsDialog extends BottomSheetDialogFragment {

    /**
     * When checkAndRequestPermission returns false, no image picker is started from here.
     */
    private void onGalleryClick(View view) {
        if (getContext() != null && getActivity() != null) {
            dismiss();
            if (PermissionUtils.checkAndRequestPermission(getContext(), getActivity(), 2)) {
                // HomeActivity is reached through its static instance, which can be null; in that
                // case the pick is skipped.
                if (HomeActivity.getInstance() != null) {
                    HomeActivity.getInstance().pickImage(2);
                }
            }
        }
    }

    /**
     * Dismisses before opening the picker; showColorPicker is static and works only with the
     * context passed in, so its callback does not touch this fragment.
     */
    private void onColorClick(View view) {
        if (getContext() != null && getActivity() != null) {
            dismiss();
            showColorPicker(getContext());
        }
    }

    /**
     * Writes an empty background value, saves the whole settings object, then asks HomeActivity to
     * restyle if it exists.
     */
    private void onDefaultClick(View view) {
        if (getContext() != null && getActivity() != null) {
            dismiss();
            LocalSettingsModel localSettings = PrefsStore.getLocalSettings(getContext());
            localSettings.setBackground("");
            PrefsStore.saveLocalSettings(getContext(), localSettings);
            if (HomeActivity.getInstance() != null) {
                HomeActivity.getInstance().applyStatusBarStyle();
            }
        }
    }

    /**
     * Builds and shows a flower-style color wheel that starts at opaque red. Only the positive
     * button changes settings: it stores the chosen ARGB int as a signed decimal string. For
     * example, opaque black 0xFF000000 is saved as "-16777216".
     */
    private static void showColorPicker(final Context context) {
        int initialColor = 0xFFFF0000;
        Dialog dialog = ColorPickerDialogBuilder.with(context)
                .setTitle(context.getResources().getString(R.string.message_choose_color))
                .initialColor(initialColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(context.getResources().getString(R.string.message_ok), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int color, Integer[] allColors) {
                        // Settings are read at the moment OK is pressed, then written back with
                        // only the background changed.
                        LocalSettingsModel localSettings = PrefsStore.getLocalSettings(context);
                        localSettings.setBackground(Integer.toString(color));
                        PrefsStore.saveLocalSettings(context, localSettings);
                        if (HomeActivity.getInstance() != null) {
                            HomeActivity.getInstance().applyStatusBarStyle();
                        }
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.message_cancel), new DialogInterface.OnClickListener() {
                    // Cancel changes no settings.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing to do
                    }
                })
                .build();

        dialog.show();
    }

    /**
     * Same setup as the sibling sheets: once shown, the sheet skips the collapsed state and opens
     * expanded.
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
        // Inflates through the activity's inflater service; each of the three rows is cast to
        // TextView only to attach its click handler.
        final View root = ((LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_background_options, container, false);

        ((TextView) root.findViewById(R.id.gallery_textView)).setOnClickListener(this::onGalleryClick);
        ((TextView) root.findViewById(R.id.color_textView)).setOnClickListener(this::onColorClick);
        ((TextView) root.findViewById(R.id.default_textView)).setOnClickListener(this::onDefaultClick);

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
