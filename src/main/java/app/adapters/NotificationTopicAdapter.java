/*
 * Shows notification topics as a list of checkboxes and reports each tap to TopicCheckListener
 * with the topic, its index and the new checked state. A box starts checked only when the topic's
 * state string equals "1". The adapter does not write the tapped state back into the topic, so
 * later binds show the stored state again unless the listener updates it.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.telnetia.app.R;
import com.telnetia.app.models.data.NotificationTopic;

import java.util.ArrayList;

public class NotificationTopicAdapter extends RecyclerView.Adapter<NotificationTopicAdapter.TopicViewHolder> {
    private final LayoutInflater inflater;
    private final TopicCheckListener listener;
    private final ArrayList<NotificationTopic> topics;
    private final Context context;

    public NotificationTopicAdapter(Activity context, ArrayList<NotificationTopic> topics, TopicCheckListener listener) {
        this.topics = topics;
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        holder.bind(topics.get(position), listener);
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_notification_topics, parent, false);
        return new TopicViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return topics == null ? 0 : topics.size();
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        public TopicViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
        }

        private void notifyToggle(TopicCheckListener listener, NotificationTopic topic, View view) {
            // A click listener runs after the CheckBox has toggled, so isChecked here is the new
            // state. The index comes from indexOf, which finds the first equal topic.
            listener.onTopicChecked(topic, topics.indexOf(topic), checkBox.isChecked());
        }

        void bind(final NotificationTopic topic, final TopicCheckListener listener) {
            if (context != null) {
                // getTitle is used as a string resource id. With no context, the text is left as
                // it was.
                checkBox.setText(String.format("%s", context.getText(topic.getTitle())));
            }
            checkBox.setChecked(topic.getState().equals("1"));
            checkBox.setOnClickListener(view -> notifyToggle(listener, topic, view));
        }
    }

    public interface TopicCheckListener {
        void onTopicChecked(NotificationTopic topic, int position, boolean isChecked);
    }
}
