/*
 * Shows a searchable list of matches with web and native ads mixed in, all held in one
 * List<Object> kept by reference from the caller. getItemViewType sorts each element by class into
 * view type 7 for WebAdModel, 8 for NativeAd and 0 for anything else. onCreateViewHolder inflates
 * the matching layout and holder, and onBindViewHolder fills match rows field by field while
 * passing ads to their own holders. A Filter from createFilter refills that list in place from a
 * source list, and match rows send taps and long presses to MatchClickListener.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.anythink.nativead.api.NativeAd;
import com.bumptech.glide.Glide;
import com.telnetia.app.Ads.Web.WebAdModel;
import com.telnetia.app.Ads.Web.WebAdViewHolder;
import com.telnetia.app.R;
import com.telnetia.app.models.data.MatchModel;
import app.ads.NativeAdViewHolder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.log.AppLog;
import app.util.AppHelper;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Object> items;
    private final MatchClickListener listener;
    private final Context context;
    private final int matchLayout;
    private final int webAdLayout;
    private final int nativeAdLayout;
    private final LayoutInflater inflater;

    public interface MatchClickListener {
        void onItemClick(Object model);

        void onItemLongClick(Object model);
    }

    /**
     * Filter runs performFiltering off the UI thread and publishResults on it. An empty constraint
     * takes the source list unchanged, ads included. Any other text keeps only the MatchModel
     * items that match.
     */
    public Filter createFilter(List<Object> items) {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Object> filteredList = new ArrayList<>();
                if (constraint.length() == 0) {
                    filteredList = items;
                } else {
                    filteredList = filterMatches(items, constraint.toString().toLowerCase());
                }
                // A null source list becomes an empty result, so publishResults only clears the
                // adapter.
                if (filteredList == null) filteredList = new ArrayList<>();
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The adapter's own list is cleared and refilled rather than replaced, because the
                // field is final and is the caller's list.
                MatchAdapter.this.items.clear();
                if (results != null && results.values != null) {
                    MatchAdapter.this.items.addAll((List<Object>) results.values);
                }
                MatchAdapter.this.notifyDataSetChanged();
            }
        };
    }

    /**
     * Keeps MatchModel items whose first team, second team or topic contains the query. Each field
     * is lowercased to compare with the already lowercased query, so the query real keeps a match
     * whose first team is Real Madrid. Items of any other class are dropped.
     */
    protected List<Object> filterMatches(List<Object> items, String query) {
        List<Object> filteredItems = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof MatchModel) {
                if (((MatchModel) item).getFirstTeam().toLowerCase().contains(query) ||
                        ((MatchModel) item).getSecondtTeam().toLowerCase().contains(query) ||
                        ((MatchModel) item).getTopic().toLowerCase().contains(query)) {
                    filteredItems.add(item);
                }
            }
        }
        return filteredItems;
    }

    /**
     * Layout ids are taken in the order match, native ad, web ad.
     */
    public MatchAdapter(Activity context, List<Object> items, int matchLayout, int nativeAdLayout, int webAdLayout, MatchClickListener listener) {
        this.context = context;
        this.matchLayout = matchLayout;
        this.webAdLayout = webAdLayout;
        this.nativeAdLayout = nativeAdLayout;
        this.items = items;
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 7: web ad, 8: native ad, 0: match
        if (items.get(position) instanceof WebAdModel) {
            return 7;
        }
        // Anything that is neither ad class falls through to type 0, and onBindViewHolder casts it
        // as a match row.
        if (items.get(position) instanceof NativeAd) {
            return 8;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any Throwable during binding is logged and swallowed, such as a ClassCastException when
        // the holder or item does not fit its type. The row then keeps whatever it showed before.
        try {
            switch (getItemViewType(position)) {
                case 7:
                    WebAdModel webAd = (WebAdModel) items.get(position);
                    ((WebAdViewHolder) holder).bind(webAd);
                    break;
                case 8:
                    NativeAd nativeAd = (NativeAd) items.get(position);
                    ((NativeAdViewHolder) holder).bindNativeAd(nativeAd);
                    break;
                default:
                    MatchViewHolder vHolder = (MatchViewHolder) holder;
                    MatchModel itemModel = (MatchModel) items.get(position);
                    // Text fields are reset to empty rather than skipped, so a recycled row does
                    // not keep the previous match's names or topic.
                    if (!StringUtils.isBlank(itemModel.getFirstTeam())) {
                        vHolder.teamOneName.setText(itemModel.getFirstTeam());
                    } else {
                        vHolder.teamOneName.setText("");
                    }
                    if (!StringUtils.isBlank(itemModel.getSecondtTeam())) {
                        vHolder.teamTwoName.setText(itemModel.getSecondtTeam());
                    } else {
                        vHolder.teamTwoName.setText("");
                    }
                    // A blank score or date hides its view with GONE, which collapses its space
                    // instead of leaving empty text.
                    if (!StringUtils.isBlank(itemModel.getFirstTeamScore())) {
                        vHolder.teamOneResult.setVisibility(View.VISIBLE);
                        vHolder.teamOneResult.setText(itemModel.getFirstTeamScore());
                    } else {
                        vHolder.teamOneResult.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isBlank(itemModel.getSecondtTeamScore())) {
                        vHolder.teamTwoResult.setVisibility(View.VISIBLE);
                        vHolder.teamTwoResult.setText(itemModel.getSecondtTeamScore());
                    } else {
                        vHolder.teamTwoResult.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isBlank(itemModel.getDate())) {
                        vHolder.dateText.setVisibility(View.VISIBLE);
                        vHolder.dateText.setText(itemModel.getDate());
                        // The date also serves as a live marker. Text containing either the Arabic
                        // phrase or Playing now is tinted colorAccent, and anything else gets
                        // Primary_text_white. The colour is set in both cases so recycling cannot
                        // carry it over.
                        if (itemModel.getDate().contains("جارية حاليا") || itemModel.getDate().contains("Playing now")) {
                            vHolder.dateText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                        } else {
                            vHolder.dateText.setTextColor(ContextCompat.getColor(context, R.color.Primary_text_white));
                        }
                    } else {
                        vHolder.dateText.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isBlank(itemModel.getTopic())) {
                        vHolder.topicText.setText(itemModel.getTopic());
                    } else {
                        vHolder.topicText.setText("");
                    }
                    // Each team image is loaded when present, or cleared from its view when blank,
                    // so a recycled row loses the earlier logo. Both steps are skipped when
                    // AppHelper.isActivityAlive reports the context as not usable.
                    if (!StringUtils.isBlank(itemModel.getFirstTeamImage()) && AppHelper.isActivityAlive(context)) {
                        Glide.with(context).load(itemModel.getFirstTeamImage()).transition(DrawableTransitionOptions.withCrossFade()).into(vHolder.teamOneImage);
                    } else if (AppHelper.isActivityAlive(context)) {
                        Glide.with(context).clear(vHolder.teamOneImage);
                    }
                    if (!StringUtils.isBlank(itemModel.getSecondtTeamImage()) && AppHelper.isActivityAlive(context)) {
                        Glide.with(context).load(itemModel.getSecondtTeamImage()).transition(DrawableTransitionOptions.withCrossFade()).into(vHolder.teamTwoImage);
                    } else if (AppHelper.isActivityAlive(context)) {
                        Glide.with(context).clear(vHolder.teamTwoImage);
                    }
                    vHolder.bind(itemModel, listener);
                    break;
            }
        } catch (Throwable e) {
            AppLog.info("mira_test: MatchesRecycleAdapter: error = %s", e.getMessage());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Ad holders are inflated with the parent's context and receive the adapter's context.
        // Match rows use the inflater taken from the constructor's activity.
        switch (viewType) {
            case 7:
                View webAdView = LayoutInflater.from(parent.getContext()).inflate(webAdLayout, parent, false);
                return new WebAdViewHolder(context, webAdView);
            case 8:
                View nativeAdView = LayoutInflater.from(parent.getContext()).inflate(nativeAdLayout, parent, false);
                return new NativeAdViewHolder(context, nativeAdView);
            default:
                View itemView = inflater.inflate(matchLayout, parent, false);
                return new MatchViewHolder(itemView);
        }
    }

    /**
     * The class is static, so it holds no reference to the adapter and only caches the eight views
     * of a match row.
     */
    public static class MatchViewHolder extends RecyclerView.ViewHolder {
        TextView teamOneName;
        TextView teamTwoName;
        TextView teamOneResult;
        TextView teamTwoResult;
        TextView dateText;
        TextView topicText;
        ImageView teamOneImage;
        ImageView teamTwoImage;

        MatchViewHolder(View itemView) {
            super(itemView);
            teamOneName = itemView.findViewById(R.id.textView_1_name);
            teamTwoName = itemView.findViewById(R.id.textView_2_name);
            teamOneResult = itemView.findViewById(R.id.textView_1_result);
            teamTwoResult = itemView.findViewById(R.id.textView_2_result);
            dateText = itemView.findViewById(R.id.textView_date);
            topicText = itemView.findViewById(R.id.textView_topic);
            teamOneImage = itemView.findViewById(R.id.imageView_1);
            teamTwoImage = itemView.findViewById(R.id.imageView_2);
        }

        /**
         * Both listeners are replaced on each bind, so they report the item currently shown.
         */
        void bind(final Object item, final MatchClickListener listener) {
            itemView.setOnClickListener(view -> {
                listener.onItemClick(item);
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(item);
                    // Returning true consumes the long press, so the normal click does not also
                    // fire.
                    return true;
                }
            });
        }
    }
}
