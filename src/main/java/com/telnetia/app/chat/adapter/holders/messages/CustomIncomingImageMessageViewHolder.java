/*
 * Image message holder for MessageModel that changes nothing in chatkit's incoming image holder:
 * both the constructor and onBind simply pass through to the superclass.
 */
package com.telnetia.app.chat.adapter.holders.messages;

import android.view.View;

import com.telnetia.app.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingImageMessageViewHolder extends MessageHolders.IncomingImageMessageViewHolder<MessageModel> {

    public CustomIncomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(MessageModel message) {
        super.onBind(message);
    }
}
