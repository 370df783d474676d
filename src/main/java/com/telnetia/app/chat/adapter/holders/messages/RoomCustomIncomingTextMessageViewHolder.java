/*
 * Incoming text message holder for rooms that shows the sender's name and forwards bubble taps and
 * long presses to a listener. The listener comes from the payload, cast to ListenerHolder on each
 * bind. Its listener field is read only when an event fires, so a listener assigned after binding
 * still receives events, and a missing one turns both handlers into no-ops.
 */
package com.telnetia.app.chat.adapter.holders.messages;

import android.view.View;
import android.widget.TextView;

import com.telnetia.app.R;
import com.telnetia.app.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

public class RoomCustomIncomingTextMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<MessageModel> {

    private final TextView userNameView;

    public RoomCustomIncomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        userNameView = itemView.findViewById(R.id.userName);
    }

    @Override
    public void onBind(MessageModel message) {
        super.onBind(message);

        userNameView.setText(message.getUser().getName());
        // A payload of any other type throws ClassCastException here; a null payload is allowed
        // and leaves both handlers doing nothing.
        ListenerHolder holder = (ListenerHolder) payload;
        // Handlers are replaced on every bind, so a recycled view reports the message it currently
        // shows.
        bubble.setOnClickListener(v -> onBubbleClick(holder, message, v));
        bubble.setOnLongClickListener(v -> onBubbleLongClick(holder, message, v));
    }

    private static void onBubbleClick(ListenerHolder holder, MessageModel message, View view) {
        if (holder != null && holder.listener != null) {
            holder.listener.onMessageClick(message);
        }
    }

    /**
     * A handled long press is consumed, so no click follows it on release.
     */
    private static boolean onBubbleLongClick(ListenerHolder holder, MessageModel message, View view) {
        if (holder != null && holder.listener != null) {
            holder.listener.onMessageLongClick(message);
            return true;
        }
        return false;
    }

    public static class ListenerHolder {
        public MessageActionListener listener;
    }

    public interface MessageActionListener {
        void onMessageClick(MessageModel message);

        void onMessageLongClick(MessageModel message);
    }
}
