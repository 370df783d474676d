// Stand-in for the AnyThink (TopOn) ad SDK, which cannot be had here: it loads no ad.
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.anythink.core.api.AdError;

import java.util.Map;

public class ATBannerView extends FrameLayout {
    private String placementId;
    private ATBannerListener listener;
    private Map<String, Object> localExtra;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    /** There is no ad network here: every load fails. */
    public void loadAd() {
        if (listener != null) listener.onBannerFailed(new AdError("no ad: stand-in SDK"));
    }
}
