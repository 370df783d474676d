package com.telnetia.app.Ads.Yandex;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.yandex.mobile.ads.nativeads.NativeAd;

/**
 * List row of a Yandex native ad. The Yandex ad SDK is an ad service that is not rebuilt here: its
 * stand-in NativeAd (stubs/) loads no ad and carries no assets, so there is nothing to draw.
 */
public class YandexAdViewHolder extends RecyclerView.ViewHolder {

    private final Context context;

    public YandexAdViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public void bind(NativeAd nativeAd) {
    }
}
