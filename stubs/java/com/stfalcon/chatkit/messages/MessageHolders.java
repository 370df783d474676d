// Stand-in for ChatKit (com.stfalcon.chatkit, not served by Maven): a small working replacement written from the app's callers.
package com.stfalcon.chatkit.messages;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.ViewHolder;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

/** Which holder class and layout show each kind of message; holders find bubble, messageText, messageTime, messageUserAvatar and image by id name. */
public class MessageHolders {

    static final int DATE = 0, IN_TEXT = 1, OUT_TEXT = 2, IN_IMAGE = 3, OUT_IMAGE = 4;

    final Class<?>[] holders = {DefaultDateHeaderViewHolder.class, IncomingTextMessageViewHolder.class,
            OutcomingTextMessageViewHolder.class, IncomingImageMessageViewHolder.class, OutcomingImageMessageViewHolder.class};
    /**
     * Every layout stays 0 until its setter runs, so a kind of message whose config or date header
     * layout was never set has no layout to inflate here, unlike ChatKit, which gives each kind a
     * default layout of its own.
     */
    final int[] layouts = new int[5];
    final Object[] payloads = new Object[5];

    private MessageHolders set(int type, Class<?> holder, int layout, Object payload) {
        holders[type] = holder;
        layouts[type] = layout;
        payloads[type] = payload;
        return this;
    }

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        return set(IN_TEXT, holder, layout, null);
    }

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        return set(IN_TEXT, holder, layout, payload);
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        return set(OUT_TEXT, holder, layout, null);
    }

    public MessageHolders setIncomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        return set(IN_IMAGE, holder, layout, null);
    }

    public MessageHolders setOutcomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        return set(OUT_IMAGE, holder, layout, null);
    }

    public MessageHolders setDateHeaderLayout(int layout) {
        layouts[DATE] = layout;
        return this;
    }

    /** Base of every message row. */
    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends ViewHolder<MESSAGE> {
        protected Object payload;
        protected boolean isSelected;
        protected ImageLoader imageLoader;
        protected View bubble;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
            bubble = find("bubble");
            if (bubble == null) bubble = itemView;
        }

        @Override
        public void onBind(MESSAGE message) {
            itemView.setSelected(isSelected);
            TextView time = find("messageTime");
            if (time != null && message.getCreatedAt() != null) {
                // The time follows the device's 12- or 24-hour setting here, unlike ChatKit, which
                // formats message times as HH:mm.
                time.setText(DateFormat.getTimeFormat(itemView.getContext()).format(message.getCreatedAt()));
            }
        }
    }

    private abstract static class TextHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        TextHolder(View itemView, Object payload) {
            super(itemView, payload);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            TextView text = find("messageText");
            if (text != null) text.setText(message.getText());
            ImageView avatar = find("messageUserAvatar");
            if (avatar != null && imageLoader != null && message.getUser() != null) {
                imageLoader.loadImage(avatar, message.getUser().getAvatar(), null);
            }
        }
    }

    private abstract static class ImageHolder<MESSAGE extends MessageContentType.Image> extends TextHolder<MESSAGE> {
        ImageHolder(View itemView, Object payload) {
            super(itemView, payload);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            ImageView image = find("image");
            if (image != null && imageLoader != null) imageLoader.loadImage(image, message.getImageUrl(), getPayloadForImageLoader(message));
        }

        protected Object getPayloadForImageLoader(MESSAGE message) {
            return null;
        }
    }

    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends TextHolder<MESSAGE> {
        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends TextHolder<MESSAGE> {
        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends ImageHolder<MESSAGE> {
        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    public static class OutcomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends ImageHolder<MESSAGE> {
        public OutcomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    /** The day above the messages of that day. */
    public static class DefaultDateHeaderViewHolder extends ViewHolder<Date> {
        public DefaultDateHeaderViewHolder(View itemView, Object payload) {
            super(itemView);
        }

        @Override
        public void onBind(Date date) {
            TextView text = find("messageText");
            if (text != null) text.setText(DateFormat.getMediumDateFormat(itemView.getContext()).format(date));
        }
    }
}
