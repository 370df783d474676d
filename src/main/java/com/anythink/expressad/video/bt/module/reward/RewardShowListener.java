/*
 * Implements the reward playback callbacks as empty methods, except that a reward state change
 * hands its config to a static helper; the public flags are never touched here.
 */
package com.anythink.expressad.video.bt.module.reward;

import com.anythink.expressad.foundation.entity.AdCampaign;
import com.anythink.expressad.videocommon.config.CampaignConfig;

public class RewardShowListener implements RewardPlayListener {
    private static final String TAG = "ShowRewardListener";
    /**
     * Both flags start false and change only if outside code sets them.
     */
    public boolean rewarded = false;
    public boolean closed = false;

    @Override
    public void onCampaignLoaded(final AdCampaign campaign) {
    }

    @Override
    public void onPlayStart() {
    }

    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
    }

    @Override
    public void onPlayComplete() {
    }

    @Override
    public void onPlayClose() {
    }

    @Override
    public void onRewardError(final String error) {
    }

    @Override
    public void onRewardStateChanged(final boolean rewarded, final CampaignConfig cfg) {
        com.anythink.basead.exoplayer.scheduler.d_2.a(cfg);
    }
}
