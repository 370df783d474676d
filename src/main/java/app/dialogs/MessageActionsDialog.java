/*
 * A bottom sheet built in code for one message, parsed from the KEY_DATA argument, with two text
 * rows: open a private chat with the sender, or copy the message. Each row runs its action and
 * then dismisses the sheet.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.R;
import com.telnetia.app.chat.model.MessageModel;
import com.telnetia.app.chat.model.UserModel;

import app.chat.prefs.ChatFragmentOpener;
import app.chat.prefs.ChatUtils;

/**
 * Bottom sheet of actions for one room message ("KEY_DATA"): chat privately with its sender, or
 * copy it.
 */
public class MessageActionsDialog extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The message is read from the fragment arguments on each view creation, so the sheet must
        // be created with a KEY_DATA JSON string.
        MessageModel message = MessageModel.fromJson(getArguments().getString("KEY_DATA"));
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        // The row label is the localized "private chat" text plus ": " and the sender's name; the
        // click passes the sender as JSON to the chat opener.
        addAction(view, getString(R.string.fragment_private_chat) + ": " + message.getUser().getName(), v ->
                ChatFragmentOpener.openChat(getActivity(), UserModel.toJson(message.getUser())));
        addAction(view, getString(R.string.message_copy), v -> ChatUtils.copyMessageToClipboard(getActivity(), message));
        return view;
    }

    private void addAction(LinearLayout view, String text, View.OnClickListener action) {
        TextView item = new TextView(getContext());
        item.setText(text);
        // setPadding takes pixels, so the 48 is not scaled by screen density.
        item.setPadding(48, 48, 48, 48);
        // The wrapped action runs first and the sheet is dismissed afterwards, so getActivity is
        // still available to the action.
        item.setOnClickListener(v -> {
            action.onClick(v);
            dismiss();
        });
        view.addView(item);
    }
}
