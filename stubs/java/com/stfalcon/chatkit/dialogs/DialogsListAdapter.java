// Stand-in for ChatKit (com.stfalcon.chatkit, not served by Maven): a small working replacement written from the app's callers.
package com.stfalcon.chatkit.dialogs;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.ViewHolder;
import com.stfalcon.chatkit.commons.models.IDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Shows dialogs in rows of the given layout, bound by the given holder class (constructor(View)). */
public class DialogsListAdapter<DIALOG extends IDialog> extends RecyclerView.Adapter<DialogsListAdapter.DialogViewHolder<DIALOG>> {

    private final List<DIALOG> items = new ArrayList<>();
    private final int itemLayoutId;
    private final Class<? extends DialogViewHolder> holderClass;
    private final ImageLoader imageLoader;
    private OnDialogClickListener<DIALOG> onDialogClickListener;
    private OnDialogLongClickListener<DIALOG> onDialogLongClickListener;

    public DialogsListAdapter(int itemLayoutId, Class<? extends DialogViewHolder> holderClass, ImageLoader imageLoader) {
        this.itemLayoutId = itemLayoutId;
        this.holderClass = holderClass;
        this.imageLoader = imageLoader;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public DialogViewHolder<DIALOG> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        try {
            return holderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DialogViewHolder<DIALOG> holder, int position) {
        DIALOG dialog = items.get(position);
        holder.imageLoader = imageLoader;
        holder.itemView.setOnClickListener(v -> {
            if (onDialogClickListener != null) onDialogClickListener.onDialogClick(dialog);
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (onDialogLongClickListener != null) onDialogLongClickListener.onDialogLongClick(dialog);
            return onDialogLongClickListener != null;
        });
        holder.onBind(dialog);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<DIALOG> dialogs) {
        items.clear();
        if (dialogs != null) items.addAll(dialogs);
        notifyDataSetChanged();
    }

    public void deleteById(String id) {
        int i = indexOf(id);
        if (i >= 0) {
            items.remove(i);
            notifyItemRemoved(i);
        }
    }

    /** Replaces the dialog with the same id, or adds it on top. */
    public void upsertItem(DIALOG dialog) {
        int i = indexOf(dialog.getId());
        if (i >= 0) {
            items.set(i, dialog);
            notifyItemChanged(i);
        } else {
            items.add(0, dialog);
            notifyItemInserted(0);
        }
    }

    /** Replaces the row of a dialog whose mute flag changed (the app's own adapter member). */
    public void muteById(DIALOG dialog) {
        if (indexOf(dialog.getId()) >= 0) upsertItem(dialog);
    }

    public void sortByLastMessageDate() {
        Collections.sort(items, (a, b) -> Long.compare(time(b), time(a)));
        notifyDataSetChanged();
    }

    public void setOnDialogClickListener(OnDialogClickListener<DIALOG> listener) {
        onDialogClickListener = listener;
    }

    public void setOnDialogLongClickListener(OnDialogLongClickListener<DIALOG> listener) {
        onDialogLongClickListener = listener;
    }

    private int indexOf(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id)) return i;
        }
        return -1;
    }

    private static long time(IDialog dialog) {
        return dialog.getLastMessage() == null || dialog.getLastMessage().getCreatedAt() == null ? 0 : dialog.getLastMessage().getCreatedAt().getTime();
    }

    public interface OnDialogClickListener<DIALOG extends IDialog> {
        void onDialogClick(DIALOG dialog);
    }

    public interface OnDialogLongClickListener<DIALOG extends IDialog> {
        void onDialogLongClick(DIALOG dialog);
    }

    /** Binds the row's dialogName, dialogAvatar, dialogLastMessage, dialogDate and dialogUnreadBubble views. */
    public static class DialogViewHolder<DIALOG extends IDialog> extends ViewHolder<DIALOG> {
        protected ImageLoader imageLoader;

        public DialogViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(DIALOG dialog) {
            TextView name = find("dialogName");
            TextView last = find("dialogLastMessage");
            TextView date = find("dialogDate");
            TextView unread = find("dialogUnreadBubble");
            ImageView avatar = find("dialogAvatar");
            if (name != null) name.setText(dialog.getDialogName());
            if (last != null) last.setText(dialog.getLastMessage() == null ? "" : dialog.getLastMessage().getText());
            // The date follows the device's 12- or 24-hour time setting here, unlike ChatKit,
            // whose default dialog date is the time as HH:mm.
            if (date != null) date.setText(dialog.getLastMessage() == null || dialog.getLastMessage().getCreatedAt() == null ? ""
                    : DateFormat.getTimeFormat(itemView.getContext()).format(dialog.getLastMessage().getCreatedAt()));
            if (unread != null) {
                unread.setText(String.valueOf(dialog.getUnreadCount()));
                unread.setVisibility(dialog.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            }
            if (avatar != null && imageLoader != null) imageLoader.loadImage(avatar, dialog.getDialogPhoto(), null);
        }
    }
}
