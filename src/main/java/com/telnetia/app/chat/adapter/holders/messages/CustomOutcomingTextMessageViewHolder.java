/*
 * Outgoing text message holder that lets the chatkit base class bind the text, then marks delivery
 * state on the icon found at R.id.myStatusImage.
 */
package com.telnetia.app.chat.adapter.holders.messages;

import android.view.View;
import android.widget.ImageView;

import com.telnetia.app.R;
import com.telnetia.app.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingTextMessageViewHolder extends MessageHolders.OutcomingTextMessageViewHolder<MessageModel> {

    private final ImageView statusIcon;

    public CustomOutcomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        statusIcon = itemView.findViewById(R.id.myStatusImage);
    }

    @Override
    public void onBind(MessageModel message) {
        super.onBind(message);
        // Each bind sets one of the two backgrounds, so a recycled holder never keeps the previous
        // message's colour.
        if (message.isSentSuccess()) {
            statusIcon.setBackgroundResource(R.drawable.ic_message_status_green);
        } else {
            statusIcon.setBackgroundResource(R.drawable.ic_message_status_red);
        }
    }
}
