/*
 * Shows topics as selectable rows with a name and an image, highlights the topic whose id matches
 * the one stored in PrefsStore for userKey, and filters the rows by name. allTopics is a snapshot
 * of the constructor's list that filtering searches, while topics is the displayed list that the
 * filter and setTopics rewrite in place. The selected id is re-read from PrefsStore at
 * construction, on every getItemCount, after each click and in refreshSelection. Clicks also
 * update the selection on every view recorded in visibleViews.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telnetia.app.R;
import com.telnetia.app.fragments.LiveFragment;
import com.telnetia.app.models.data.TopicModel;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.util.AppHelper;
import app.util.PrefsStore;
import app.util.StringUtils;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {

    private final Context                    context;
    private final ArrayList<TopicModel>      topics;
    private final LayoutInflater             inflater;
    private final TopicSelectListener        listener;
    /**
     * Compared with each topic's id in bind to set the row's selected state.
     */
    private       String                     selectedTopicId;
    private final String                     userKey;
    /**
     * Filled only in the constructor, so setTopics does not change what the filter searches.
     */
    private final List<TopicModel>           allTopics    = new ArrayList<>();
    /**
     * Item views seen by onBindViewHolder, each added once; a click clears the selection on all of
     * them.
     */
    private final List<View>                 visibleViews = new ArrayList<>();

    public interface TopicSelectListener {
        void onTopicSelected(TopicModel live);
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {

        TextView  seriesView;
        ImageView imageView;

        public TopicViewHolder(View itemView) {
            super(itemView);

            seriesView = itemView.findViewById(R.id.series_textView);
            imageView = itemView.findViewById(R.id.imageView);
        }

        private void onItemClicked(TopicSelectListener listener, TopicModel topic, View view) {
            listener.onTopicSelected(topic);

            // Re-read after the listener returns, so the topic stored at that moment becomes the
            // highlighted one for later binds.
            selectedTopicId = PrefsStore.getTopic(context, userKey).getIdTopic();

            for (View v: visibleViews) {
                v.setSelected(false);
            }

            itemView.setSelected(true);
        }

        void bind(TopicModel topic, TopicSelectListener listener) {

            itemView.setSelected(topic.getIdTopic().equals(selectedTopicId));

            if (StringUtils.isBlank(topic.getNameTopic()) == false) {
                seriesView.setText(topic.getNameTopic());
            } else {
                seriesView.setText("");
            }

            if (StringUtils.isBlank(topic.getImgUrlTopic()) == false) {

                if (AppHelper.isActivityAlive(context)) {
                    Glide.with(context).load(topic.getImgUrlTopic())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imageView);
                }

            } else {

                // Without an image URL, the favourite topic gets a heart icon and any other topic
                // a grid icon; a blank id always takes the grid icon.
                if (StringUtils.isBlank(topic.getIdTopic()) == false && topic.getIdTopic().equals(LiveFragment.FAVOURITE_TOPIC_ID)) {
                    imageView.setImageResource(R.drawable.ic_heart_circle_outline_red_36dp);
                } else {
                    imageView.setImageResource(R.drawable.ic_table_multiple_white_36dp);
                }
            }

            itemView.setOnClickListener(v -> onItemClicked(listener, topic, v));
        }
    }

    public TopicAdapter(Activity context, ArrayList<TopicModel> topics, TopicSelectListener listener, String userKey) {
        this.context = context;
        this.topics = topics;
        this.allTopics.addAll(topics);
        this.listener = listener;
        this.userKey = userKey;

        this.selectedTopicId = PrefsStore.getTopic(context, userKey).getIdTopic();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        if (topics == null) {
            return 0;
        }

        // This will keep up to date selected topic
        this.selectedTopicId = PrefsStore.getTopic(context, userKey).getIdTopic();

        return topics.size();
    }

    /**
     * Copies into the existing list without notifying; allTopics keeps the constructor's topics.
     */
    public void setTopics(ArrayList<TopicModel> topics) {
        this.topics.clear();
        this.topics.addAll(topics);
    }

    public Filter getTopicFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<TopicModel> filteredList;

                // An empty constraint restores the full snapshot; results.count is not set, since
                // publishResults only reads values.
                if (constraint.length() == 0) {
                    filteredList = allTopics;
                } else {
                    // Lowercased once here, and filterTopics lowercases each name, so "NEW" and
                    // "new" both match "News".
                    String filterPattern = constraint.toString().toLowerCase();
                    filteredList = filterTopics(filterPattern);
                }

                FilterResults results = new FilterResults();
                results.values = filteredList;
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread per Filter's contract; clearing and refilling topics
                // keeps the same list object the adapter holds.
                topics.clear();
                topics.addAll((List<TopicModel>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    protected List<TopicModel> filterTopics(String filterPattern) {
        List<TopicModel> filteredList = new ArrayList<>();

        for (TopicModel topic : allTopics) {
            // A plain substring test with no trimming: the pattern "ew" matches "News".
            if (topic.getNameTopic().toLowerCase().contains(filterPattern)) {
                filteredList.add(topic);
            }
        }

        return filteredList;
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {

        // Keep track of bound item views
        if (visibleViews.contains(holder.itemView) == false) {
            visibleViews.add(holder.itemView);
        }

        holder.bind(topics.get(position), listener);
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_live_topic, parent, false);
        return new TopicViewHolder(view);
    }

    /**
     * Re-reads the stored topic and rebinds every row so the highlight follows a selection changed
     * elsewhere.
     */
    public void refreshSelection() {
        this.selectedTopicId = PrefsStore.getTopic(context, userKey).getIdTopic();
        notifyDataSetChanged();
    }
}
