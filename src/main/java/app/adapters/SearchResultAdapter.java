/*
 * Fills a drop-down of search results with a title, a thumbnail and a radio or tv type icon for
 * each LiveModel. It keeps its own items list and overrides getItem and getCount, so the
 * ArrayAdapter's internal list is not used. Callers set the list with setItems, and the filter
 * does no matching but only reports the current list so the widget refreshes. getView reuses rows
 * through a ResultHolder stored in the view tag.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telnetia.app.R;
import com.telnetia.app.models.data.LiveModel;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.log.AppLog;
import app.util.AppHelper;
import app.util.StringUtils;

public class SearchResultAdapter extends ArrayAdapter<LiveModel> {

    private final Context             context;
    private final LayoutInflater      inflater;
    /**
     * Replaced wholesale by setItems; getCount treats null as empty.
     */
    private List<LiveModel>           items = new ArrayList<>();

    private static class ResultHolder {
        private TextView  titleView;
        private ImageView imageView;
        private ImageView typeImageView;
    }

    public SearchResultAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public LiveModel getItem(int i) {
        return items.get(i);
    }

    /**
     * Keeps the caller's list by reference without notifying, so the rows change once the filter
     * publishes or the caller notifies.
     */
    public void setItems(List<LiveModel> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                filterResults.values = items;
                filterResults.count = items.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // A non-empty list refreshes the rows, while an empty or missing result
                // invalidates the data so the drop-down is dropped.
                if(results != null && results.count > 0) {
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return myFilter;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ResultHolder holder;
        AppLog.info("TEST TEMP: position = %s", position);

        // Inflates and caches the child views only when no recycled view is given; otherwise the
        // cached holder from the tag is reused.
        if (view == null) {
            holder = new ResultHolder();
            // Inflated without a parent, as ArrayAdapter rows commonly are; InflateParams is
            // suppressed for this.
            view = inflater.inflate(R.layout.item_search_result, null);
            holder.titleView = view.findViewById(R.id.title_textView);
            holder.imageView = view.findViewById(R.id.imageView);
            holder.typeImageView = view.findViewById(R.id.typeImageView);
            view.setTag(holder);
        } else {
            holder = (ResultHolder) view.getTag();
        }

        // A null entry leaves the row with whatever a recycled view already showed.
        if (items.get(position) != null) {

            if (StringUtils.isBlank(items.get(position).getName()) == false) {
                holder.titleView.setText(items.get(position).getName());
            } else {
                holder.titleView.setText("");
            }

            if (StringUtils.isBlank(items.get(position).getImgUrl()) == false) {

                // The "Searching" marker removes the thumbnail entirely (GONE), while a blank URL
                // only hides it and keeps its space (INVISIBLE).
                if (items.get(position).getImgUrl().equals("Searching")) {
                    holder.imageView.setVisibility(View.GONE);
                } else {
                    if (AppHelper.isActivityAlive(context)) {
                        holder.imageView.setVisibility(View.VISIBLE);
                        Glide.with(context).load(items.get(position).getImgUrl()).transition(DrawableTransitionOptions.withCrossFade())
                                .into(holder.imageView);
                    }
                }
            } else {
                holder.imageView.setVisibility(View.INVISIBLE);
            }

            if (StringUtils.isBlank(items.get(position).getType()) == false) {

                // The type picks the icon: "radio" and "tv" each get their own drawable,
                // "Searching" or any other value removes the icon, and a blank type keeps its
                // space empty.
                if (items.get(position).getType().equals("Searching")) {
                    holder.typeImageView.setVisibility(View.GONE);
                } else {
                    holder.typeImageView.setVisibility(View.VISIBLE);

                    if (items.get(position).getType().equals("radio")) {
                        holder.typeImageView.setImageResource(R.drawable.ic_radio_black_24dp);
                    } else if (items.get(position).getType().equals("tv")) {
                        holder.typeImageView.setImageResource(R.drawable.ic_television_classic_black_24dp);
                    } else {
                        holder.typeImageView.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.typeImageView.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }
}
