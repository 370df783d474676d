/*
 * Implements the web view bridge with empty methods except three: install and orientation pass
 * their argument to a static helper, and getDefaultJson returns an empty JSON object.
 */
package com.anythink.expressad.video.signal.js;

import android.content.res.Configuration;

import com.anythink.expressad.foundation.entity.AdCampaign;
import com.anythink.expressad.video.signal.WebViewBridge;

public class JSBridgeAdapter implements WebViewBridge {
    protected static final String JS_TAG = "js";

    @Override
    public void install(AdCampaign campaign) {
        com.anythink.basead.exoplayer.scheduler.d_2.a(campaign);
    }

    @Override
    public void toggleCloseBtn(int status) {
    }

    @Override
    public void webviewshow() {
    }

    @Override
    public void dispatchEvent(String event) {
    }

    @Override
    public void evaluateScript(String str) {
    }

    @Override
    public void handlerPlayableException(String data) {
    }

    @Override
    public void readyStatus(int status) {
    }

    @Override
    public void orientation(Configuration configuration) {
        com.anythink.basead.exoplayer.scheduler.d_2.a(configuration);
    }

    @Override
    public void notifyCloseBtn(int status) {
    }

    @Override
    public String getDefaultJson() {
        // Returns an empty JSON object literal rather than null, so a caller always gets parseable
        // text with no keys.
        return "{}";
    }
}
