/*
 * Binds outgoing image messages through the chatkit base holder, then colours a status icon green
 * when the message was sent successfully and red otherwise. The image loader receives a payload
 * pair holding the same value twice.
 */
package com.telnetia.app.chat.adapter.holders.messages;

import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.telnetia.app.R;
import com.telnetia.app.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingImageMessageViewHolder extends MessageHolders.OutcomingImageMessageViewHolder<MessageModel> {

    private final ImageView statusIcon;

    public CustomOutcomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        statusIcon = itemView.findViewById(R.id.myStatusImage);
    }

    @Override
    protected Object getPayloadForImageLoader(MessageModel message) {
        // Both pair members are 100; how they are applied is up to the image loader that receives
        // this payload.
        final Integer corners = 100;
        return new Pair<>(corners, corners);
    }

    @Override
    public void onBind(MessageModel message) {
        super.onBind(message);
        if (message.isSentSuccess()) {
            statusIcon.setBackgroundResource(R.drawable.ic_message_status_green);
        } else {
            statusIcon.setBackgroundResource(R.drawable.ic_message_status_red);
        }
    }
}
