/*
 * Lists live entries as small rows with a name and an optional image, and highlights the one whose
 * id matches the selected id read from PrefsStore. Each bound item view is recorded in
 * visibleViews, so a click can clear the selected state on every recorded view and set it on the
 * clicked one without rebinding. The selected id is loaded at construction and re-read after each
 * click's listener call. setItems and refreshItem change the backing list but leave notifying
 * RecyclerView to the caller.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telnetia.app.R;
import com.telnetia.app.models.data.LiveModel;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.log.AppLog;
import app.util.AppHelper;
import app.util.PrefsStore;
import app.util.StringUtils;

public class LiveSmallAdapter extends RecyclerView.Adapter<LiveSmallAdapter.LiveSmallHolder> {

    private final Context                    context;
    private final ArrayList<LiveModel>       items;
    private final LayoutInflater             inflater;
    private final LiveSelectListener         listener;
    /**
     * Id of the highlighted entry, compared with LiveModel.getIdLive in bind.
     */
    private       String                     selectedId;
    /**
     * Item views seen by onBindViewHolder; each view is added once and none are removed here, so
     * recycled views stay in the list.
     */
    private final List<View>                 visibleViews = new ArrayList<>();

    public interface LiveSelectListener {
        void onLiveSelected(LiveModel live);
    }

    public class LiveSmallHolder extends RecyclerView.ViewHolder {

        TextView  seriesView;
        ImageView imageView;

        public LiveSmallHolder(View itemView) {
            super(itemView);

            seriesView = itemView.findViewById(R.id.series_textView);
            imageView = itemView.findViewById(R.id.imageView);
        }

        private void onItemClicked(LiveSelectListener listener, LiveModel live, View view) {
            listener.onLiveSelected(live);

            // Read after the listener returns, so the value stored at that moment becomes the
            // selection for later binds.
            selectedId = PrefsStore.getSelectedLive(context);

            for (View v: visibleViews) {
                v.setSelected(false);
            }

            itemView.setSelected(true);
        }

        void bind(LiveModel live, LiveSelectListener listener) {

            // Set on every bind so a recycled view does not keep the selected state of the entry
            // it showed before.
            itemView.setSelected(live.getIdLive().equals(selectedId));

            seriesView.setText(live.getName());

            if (StringUtils.isBlank(live.getImgUrl()) == false && AppHelper.isActivityAlive(context)) {
                Glide.with(context).load(live.getImgUrl())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageView);
            } else if (AppHelper.isActivityAlive(context)) {
                // Clearing stops a recycled view from showing the previous entry's image or
                // receiving a late-finishing load.
                Glide.with(context).clear(imageView);
            }

            itemView.setOnClickListener(v -> onItemClicked(listener, live, v));
        }
    }

    public LiveSmallAdapter(Activity context,
                            ArrayList<LiveModel> items, LiveSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        this.selectedId = PrefsStore.getSelectedLive(context);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Copies into the existing list instead of replacing it, since items is final; no notify call
     * is made here.
     */
    public void setItems(ArrayList<LiveModel> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public void onBindViewHolder(LiveSmallHolder holder, int position) {

        // Keep track of bound item views
        if (visibleViews.contains(holder.itemView) == false) {
            visibleViews.add(holder.itemView);
        }

        holder.bind(items.get(position), listener);
    }

    @Override
    public LiveSmallHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_live_small, parent, false);
        return new LiveSmallHolder(view);
    }

    public boolean refreshItem(LiveModel model) {
        boolean refreshed = false;

        if (items == null || items.size() <= 0) {
            return false;
        }

        for (int i = 0; i < items.size(); i++) {
            // Every entry with a matching id is checked, so duplicates of an id are all replaced.
            if (items.get(i).getIdLive().equals(model.getIdLive())) {
                // Only entries that differ by equals are swapped in, so refreshing with an
                // identical model returns false and the caller can skip a redraw.
                if (items.get(i).equals(model) == false) {

                    items.set(i, model);
                    AppLog.info("Lana_test: RefreshLiveSingle(Activity)");

                    refreshed = true;
                }
            }
        }

        return refreshed;
    }
}
