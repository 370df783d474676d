/*
 * Renders one list that mixes live entries with web ads and native ads, each backed by its own
 * layout and holder type. getItemViewType picks the type from the item's class, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts the item and holder back to that type
 * before binding. The items list is shared by reference with the caller and changed in place by
 * removeAt and moveItem, which then send the matching notify call. When an AdManager is supplied,
 * touches on live rows are reported to it.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.anythink.nativead.api.NativeAd;
import com.bumptech.glide.Glide;
import com.telnetia.app.Ads.Web.WebAdModel;
import com.telnetia.app.Ads.Web.WebAdViewHolder;
import com.telnetia.app.R;
import com.telnetia.app.models.data.LiveModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ads.NativeAdViewHolder;
import app.log.AppLog;
import app.ads.AdManager;
import app.util.AppHelper;
import app.util.StringUtils;

public class MixedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface MixedListener {
        void onItemClick(Object object);
        void onItemLongClick(Object object);
    }

    private final AdManager adManager;
    private final Context context;

    /**
     * Layout resources for view types 0, 8 and 7 respectively.
     */
    private final    int          liveLayoutId;
    private final    int          nativeAdLayoutId;
    private final    int          webAdLayoutId;
    private final    List<Object> items;
    private final    MixedListener listener;

    /**
     * Filters by view type, so any item that is neither a WebAdModel nor a NativeAd is cast to
     * LiveModel here.
     */
    public List<LiveModel> getLiveModels() {
        List<LiveModel> items = new ArrayList<>();

        for (int i = 0; i < getItemCount(); i++) {
            if (getItemViewType(i) == 0) {
                items.add((LiveModel) this.items.get(i));
            }
        }

        return items;
    }

    public class LiveViewHolder extends RecyclerView.ViewHolder {

        private final TextView  textView;
        private final ImageView imageView;

        private static void dispatchClick(MixedListener listener, LiveModel liveModel, View view) {
            listener.onItemLongClick(liveModel);
        }

        public LiveViewHolder(View view) {
            super(view);

            textView = view.findViewById(R.id.textView);
            imageView = view.findViewById(R.id.imageView);
        }

        void bind(LiveModel model, MixedListener listener, RecyclerView.ViewHolder holder) {

            // Touch reporting is only wired when an AdManager was given, so a null manager means
            // no touch reports.
            if (adManager != null) {
                itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getActionMasked();
                        // Only ACTION_DOWN is reported, so one gesture yields a single
                        // onHolderTouched call.
                        if (action == MotionEvent.ACTION_DOWN) {
                            // User touches the screen
                            adManager.onHolderTouched(holder);
                        }
                        // Returning false leaves the event unconsumed, so the click and long-click
                        // listeners still fire.
                        return false;
                    }
                });
            }

            if (StringUtils.isBlank(model.getName()) == false) {
                textView.setText(model.getName());
            } else {
                // Clears text left over from a recycled row.
                textView.setText("");
            }

            if (StringUtils.isBlank(model.getImgUrl()) == false) {
                if (AppHelper.isActivityAlive(context)) {
                    Glide.with(context).load(model.getImgUrl()).into(imageView);
                }
            } else {
                // A blank URL shows the default image, while a URL with a finished activity leaves
                // the image as it was.
                imageView.setImageResource(R.drawable.ic_image_default);
            }

            itemView.setOnClickListener(v -> dispatchClick(listener, model, v));
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemClick(model);
                    return true;
                }
            });
        }
    }

    public MixedAdapter(Activity context,
                        List<Object> items, int liveLayoutId, int nativeAdLayoutId, int webAdLayoutId,
                        MixedListener listener, AdManager adManager) {

        this.context = context;
        this.liveLayoutId = liveLayoutId;
        this.webAdLayoutId = webAdLayoutId;
        this.nativeAdLayoutId = nativeAdLayoutId;
        this.items = items;
        this.listener = listener;
        this.adManager = adManager;
    }

    /**
     * position must be a valid index in items; the removal and the notify are done together so
     * RecyclerView's count matches getItemCount.
     */
    public void removeAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Web ads are checked first, then native ads; everything else falls to type 0, which
     * onCreateViewHolder's default branch also serves.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);

        if (item instanceof WebAdModel) {
            return 7;
        }

        if (item instanceof NativeAd) {
            return 8;
        }

        return 0;
    }

    /**
     * Shifts by adjacent swaps so the items between the two positions each move one step: moving 1
     * to 3 in [a,b,c,d] gives [a,c,b,d] and then [a,c,d,b], matching what notifyItemMoved
     * animates.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any bind failure, such as a cast that does not match the holder, is logged and the row
        // stays unbound instead of crashing.
        try {
            int viewType = getItemViewType(position);

            switch (viewType) {

                case 7:
                    WebAdModel webAdModel = (WebAdModel) items.get(position);
                    WebAdViewHolder webAdViewHolder = (WebAdViewHolder) holder;
                    webAdViewHolder.bind(webAdModel);
                    break;

                case 8:
                    NativeAd nativeAd = (NativeAd) items.get(position);
                    NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;
                    nativeAdViewHolder.bindNativeAd(nativeAd);
                    break;

                case 0:
                    LiveModel live = (LiveModel) items.get(position);
                    LiveViewHolder liveViewHolder = (LiveViewHolder) holder;
                    // The holder is passed along so the touch listener can hand this exact holder
                    // to the AdManager.
                    liveViewHolder.bind(live, listener, holder);
                    break;
            }
        } catch (Throwable t) {
            AppLog.info("lana_test: LiveRecycleAdapter: error = %s", t.getMessage());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        View viewNative;

        switch (viewType) {

            case 7:
                viewNative = LayoutInflater.from(viewGroup.getContext()).inflate(webAdLayoutId, viewGroup, false);
                return new WebAdViewHolder(context, viewNative);

            case 8:
                viewNative = LayoutInflater.from(viewGroup.getContext()).inflate(nativeAdLayoutId, viewGroup, false);
                return new NativeAdViewHolder(context, viewNative);

            default:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(liveLayoutId, viewGroup, false);
                return new LiveViewHolder(view);
        }
    }
}
