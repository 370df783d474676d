/*
 * Binds one row of the ChatKit dialogs list and adjusts two extra views on top of the base
 * binding. Group dialogs hide the status view. One-to-one dialogs set its background by online
 * state and toggle the second view by the muted value.
 */
package app.chat.viewholders;

import android.view.View;
import android.widget.ImageView;

import com.telnetia.app.chat.model.DialogModel;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

public class DialogViewHolder extends DialogsListAdapter.DialogViewHolder<DialogModel> {

    private final View statusView;
    private final ImageView avatarView;

    public DialogViewHolder(View itemView) {
        super(itemView);
        statusView = itemView.findViewById(2131363489);
        avatarView = itemView.findViewById(2131363407);
    }

    @Override
    public void onBind(DialogModel dialog) {
        // The base class binds the standard row content first, and the extra views are adjusted
        // after it.
        super.onBind(dialog);
        // Group dialogs show no status indicator
        if (dialog.getUsers().size() > 1) {
            statusView.setVisibility(View.GONE);
        } else {
            boolean isOnline = dialog.isOnline();
            statusView.setVisibility(View.VISIBLE);
            if (isOnline) {
                statusView.setBackgroundResource(2131232009);
            } else {
                statusView.setBackgroundResource(2131232008);
            }
            // The view held in avatarView is hidden when getMuted returns "0" and shown for any
            // other value. Group rows leave it as it is.
            if (dialog.getMuted().equals("0")) {
                avatarView.setVisibility(View.GONE);
            } else {
                avatarView.setVisibility(View.VISIBLE);
            }
        }
    }
}
