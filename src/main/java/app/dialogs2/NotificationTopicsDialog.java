/*
 * A bottom sheet that lists notification topics and lets the user switch each on or off.
 * onCreateView loads the topic list from PrefsStore and gives it to the adapter; the adapter's
 * toggle callback writes "1" or "0" into that same in-memory list. The action button saves the
 * whole list back through PrefsStore and dismisses. Cancel, back and outside touch only dismiss,
 * so toggles made since opening are not saved. As in the other sheets, onCreateDialog forces the
 * sheet to open fully expanded.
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.R;
import com.telnetia.app.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.telnetia.app.models.data.NotificationTopic;

import java.util.ArrayList;

import app.adapters.NotificationTopicAdapter;
import app.util.PrefsStore;

public class NotificationTopicsDialog extends BottomSheetDialogFragment {

    /**
     * The topics list is a raw ArrayList, so any element type is accepted here; position must lie
     * within its bounds or set throws IndexOutOfBoundsException.
     */
    private static void setTopicEnabled(final ArrayList topics, final NotificationTopic topic, final int position, final boolean isEnabled) {

        if (isEnabled) {
            topic.setState("1");
        } else {
            topic.setState("0");
        }

        // Writes the changed topic back at its index; if the adapter passes the object already at
        // that index, this only stores the same reference again.
        topics.set(position, topic);
    }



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

        LayoutInflater vi = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.dialog_notification_topics, container, false);

        if (getContext() == null || getActivity() == null) {
            return view;
        }

        // This one list is shared by the adapter, the toggle callback and the save button, so
        // toggles made in the list are what gets saved.
        final ArrayList topics = PrefsStore.getNotificationTopics(getContext());

        final NotificationTopicAdapter topicsAdapter = new NotificationTopicAdapter(getActivity(), topics, (topic, position, isEnabled) -> setTopicEnabled(topics, topic, position, isEnabled));
        RecyclerView recyclerView = view.findViewById(R.id.recycleview);
        // A wrap-content layout manager sizes the list to its items inside the sheet.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(topicsAdapter);


        view.findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getContext() == null || getActivity() == null) {
                    return;
                }

                // Saves the whole edited list at once; nothing is written while toggling.
                PrefsStore.saveNotificationTopics(getContext(), topics);

                dismiss();
            }
        });

        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // No saving happens on dismissal, which is why a cancel or swipe-away drops unsaved
        // toggles.
        super.onDismiss(dialog);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Same pattern as the notice dialog: the layout is inflated into the dialog and its parent
        // made transparent.
        View contentView = View.inflate(getContext(), R.layout.dialog_notification_topics, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }


}
