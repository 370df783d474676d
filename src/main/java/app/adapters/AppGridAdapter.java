/*
 * Shows a grid of apps in a RecyclerView, with one item_grid cell per AppModel, and reports a
 * tapped cell's model to an AppClickListener. The list given to the constructor is held by
 * reference, so each bind shows whatever that list contains at the time. onCreateViewHolder
 * inflates the cell, and onBindViewHolder passes the model at that position to AppViewHolder.bind.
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
import com.telnetia.app.models.data.AppModel;

import java.util.ArrayList;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.util.AppHelper;
import app.util.StringUtils;

public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.AppViewHolder> {
    private final LayoutInflater inflater;
    private final AppClickListener listener;
    private final ArrayList<AppModel> apps;
    private final Context context;

    public AppGridAdapter(Activity context, ArrayList<AppModel> apps, AppClickListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        holder.bind(apps.get(position), listener);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_grid, parent, false);
        return new AppViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing.
        return apps == null ? 0 : apps.size();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        public AppViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textView);
            icon = itemView.findViewById(R.id.imageView);
        }

        private void dispatchClick(AppClickListener listener, AppModel item, View view) {
            listener.onAppClick(item);
        }

        void bind(final AppModel app, final AppClickListener listener) {
            title.setText(app.getTitle());
            // A blank image value hides the icon with GONE, so the title fills the cell alone.
            // Otherwise the icon is shown and Glide loads the image with a cross-fade, but only
            // while AppHelper.isActivityAlive reports the context as usable.
            if (!StringUtils.isBlank(app.getImage())) {
                icon.setVisibility(View.VISIBLE);
                if (AppHelper.isActivityAlive(context)) {
                    Glide.with(context).load(app.getImage()).transition(DrawableTransitionOptions.withCrossFade()).into(icon);
                }
            } else {
                icon.setVisibility(View.GONE);
            }
            // The listener is set again on every bind, so a recycled cell reports the model it
            // currently shows.
            itemView.setOnClickListener(view -> dispatchClick(listener, app, view));
        }
    }

    public interface AppClickListener {
        void onAppClick(AppModel model);
    }
}
