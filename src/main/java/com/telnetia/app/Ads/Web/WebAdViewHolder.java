/*
 * Shows a WebAdModel in a list row in one of two modes: for target "browser" it hides the row's
 * icon and title and asks WebAdsHelper.addNativeAdToView to load the ad url into a WebView placed
 * in the row's R.id.web_na_view frame; otherwise it shows the title and the Glide-loaded image and
 * opens the url on tap.
 */
package com.telnetia.app.Ads.Web;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telnetia.app.R;

import app.util.AppHelper;
import app.util.NavigationHelper;
import app.util.StringUtils;

public class WebAdViewHolder extends RecyclerView.ViewHolder {
    private final ImageView iconView;

    private final TextView titleView;

    private final View view;

    private final Context context;

    /**
     * Set on the first browser bind and never reset, so later browser binds of this holder, even
     * for another model, start no new WebView load.
     */
    private boolean webShown = false;

    public WebAdViewHolder(Context context, View itemView) {
        super(itemView);

        view = itemView;

        iconView = (ImageView) itemView.findViewById(R.id.na_icon);
        titleView = (TextView) itemView.findViewById(R.id.na_title);

        this.context = context;
    }

    private void openAd(WebAdModel listItemModel, View view) {
        if(!StringUtils.isBlank(listItemModel.getUrl())) {
            NavigationHelper.openUrl(context, listItemModel.getUrl());
        }
    }

    public void bind(WebAdModel listItemModel) {
        if(listItemModel == null) {
            return;
        }

        if(listItemModel.getTarget() != null && listItemModel.getTarget().equals("browser")) {
            titleView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            // Drops a listener that an earlier non-browser bind of this recycled holder may have
            // set.
            itemView.setOnClickListener(null);
            if(!webShown) {
                webShown = true;
                WebAdsHelper.addNativeAdToView(context, null, R.id.web_na_view, listItemModel, view);
            }

        } else {
            titleView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            // A blank title leaves whatever text the row already had.
            if (!StringUtils.isBlank(listItemModel.getTitle())) {
                titleView.setText(listItemModel.getTitle());
            }

            // Skips the image load when AppHelper reports that the context's activity is no longer
            // alive.
            if (!StringUtils.isBlank(listItemModel.getImage()) && AppHelper.isActivityAlive(context)) {
                Glide.with(this.context).load(listItemModel.getImage()).into(iconView);
            }

            itemView.setOnClickListener(view -> openAd(listItemModel, view));
        }
    }
}
