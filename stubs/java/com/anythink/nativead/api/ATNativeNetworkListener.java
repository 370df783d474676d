// Stand-in for the AnyThink (TopOn) ad SDK, which cannot be had here: it loads no ad.
package com.anythink.nativead.api;

import com.anythink.core.api.AdError;

public interface ATNativeNetworkListener {
    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError error);
}
