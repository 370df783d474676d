/*
 * Implements the video notify callback by passing each notification's payload object to a static
 * helper, without using its type code.
 */
package com.anythink.expressad.video.module.notify;

import com.anythink.expressad.video.module.listener.VideoNotifyListener;

public class DefaultNotifyListener implements VideoNotifyListener {
    protected static final String NOTIFY_TAG = "NotifyListener";

    @Override
    public void onNotify(final int type, final Object obj) {
        com.anythink.basead.exoplayer.scheduler.d_2.a(obj);
    }
}
