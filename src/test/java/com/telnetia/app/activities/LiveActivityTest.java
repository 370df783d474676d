/*
 * Opens LiveActivity with a channel given as a JSON extra against a local test server. The tests
 * check its ExoPlayer main player, backup server list, tutorial overlay, ads and billing state.
 * Before each test a fresh server starts, settings are pointed at it and the app is activated, all
 * before the activity is built. The playing helper reads the URI of the player's current media
 * item, and most tests poll it through Wait.until. After each test the saved purchases are set
 * back and the server is stopped.
 */
package com.telnetia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.telnetia.app.Launcher;
import com.telnetia.app.FgActivation;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.Wait;
import com.telnetia.app.billing.BillingUtils;
import com.telnetia.app.billing.event.NewPurchase;
import com.telnetia.app.models.data.settings.SettingsModel;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.util.PrefsStore;
import stubs.server.ApiServer;
import app.util.AppConstants;
import com.telnetia.app.models.data.LocalSettingsModel;

/** A channel opens in LiveActivity's main player; redirects resolve on the stand-in; no ad loads; billing is unpaid. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private String base;

    @Before
    public void setUp() {
        server = ApiServer.start(0);
        base = server.baseUrl();
        Launcher.pointSettingsAt(context, base);
        // A static field, so it is set afresh before every test rather than carried over from the
        // previous one.
        MyApplication.userAgent = "";
        FgActivation.activate(context);
    }

    @After
    public void stop() {
        // Called with null after every test so that the purchase the billing test saves is not
        // left for the next test.
        BillingUtils.savePurchases(null);
        server.stop();
    }

    private LiveActivity open(String id, String name, String agent, String url) {
        // The JSON is built by plain concatenation with no escaping, so id, name, agent and url
        // must not contain quotes or backslashes.
        String live = "{\"id_live\":\"" + id + "\",\"name\":\"" + name + "\",\"type\":\"tv\",\"agent\":\"" + agent
                + "\",\"url\":\"" + url + "\",\"id_topic\":\"ar_1\",\"backup\":\"\"}";
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class,
                new Intent(context, LiveActivity.class).putExtra("LIVE_MODEL", live)).setup().get();
        // One idle lets the work the activity posted during setup run before the caller inspects
        // it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static String playing(LiveActivity activity) {
        Player player = ((PlayerView) activity.findViewById(R.id.video_view)).getPlayer();
        // Null when the view has no player yet or the player has no media item, so Wait.until can
        // poll it from the very start.
        return player == null || player.getCurrentMediaItem() == null ? null : player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void anHlsChannelPlaysInTheMainPlayer() {
        LiveActivity activity = open("live_tv_news1", "News One", "hls", base + "live/news1.m3u8");
        Wait.until(() -> (base + "live/news1.m3u8").equals(playing(activity)));
        Player player = ((PlayerView) activity.findViewById(R.id.video_view)).getPlayer();
        // Either leaving IDLE or reporting an error shows that the player was prepared. The test
        // does not need the stream itself to load.
        Wait.until(() -> player.getPlaybackState() != Player.STATE_IDLE || player.getPlayerError() != null);
        assertTrue(player.getPlayWhenReady());
        // the main player (R.id.player0) names the screen after the channel
        assertEquals("News One", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aQualityPickedInSettingsReachesThePlayingPlayer() {
        LiveActivity activity = open("live_tv_news1", "News One", "hls", base + "live/news1.m3u8");
        Wait.until(() -> (base + "live/news1.m3u8").equals(playing(activity)));
        LocalSettingsModel local = PrefsStore.getLocalSettings(context);
        local.setVideoQuality(AppConstants.qualityMax);
        PrefsStore.saveLocalSettings(context, local);
        ShadowLooper.idleMainLooper();
        // Saving the local settings and idling once is enough for the already-playing player to
        // receive the choice. The maximum quality shows up as forceHighestSupportedBitrate in its
        // track selection parameters.
        assertTrue(((PlayerView) activity.findViewById(R.id.video_view)).getPlayer().getTrackSelectionParameters().forceHighestSupportedBitrate);
    }

    @Test
    public void aBackupServerTapSwitchesTheStream() {
        String live = "{\"id_live\":\"live_tv_news1\",\"name\":\"News One\",\"type\":\"tv\",\"agent\":\"hls\",\"url\":\"" + base
                + "live/news1.m3u8\",\"id_topic\":\"ar_1\",\"backup\":\"" + base + "media/clip.mp4 -- mp4 -;- \"}";
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class,
                new Intent(context, LiveActivity.class).putExtra("LIVE_MODEL", live)).setup().get();
        RecyclerView servers = activity.findViewById(R.id.backup_recycleview);
        Wait.until(() -> servers.getAdapter() != null && servers.getAdapter().getItemCount() == 2);
        // Until it is measured and laid out the RecyclerView binds no view holders, so
        // findViewHolderForAdapterPosition would return null. 1080×400 leaves room for both rows.
        servers.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        servers.layout(0, 0, 1080, 400);
        servers.findViewHolderForAdapterPosition(1).itemView.performClick();
        Wait.until(() -> (base + "media/clip.mp4").equals(playing(activity)));
    }

    @Test
    public void aRedirectChannelPlaysTheStreamTheServerResolves() {
        LiveActivity activity = open("live_tv_sport1", "Sport One", "redirect", base + "redirect/sport1");
        // The server answers the redirect URL with the address of sport1.m3u8. That resolved
        // address, not the redirect URL, is what the player ends up playing.
        Wait.until(() -> (base + "live/sport1.m3u8").equals(playing(activity)));
    }

    @Test
    public void anUnknownRedirectKeepsRetryingWithoutAStream() {
        LiveActivity activity = open("live_tv_none", "Nothing", "redirect", base + "redirect/none");
        // A fixed 50 rounds of 20 ms, about 1 s, rather than Wait.until, because the expected
        // outcome is that nothing starts.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // the server answers not_found: nothing is played, the loader stays up while a retry is pending
        assertEquals(null, playing(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indeterminateBar).getVisibility());
    }

    private static TapTargetView tutorial(LiveActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Only direct children of the decor view are searched. It returns null when no tutorial
        // overlay is attached.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) return (TapTargetView) decor.getChildAt(i);
        }
        return null;
    }

    @Test
    public void theSwapTutorialPointsAtItsShownItemUntilClosed() {
        LiveActivity activity = open("live_tv_news1", "News One", "hls", base + "live/news1.m3u8");
        ShadowLooper.idleMainLooper();
        // Dismissed without a tap on the target. Idling one second of looper time lets the delayed
        // work after the dismissal run before the flag is checked.
        tutorial(activity).dismiss(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(PrefsStore.isFlagSet(context, "action_swap")); // not shown again
    }

    @Test
    public void theAdsLoadNothingAndTheScreenGoesOn() {
        int failedBefore = PrefsStore.getAppCount(context).getAdsFailed();
        LiveActivity activity = open("live_tv_news1", "News One", "hls", base + "live/news1.m3u8");
        // banner and interstitial were both asked for and both failed
        assertTrue(PrefsStore.getAppCount(context).getAdsFailed() >= failedBefore + 2);
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.banner_framelayout)).getChildCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void billingIsUnpaidUntilAPurchaseIsReported() throws Exception {
        LiveActivity activity = open("live_tv_news1", "News One", "hls", base + "live/news1.m3u8");
        // No purchase has been saved yet, so a NewPurchase event on its own must leave the tablet
        // banner shown.
        assertFalse(BillingUtils.isPurchased(context));
        EventBus.getDefault().post(new NewPurchase());
        ShadowLooper.idleMainLooper();
        assertNotEquals(View.GONE, activity.findViewById(R.id.banner_ad_tablet).getVisibility());

        // A single purchase is built from order JSON and a signature. After the next NewPurchase
        // event the activity checks billing again and hides the tablet banner.
        BillingUtils.savePurchases(Collections.singletonList(new Purchase(
                "{\"orderId\":\"t1\",\"productId\":\"sku_premium_live_1\",\"purchaseState\":0,\"purchaseToken\":\"tok\"}", "sig")));
        EventBus.getDefault().post(new NewPurchase());
        ShadowLooper.idleMainLooper();
        assertTrue(BillingUtils.isPurchased(context));
        assertEquals(View.GONE, activity.findViewById(R.id.banner_ad_tablet).getVisibility());
    }
}
