/*
 * Shows one list of labelled choices for a local setting chosen by the "type" argument.
 * "videoQuality" and "forwardRewindSpeed" each pick their own setting; any other value picks the
 * channels view. onCreateView chooses the option map, the stored key and a matching listener, then
 * passes them to a KeyValueAdapter in a vertical RecyclerView. A selection writes the key into the
 * LocalSettingsModel loaded when the view was built, saves it through PrefsStore and closes the
 * sheet. Quality and view-mode labels switch to Arabic or French maps when the default locale's
 * language is "ar" or "fr".
 */
package app.dialogs2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.R;
import com.telnetia.app.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.telnetia.app.models.data.LocalSettingsModel;

import app.adapters.KeyValueAdapter;

import app.util.AppConstants;
import app.util.PrefsStore;

import java.util.HashMap;
import java.util.Locale;

public class GridOptionsDialog extends BottomSheetDialogFragment {

    /**
     * Holds the value of the "type" argument; onCreateView reads it once to choose the branch.
     */
    private String optionType;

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
        // Unlike the sibling dialogs, this one inflates with the inflater it is given.
        final View root = inflater.inflate(R.layout.dialog_gridview_without_header, container, false);

        final Bundle arguments = getArguments();
        if (arguments != null && arguments.getString("type") != null) {
            optionType = arguments.getString("type");
        }

        // A raw HashMap, because the AppConstants maps are passed straight to the adapter; each
        // branch below assigns all three locals before they are used.
        HashMap optionData;
        KeyValueAdapter.KeySelectListener keySelectListener;
        String selectedKey;

        // A single settings object is loaded and captured by the listener; a selection changes one
        // field on it and saves the whole object.
        LocalSettingsModel localSettings = PrefsStore.getLocalSettings(getContext());
        // For example, type "forwardRewindSpeed" uses refreshIntervals with no locale variant,
        // while an unmatched type such as "grid" falls into the channels view branch.
        if (optionType.equals("videoQuality")) {
            keySelectListener = new KeyValueAdapter.KeySelectListener() {
                @Override
                public void onKeySelected(String key) {
                    if (getContext() != null && getActivity() != null) {
                        localSettings.setVideoQuality(key);
                        PrefsStore.saveLocalSettings(getContext(), localSettings);
                        dismiss();
                    }
                }
            };

            optionData = AppConstants.qualityLabels;
            // Only the language code is compared: a default locale of fr_CA gives "fr" and the
            // French labels, and any language other than ar or fr keeps the base map.
            if (Locale.getDefault().getLanguage().equals("ar")) {
                optionData = AppConstants.qualityLabelsArabic;
            } else if (Locale.getDefault().getLanguage().equals("fr")) {
                optionData = AppConstants.qualityLabelsFrench;
            }
            // The currently stored value goes to the adapter as selectedKey.
            selectedKey = localSettings.getVideoQuality();
        } else if (optionType.equals("forwardRewindSpeed")) {
            keySelectListener = new KeyValueAdapter.KeySelectListener() {
                @Override
                public void onKeySelected(String key) {
                    if (getContext() != null && getActivity() != null) {
                        localSettings.setForwardRewindSpeed(key);
                        PrefsStore.saveLocalSettings(getContext(), localSettings);
                        dismiss();
                    }
                }
            };

            // Speed choices reuse the refreshIntervals map, which has no locale variants.
            optionData = AppConstants.refreshIntervals;
            selectedKey = localSettings.getForwardRewindSpeed();
        } else {
            keySelectListener = new KeyValueAdapter.KeySelectListener() {
                @Override
                public void onKeySelected(String key) {
                    if (getContext() != null && getActivity() != null) {
                        localSettings.setChannelsView(key);
                        PrefsStore.saveLocalSettings(getContext(), localSettings);
                        dismiss();
                    }
                }
            };

            optionData = AppConstants.viewModes;
            if (Locale.getDefault().getLanguage().equals("ar")) {
                optionData = AppConstants.viewModesArabic;
            } else if (Locale.getDefault().getLanguage().equals("fr")) {
                optionData = AppConstants.viewModesFrench;
            }
            selectedKey = localSettings.getChannelsView();
        }

        // Without an activity no adapter is set, and the list stays empty.
        if (getActivity() != null) {
            KeyValueAdapter adapter = new KeyValueAdapter(getActivity(),
                    R.layout.item_dialog_option,
                    optionData,
                    selectedKey,
                    keySelectListener);

            final RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycleview);
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);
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
     * Receives the dialog the fragment created and sets on it its own inflation of the same grid
     * layout, then recolors the parent the framework wraps it in.
     */
    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        // Pass null as the root view here, since the BottomSheetDialog doesn't have a root ViewGroup
        final View root = View.inflate(getContext(), R.layout.dialog_gridview_without_header, null);
        dialog.setContentView(root);
        //Just for keeping background color of whole dialog as TRANSPARENT
        ((View) root.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

}
