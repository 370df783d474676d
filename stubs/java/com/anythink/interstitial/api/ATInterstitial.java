// Stand-in for the AnyThink (TopOn) ad SDK, which cannot be had here: it loads no ad.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATShowConfig;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    /** There is no ad network here: every load fails. */
    public void load() {
        if (listener != null) listener.onInterstitialAdLoadFail(new AdError("no ad: stand-in SDK"));
    }

    public boolean isAdReady() {
        return false;
    }

    public void show(Activity activity, ATShowConfig config) {
    }
}
