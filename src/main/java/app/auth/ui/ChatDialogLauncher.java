/*
 * Opens chat dialog fragments. Each model is passed as a JSON string in the arguments bundle, and
 * each fragment is shown with its class name as the tag. When the activity is null, nothing is
 * created or shown.
 */
package app.auth.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.telnetia.app.chat.model.DialogModel;
import com.telnetia.app.chat.model.MessageModel;
import com.telnetia.app.chat.model.UserModel;

public class ChatDialogLauncher {

    public static void showDialogDetails(Activity activity, DialogModel dialogModel, FragmentManager fragmentManager) {
        if (activity != null) {
            DialogDetailsFragment fragment = new DialogDetailsFragment();
            Bundle args = new Bundle();
            // The serialized dialog model is stored under "KEY_DATA".
            args.putString("KEY_DATA", DialogModel.toJson(dialogModel));
            fragment.setArguments(args);
            fragment.show(fragmentManager, DialogDetailsFragment.class.getName());
        }
    }

    public static void showUserChat(Activity activity, UserModel senderModel, MessageModel messageModel, FragmentManager fragmentManager) {
        if (activity != null) {
            UserChatFragment fragment = new UserChatFragment();
            Bundle args = new Bundle();
            // The key "user_id" holds the whole serialized sender model, not just an id; the
            // message goes under "KEY_DATA".
            args.putString("user_id", UserModel.toJson(senderModel));
            args.putString("KEY_DATA", MessageModel.toJson(messageModel));
            fragment.setArguments(args);
            fragment.show(fragmentManager, UserChatFragment.class.getName());
        }
    }
}
