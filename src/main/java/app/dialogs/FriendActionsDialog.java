/*
 * Bottom sheet of actions for one chat conversation, built from the DialogModel passed as JSON
 * under "KEY_DATA" and opened fully expanded. Delete, block and report each ask for confirmation
 * in an AlertDialog first, while mute toggles at once. Each action works on the first user of the
 * conversation and goes to the local database, the chat service or a report request. Delete and
 * mute also post an EventBus event, and every choice, including cancel, closes the sheet.
 */
package app.dialogs;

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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.telnetia.app.R;
import com.telnetia.app.chat.model.DialogModel;
import com.telnetia.app.chat.model.UserModel;
import com.telnetia.app.chat.model.event.DeleteConversation;
import com.telnetia.app.chat.model.event.MuteConversation;
import com.telnetia.app.chat.services.ConnectXmpp;

import app.chat.prefs.ChatDatabaseHelper;
import app.chat.prefs.PrefManager;

import app.network.ReportRequest;

import app.util.SnackbarHelper;

import org.greenrobot.eventbus.EventBus;

public class FriendActionsDialog extends BottomSheetDialogFragment {

    /**
     * Set in onCreateView from the arguments. The mute label and every action read it, so the
     * sheet needs that argument.
     */
    private DialogModel dialogModel;

    /**
     * On show, the sheet's container is looked up by the material library's design_bottom_sheet id
     * and forced to the expanded state. skipCollapsed makes a downward drag hide it without
     * stopping at the collapsed height.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater baseInflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity's inflater service rather than the inflater passed in.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_friend_dialog_click, container, false);

        Bundle extras = getArguments();
        if (extras != null && extras.getString("KEY_DATA") != null) {
            dialogModel = DialogModel.fromJson(extras.getString("KEY_DATA"));
        }

        // Delete dialog
        TextView deleteTextView = view.findViewById(R.id.delete_dialog_textView);
        deleteTextView.setOnClickListener(this::onDeleteClick);

        // Mute dialog
        TextView muteTextView = view.findViewById(R.id.mute_dialog_textView);
        // A muted value of "0" means notifications are on, so the row offers to stop them with the
        // ringing-bell icon. Any other value offers to enable them with the bell-off icon.
        if (dialogModel.getMuted().equals("0")) {
            muteTextView.setText(getResources().getString(R.string.message_stop_Notifications));
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_bell_ring_black_24dp, null);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // From API 17 the icon is set relative to text direction at its intrinsic size. Older
            // versions use the drawable bounded to its minimum size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                muteTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bell_ring_black_24dp, 0, 0, 0);
            } else {
                muteTextView.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            muteTextView.setText(getResources().getString(R.string.message_enable_Notifications));
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_bell_off_black_24dp, null);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                muteTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bell_off_black_24dp, 0, 0, 0);
            } else {
                muteTextView.setCompoundDrawables(drawable, null, null, null);
            }
        }
        muteTextView.setOnClickListener(this::onMuteClick);

        // Block dialog
        TextView blockTextView = view.findViewById(R.id.block_friend_textView);
        blockTextView.setOnClickListener(this::onBlockClick);

        // Report dialog
        TextView reportDialogTextView = view.findViewById(R.id.report_friend_textView);
        reportDialogTextView.setOnClickListener(this::onReportClick);

        return view;
    }

    private void onDeleteClick(View v) {

        if (getActivity() != null && isAdded()) {
            AlertDialog yesNoDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.message_delete_conversation)
                    .setMessage(R.string.message_delete_conversation_confirm)
                    .setPositiveButton(R.string.message_ok, (dialog, whichButton) -> deleteConversation(dialog, whichButton))
                    .setNegativeButton(R.string.message_cancel, (dialog, whichButton) -> cancelDelete(dialog, whichButton))
                    .show();
        }
    }

    /**
     * Removes the friend from the local database and posts DeleteConversation with that user's id
     * for subscribers. It then asks the chat service to remove the conversation, passing the user
     * as JSON.
     */
    private void deleteConversation(DialogInterface dialogInterface, int i) {
        ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
        chatDatabaseHelper.removeFriend(dialogModel.getUsers().get(0));

        // Post the event
        EventBus.getDefault().post(new DeleteConversation(dialogModel.getUsers().get(0).getId()));
        ConnectXmpp.removeConversation(getContext(), UserModel.toJson(dialogModel.getUsers().get(0)));

        dismiss();
    }

    /**
     * Cancel closes the bottom sheet as well as the confirmation; the block and report cancels do
     * the same.
     */
    private void cancelDelete(DialogInterface dialogInterface, int i) {
        dismiss();
    }

    /**
     * Flips muted in both the model and the database: "0" becomes "1", and any other value becomes
     * "0". The same model object, already updated, is posted in MuteConversation.
     */
    private void onMuteClick(View v) {
        // Update database and update the UI
        ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
        if (dialogModel.getMuted().equals("0")) {
            dialogModel.setMuted("1");
            chatDatabaseHelper.setFriendMuted(dialogModel.getUsers().get(0), "1");
        } else {
            dialogModel.setMuted("0");
            chatDatabaseHelper.setFriendMuted(dialogModel.getUsers().get(0), "0");
        }
        EventBus.getDefault().post(new MuteConversation(dialogModel));
        dismiss();
    }

    private void onBlockClick(View v) {
        if (getActivity() != null && isAdded()) {
            AlertDialog yesNoDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.message_block_user)
                    .setMessage(R.string.message_block_user_confirm)
                    .setPositiveButton(R.string.message_ok, (dialog, whichButton) -> blockUser(dialog, whichButton))
                    .setNegativeButton(R.string.message_cancel, (dialog, whichButton) -> cancelBlock(dialog, whichButton))
                    .show();
        }
    }

    /**
     * Only the chat service is called; the local database is not changed here.
     */
    private void blockUser(DialogInterface dialogInterface, int i) {
        ConnectXmpp.blockUser(getContext(), UserModel.toJson(dialogModel.getUsers().get(0)));
        dismiss();
    }

    private void cancelBlock(DialogInterface dialogInterface, int i) {
        dismiss();
    }

    private void onReportClick(View v) {
        if (getActivity() != null && isAdded()) {
            AlertDialog yesNoDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.message_report_user)
                    .setMessage(R.string.message_report_user_confirm)
                    .setPositiveButton(R.string.message_ok, (dialog, whichButton) -> reportUser(dialog, whichButton))
                    .setNegativeButton(R.string.message_cancel, (dialog, whichButton) -> cancelReport(dialog, whichButton))
                    .show();
        }
    }

    /**
     * The thanks snackbar appears before the request is sent, so it shows whatever the result. The
     * report carries the signed-in user's id and the reported user as JSON.
     */
    private void reportUser(DialogInterface dialogInterface, int i) {
        SnackbarHelper.showSnackbar(getContext().getResources().getString(R.string.message_thanks_for_reporting), getActivity(), Snackbar.LENGTH_SHORT);
        ReportRequest reportRequest = new ReportRequest(getContext(), ReportRequest.getDefaultTag());
        reportRequest.report(PrefManager.getUserInfo(getContext()).getId(), UserModel.toJson(dialogModel.getUsers().get(0)));
        dismiss();
    }

    private void cancelReport(DialogInterface dialogInterface, int i) {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
