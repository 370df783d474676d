// Stand-in for ChatKit (com.stfalcon.chatkit, not served by Maven): a small working replacement written from the app's callers.
package com.stfalcon.chatkit.messages;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.ViewHolder;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Messages newest first (position 0 at the bottom of a MessagesList), with a date header above each
 * day; the sender's own messages use the outcoming holders. A long click starts selection when a
 * SelectionListener is set; reaching the oldest row asks the OnLoadMoreListener for more.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<ViewHolder> {

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> messages = new ArrayList<>();
    private final List<Object> rows = new ArrayList<>();
    private final ArrayList<MESSAGE> selected = new ArrayList<>();
    private SelectionListener selectionListener;
    private OnLoadMoreListener loadMoreListener;
    private OnMessageClickListener<MESSAGE> onMessageClickListener;
    private OnMessageLongClickListener<MESSAGE> onMessageLongClickListener;
    private int page;
    private int loadedTotal = -1;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    private void refresh() {
        rows.clear();
        for (int i = 0; i < messages.size(); i++) {
            rows.add(messages.get(i));
            Date d = messages.get(i).getCreatedAt();
            if (i == messages.size() - 1 || d == null || !sameDay(d, messages.get(i + 1).getCreatedAt())) rows.add(d == null ? new Date() : d);
        }
        notifyDataSetChanged();
    }

    private static boolean sameDay(Date a, Date b) {
        if (b == null) return false;
        Calendar x = Calendar.getInstance(), y = Calendar.getInstance();
        x.setTime(a);
        y.setTime(b);
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        if (row instanceof Date) return MessageHolders.DATE;
        IMessage m = (IMessage) row;
        boolean out = m.getUser() != null && senderId != null && senderId.equals(m.getUser().getId());
        boolean image = m instanceof MessageContentType.Image && ((MessageContentType.Image) m).getImageUrl() != null;
        return image ? (out ? MessageHolders.OUT_IMAGE : MessageHolders.IN_IMAGE) : (out ? MessageHolders.OUT_TEXT : MessageHolders.IN_TEXT);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(holders.layouts[viewType], parent, false);
        try {
            return (ViewHolder) holders.holders[viewType].getConstructor(View.class, Object.class).newInstance(view, holders.payloads[viewType]);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (holder instanceof MessageHolders.BaseMessageViewHolder) {
            MESSAGE message = (MESSAGE) row;
            MessageHolders.BaseMessageViewHolder<MESSAGE> h = (MessageHolders.BaseMessageViewHolder<MESSAGE>) holder;
            h.isSelected = selected.contains(message);
            h.imageLoader = imageLoader;
            holder.itemView.setOnClickListener(v -> onClick(message));
            holder.itemView.setOnLongClickListener(v -> onLongClick(message));
        }
        holder.onBind(row);
        if (position == rows.size() - 1 && loadMoreListener != null && messages.size() != loadedTotal) {
            int total = loadedTotal = messages.size();
            holder.itemView.post(() -> loadMoreListener.onLoadMore(++page, total));
        }
    }

    private void onClick(MESSAGE message) {
        if (!selected.isEmpty()) toggle(message);
        else if (onMessageClickListener != null) onMessageClickListener.onMessageClick(message);
    }

    private boolean onLongClick(MESSAGE message) {
        if (selectionListener != null) toggle(message);
        else if (onMessageLongClickListener != null) onMessageLongClickListener.onMessageLongClick(message);
        return true;
    }

    private void toggle(MESSAGE message) {
        if (!selected.remove(message)) selected.add(message);
        notifyDataSetChanged();
        if (selectionListener != null) selectionListener.onSelectionChanged(selected.size());
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * scroll is ignored here, unlike ChatKit, which scrolls the list to the new message when it is
     * true.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        messages.add(0, message);
        refresh();
    }

    /** Adds older messages below the ones shown; reverse means they come oldest first. */
    public void addToEnd(List<MESSAGE> older, boolean reverse) {
        List<MESSAGE> list = new ArrayList<>(older);
        if (reverse) java.util.Collections.reverse(list);
        messages.addAll(list);
        refresh();
    }

    /** Replaces the message with the same id; false when there is none. */
    public boolean update(MESSAGE message) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId().equals(message.getId())) {
                messages.set(i, message);
                refresh();
                return true;
            }
        }
        return false;
    }

    public void clear() {
        messages.clear();
        selected.clear();
        page = 0;
        loadedTotal = -1;
        refresh();
    }

    public boolean isEmpty() {
        return messages.isEmpty();
    }

    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /** Screens without a selection menu call this before their menu exists: the listener goes first. */
    public void disableSelectionMode() {
        selectionListener = null;
        unselectAllItems();
    }

    public void unselectAllItems() {
        selected.clear();
        notifyDataSetChanged();
        if (selectionListener != null) selectionListener.onSelectionChanged(0);
    }

    /**
     * The copy keeps the order in which messages were selected here, unlike ChatKit, which returns
     * them in list order; copySelectedMessagesText starts from the same selection order before any
     * reverse.
     */
    public ArrayList<MESSAGE> getSelectedMessages() {
        return new ArrayList<>(selected);
    }

    public void deleteSelectedMessages() {
        messages.removeAll(selected);
        selected.clear();
        refresh();
        if (selectionListener != null) selectionListener.onSelectionChanged(0);
    }

    public void copySelectedMessagesText(Context context, Formatter<MESSAGE> formatter, boolean reverse) {
        List<MESSAGE> list = new ArrayList<>(selected);
        if (reverse) java.util.Collections.reverse(list);
        StringBuilder text = new StringBuilder();
        for (MESSAGE m : list) text.append(formatter == null ? m.getText() : formatter.format(m)).append('\n');
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("", text.toString().trim()));
        unselectAllItems();
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> listener) {
        onMessageClickListener = listener;
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> listener) {
        onMessageLongClickListener = listener;
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface OnMessageClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnMessageLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(MESSAGE message);
    }

    public interface Formatter<MESSAGE> {
        String format(MESSAGE message);
    }
}
