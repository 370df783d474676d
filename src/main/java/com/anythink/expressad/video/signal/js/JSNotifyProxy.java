/*
 * Implements the JS notify callbacks with empty bodies except two: a JS event is passed to a
 * static helper, and a view state change calls toString on the state.
 */
package com.anythink.expressad.video.signal.js;

import com.anythink.expressad.video.module.AnythinkVideoView;
import com.anythink.expressad.video.signal.JSNotifyCallback;

public class JSNotifyProxy implements JSNotifyCallback {
    protected static final String PROXY_TAG = "DefaultJSNotifyProxy";

    @Override
    public void onJsEvent(Object event) {
        com.anythink.basead.exoplayer.scheduler.d_2.a(event);
    }

    @Override
    public void onProgress(int len) {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onStatusMessage(int status, String msg) {
    }

    @Override
    public void onViewStateChanged(AnythinkVideoView.VideoViewState state) {
        // The string is discarded, and a null state would throw a NullPointerException here.
        state.toString();
    }

    @Override
    public void onRectChanged(int x2, int y2, int width, int height) {
    }
}
