/*
 * Opens the two chat bottom-sheet menus, one for a conversation and one for a single message,
 * passing their models to the sheet as JSON strings in its arguments. Nothing is shown when the
 * activity is null.
 */
package app.dialogs;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.telnetia.app.chat.model.DialogModel;
import com.telnetia.app.chat.model.MessageModel;
import com.telnetia.app.chat.model.UserModel;

public class ChatDialogs {

    /**
     * The conversation goes under "KEY_DATA", the key FriendActionsDialog reads in onCreateView.
     * The class name serves as the fragment tag.
     */
    public static void showDialogOptions(Activity mActivity,
                                         DialogModel dialogModel,
                                         FragmentManager fragmentManager) {
        if (mActivity != null) {
            FriendActionsDialog friendActionsDialog = new FriendActionsDialog();
            Bundle extras = new Bundle();
            extras.putString("KEY_DATA", DialogModel.toJson(dialogModel));
            friendActionsDialog.setArguments(extras);
            friendActionsDialog.show(fragmentManager, FriendActionsDialog.class.getName());
        }
    }

    /**
     * The "user_id" key carries the whole user model as JSON, and "KEY_DATA" carries the message.
     */
    public static void showMessageOptions(Activity mActivity,
                                          UserModel userModel,
                                          MessageModel messageModel,
                                          FragmentManager fragmentManager) {
        if (mActivity != null) {
            MessageActionsDialog chatActionsDialog = new MessageActionsDialog();
            Bundle extras = new Bundle();
            extras.putString("user_id", UserModel.toJson(userModel));
            extras.putString("KEY_DATA", MessageModel.toJson(messageModel));
            chatActionsDialog.setArguments(extras);
            chatActionsDialog.show(fragmentManager, MessageActionsDialog.class.getName());
        }
    }
}
