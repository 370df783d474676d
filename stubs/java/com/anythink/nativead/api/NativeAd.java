// Stand-in for the AnyThink (TopOn) ad SDK, which cannot be had here: it loads no ad.
package com.anythink.nativead.api;

import android.view.View;

import com.anythink.core.api.IATThirdPartyMaterial;

/** A loaded native ad; the stand-in never produces one. */
public class NativeAd {
    private ATNativeEventListener eventListener;

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    public IATThirdPartyMaterial getAdMaterial() {
        return null;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public void renderAdContainer(ATNativeAdView adView, View selfRenderView) {
    }

    public void prepare(ATNativeAdView adView, ATNativePrepareInfo info) {
    }
}
