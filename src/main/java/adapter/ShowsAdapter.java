/*
 * Renders a mixed list of show rows and three kinds of ad in a RecyclerView, choosing a view type
 * from the runtime class of each entry in the items list. getItemViewType drives
 * onCreateViewHolder, which inflates the layout resource passed in for that type. It also drives
 * onBindViewHolder, which casts the entry back and hands it to the matching holder. Show rows also
 * query the show database for the history marker, may borrow the selected show's id and image, and
 * ask the list screen for another page when the last row is bound. Clicks and long presses on show
 * rows go to the ItemClickListener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.anythink.nativead.api.NativeAd;
import com.bumptech.glide.Glide;
import com.telnetia.app.R;
import com.telnetia.app.Ads.Web.WebAdModel;
import com.telnetia.app.Ads.Web.WebAdViewHolder;
import com.telnetia.app.Ads.Yandex.YandexAdViewHolder;
import com.telnetia.app.shows.db.ShowData;
import com.telnetia.app.shows.db.ShowDatabase;

import app.ui.ShowsFragment;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.ads.NativeAdViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.log.AppLog;
import app.util.AppHelper;
import app.util.StringUtils;

public class ShowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes only need to be distinct from one another; getShows compares against the
     * literal 0, which matches SHOW.
     */
    private static final int SHOW = 0;
    private static final int WEB_AD = 7;
    private static final int NATIVE_AD = 8;
    private static final int YANDEX_AD = 5;
    /**
     * Layout resource ids supplied by the caller, one per view type, and used only in
     * onCreateViewHolder.
     */
    private final int itemLayoutRes;
    private final int webAdLayoutRes;
    private final int nativeAdLayoutRes;
    private final int yandexAdLayoutRes;
    private final ItemClickListener listener;
    /**
     * Holds the caller's list reference itself, so later changes the caller makes to that list are
     * what this adapter reads. Entries are ShowData or one of the three ad classes.
     */
    private final List<Object> items;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Once showAll sets this it stays true for this adapter, and every show row gets the history
     * icon without a database query.
     */
    private boolean showAllItems = false;
    /**
     * With a non-empty title, history lookups use the merged id. With a non-empty image URL, every
     * show row displays this show's image instead of its own.
     */
    private ShowData selectedShow;

    public ShowsAdapter(Context context, List<Object> items,
                        int itemLayoutRes,
                        int nativeAdLayoutRes,
                        int webAdLayoutRes, int yandexAdLayoutRes, ItemClickListener listener) {
        this.context = context;
        this.itemLayoutRes = itemLayoutRes;
        this.webAdLayoutRes = webAdLayoutRes;
        this.nativeAdLayoutRes = nativeAdLayoutRes;
        this.yandexAdLayoutRes = yandexAdLayoutRes;
        this.items = items;
        this.listener = listener;
        // Used only for show rows; ad holders are inflated with an inflater taken from the
        // parent's context.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps only SHOW entries in list order, so ads drop out: for example, [show A, web ad, show
     * B] gives [A, B].
     */
    public List<ShowData> getShows() {
        List<ShowData> result = new ArrayList<>();
        int itemCount = this.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (this.getItemViewType(i) == 0) {
                result.add((ShowData) this.items.get(i));
            }
        }
        return result;
    }

    public void showAll() {
        showAllItems = true;
    }

    public void setSelectedShow(ShowData selectedShow) {
        this.selectedShow = selectedShow;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView never asks for a position.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not one of the three ad classes counts as a show row, so
        // onBindViewHolder's cast to ShowData is where any other type would throw.
        Object item = this.items.get(position);

        if (item instanceof WebAdModel) {
            return WEB_AD;
        } else if (item instanceof NativeAd) {
            return NATIVE_AD;
        } else if (item instanceof com.yandex.mobile.ads.nativeads.NativeAd) {
            return YANDEX_AD;
        } else return SHOW;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Any exception raised while binding is logged and swallowed, including a bad cast or a
        // database error. The holder then keeps whatever a previous bind left in it.
        try {
            switch (getItemViewType(position)) {
                case NATIVE_AD:
                    NativeAd nativeAd = (NativeAd) this.items.get(position);
                    ((NativeAdViewHolder) viewHolder).bindNativeAd(nativeAd);
                    break;
                case WEB_AD:
                    WebAdModel webAd = (WebAdModel) this.items.get(position);
                    ((WebAdViewHolder) viewHolder).bind(webAd);
                    break;
                case YANDEX_AD:
                    com.yandex.mobile.ads.nativeads.NativeAd ad = (com.yandex.mobile.ads.nativeads.NativeAd) this.items.get(position);
                    ((YandexAdViewHolder) viewHolder).bind(ad);
                    break;
                default:
                    ShowViewHolder card = (ShowViewHolder) viewHolder;
                    ShowData photo = (ShowData) this.items.get(position);

                    // When a show is selected, the history lookup uses the id produced by
                    // merging this row with the selected show. Otherwise it uses the row's own
                    // id.
                    String guid = photo.getId();
                    if (selectedShow != null && !StringUtils.isEmpty(selectedShow.getTitle())) {
                        guid = ShowData.merge(photo, selectedShow).getId();
                    }

                    // showAllItems short-circuits the query. Otherwise the icon depends on the
                    // show dao finding the id under "his", and that query runs on whichever thread
                    // binds the row.
                    if (showAllItems || ShowDatabase.getInstance(context).showDao().exists("his", guid)) {
                        card.historyIcon.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE keeps the icon's space in the layout. The explicit reset is
                        // needed because a recycled holder may still show the icon from an earlier
                        // row.
                        card.historyIcon.setVisibility(View.INVISIBLE);
                    }

                    card.title.setText(photo.getTitle());

                    // The selected show's image takes priority over the row's own image whenever
                    // its URL is non-empty.
                    if (selectedShow != null && !StringUtils.isEmpty(selectedShow.getImageUrl())) {
                        // When the activity is not alive the load is skipped, and the recycled
                        // thumbnail keeps its previous image.
                        if (AppHelper.isActivityAlive(context)) {
                            Glide.with(context)
                                    .load(selectedShow.getImageUrl())
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .into(card.thumbnail);
                        }
                    } else {
                        if (!StringUtils.isEmpty(photo.getImageUrl())) {
                            if (AppHelper.isActivityAlive(context)) {
                                Glide.with(context)
                                        .load(photo.getImageUrl())
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .into(card.thumbnail);
                            }
                        } else {
                            // Fallback drawable for a row with no image URL and no selected-show
                            // image.
                            card.thumbnail.setImageResource(2131755011);
                        }
                    }

                    // the last item was reached, ask the list screen for the next page
                    if (position == (getItemCount() - 1)) {
                        if (ShowsFragment.getInstance() != null) {
                            ShowsFragment.getInstance().loadMore();
                        }
                    }

                    // Rebinding replaces the listeners, so a recycled holder reports the entry it
                    // now shows rather than the one it showed before.
                    card.bind(photo, listener);
                    break;
            }
        } catch (Throwable exception) {
            AppLog.info("dev_test: ShowsRecycleAdapter: error = %s", exception.getMessage());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int typeViewHolder) {
        // Receives the codes returned by getItemViewType; any unmatched code falls through to a
        // show row.
        switch (typeViewHolder) {
            case NATIVE_AD:
                View adView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(nativeAdLayoutRes, viewGroup, false);
                return new NativeAdViewHolder(context, adView);

            case WEB_AD:
                View webView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(webAdLayoutRes, viewGroup, false);
                return new WebAdViewHolder(context, webView);

            case YANDEX_AD:
                View yandexView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(yandexAdLayoutRes, viewGroup, false);
                return new YandexAdViewHolder(context, yandexView);

            default:
                View view = inflater.inflate(itemLayoutRes, viewGroup, false);
                return new ShowViewHolder(view);
        }
    }

    /**
     * Both callbacks receive the raw list entry, which for show rows is the ShowData object.
     */
    public interface ItemClickListener {
        void onItemLongPress(Object item);

        void onItemClick(Object item);
    }

    /**
     * Looks up the three child views once per inflated row so that binding does not search the
     * view tree again.
     */
    public static class ShowViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final ImageView thumbnail;
        private final ImageView historyIcon;

        ShowViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.textView);
            this.thumbnail = itemView.findViewById(R.id.imageView);
            this.historyIcon = itemView.findViewById(R.id.imageView1);
        }

        /**
         * The long-press handler returns true to consume the event, so a long press does not also
         * fire onItemClick.
         */
        void bind(Object item, final ItemClickListener listener) {
            itemView.setOnClickListener(view -> listener.onItemClick(item));
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongPress(item);
                    return true;
                }
            });
        }
    }
}
