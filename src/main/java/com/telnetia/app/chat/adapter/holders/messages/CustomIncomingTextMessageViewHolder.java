/*
 * Binds incoming text messages with chatkit's stock holder, then routes taps and long presses on
 * the bubble to a listener carried in the payload. The payload is cast on every bind, so the
 * adapter must supply an IncomingTextClickHolder or null. The lambdas read holder.listener at tap
 * time, so a listener assigned after binding still takes effect.
 */
package com.telnetia.app.chat.adapter.holders.messages;

import android.view.View;

import com.telnetia.app.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingTextMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<MessageModel> {

    public CustomIncomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(final MessageModel message) {
        super.onBind(message);

        // A payload of any other type throws ClassCastException here, while null passes through
        // and turns off both handlers.
        final CustomIncomingTextMessageViewHolder.IncomingTextClickHolder holder =
                (CustomIncomingTextMessageViewHolder.IncomingTextClickHolder) payload;

        bubble.setOnClickListener(view -> dispatchClick(holder, message, view));
        bubble.setOnLongClickListener(view -> dispatchLongClick(holder, message, view));
    }

    private static void dispatchClick(final CustomIncomingTextMessageViewHolder.IncomingTextClickHolder holder,
                                      final MessageModel message, final View view) {
        if (holder != null && holder.listener != null) {
            holder.listener.onClick(message);
        }
    }

    private static boolean dispatchLongClick(final CustomIncomingTextMessageViewHolder.IncomingTextClickHolder holder,
                                             final MessageModel message, final View view) {
        if (holder != null && holder.listener != null) {
            holder.listener.onLongClick(message);
            // Returning true consumes the long press, so no plain click follows it. Returning
            // false leaves the event unhandled.
            return true;
        }
        return false;
    }

    public interface IncomingTextActionListener {
        void onClick(final MessageModel message);

        void onLongClick(final MessageModel message);
    }

    public static class IncomingTextClickHolder {
        public IncomingTextActionListener listener;
    }

}
