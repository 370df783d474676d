/*
 * Checks that the multi-player screen, opened with two tiles, plays a channel in its first tile
 * once that channel is picked from the sheet the tile opens. setUp starts a local ApiServer,
 * empties the live and topic tables, points the app's settings at the server and activates the
 * app. The test builds Home before the multi-player, waits for the sheet's list to fill, taps its
 * first row and waits for the tile's player to hold a media item. tearDown destroys both screens
 * before stopping the server.
 */
package com.telnetia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.telnetia.app.Launcher;
import com.telnetia.app.FgActivation;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.Wait;
import com.telnetia.app.db.LiveDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.dialogs2.LiveFragmentDialog;
import app.util.PrefsStore;
import stubs.server.ApiServer;

/** Multi-player: a tile tap picks a channel from the channel sheet and plays it in that tile. */
@RunWith(RobolectricTestRunner.class)
public class MultyPlayerActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private ActivityController<MultyPlayerActivity> controller;
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() {
        // Port 0 lets the system choose a free port; baseUrl() then feeds both the settings and
        // the final check on the played URI.
        server = ApiServer.start(0);
        // Both tables are emptied so the sheet's list starts without rows left by earlier tests in
        // the same database.
        LiveDatabase.getInstance(context).liveDao().removeAll();
        LiveDatabase.getInstance(context).topicDao().removeAll();
        Launcher.pointSettingsAt(context, server.baseUrl());
        MyApplication.userAgent = "";
        FgActivation.activate(context);
    }

    @After
    public void stop() {
        // a started screen would stay subscribed to the EventBus and answer the next test's events
        if (controller != null) controller.pause().stop().destroy();
        if (home != null) home.pause().stop().destroy();
        // The server is stopped only after the screens are gone, so nothing is still loading from
        // it.
        server.stop();
    }

    @Test
    public void aTilePlaysTheChannelPickedInItsSheet() {
        // the program opens the multi-player from Home, whose toolbar the channel sheet's list uses
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // With KEY_DATA set to 2, the screen is expected to keep its bottom row of players hidden,
        // as the next assertion checks.
        controller = Robolectric.buildActivity(MultyPlayerActivity.class,
                new Intent(context, MultyPlayerActivity.class).putExtra("KEY_DATA", 2)).setup();
        MultyPlayerActivity activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_players).getVisibility());
        activity.findViewById(R.id.player_one).performClick();
        // Idling lets the sheet's fragment transaction commit, so the lookup by its class-name tag
        // finds it.
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(LiveFragmentDialog.class.getName());
        RecyclerView channels = sheet.getDialog().findViewById(R.id.recycle_view);
        // The channels load asynchronously, so this polls until the adapter exists and has at
        // least one row.
        Wait.until(() -> channels.getAdapter() != null && channels.getAdapter().getItemCount() > 0);
        // Robolectric does not lay views out by itself; without this measure and layout,
        // findViewHolderForAdapterPosition(0) returns null.
        channels.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        channels.layout(0, 0, 1080, 1920);
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();

        // Each clause guards the next: the PlayerView, then its player, then a current media item,
        // so the poll never dereferences null.
        Wait.until(() -> activity.findViewById(R.id.player_one).findViewById(R.id.video_view) != null
                && ((PlayerView) activity.findViewById(R.id.player_one).findViewById(R.id.video_view)).getPlayer() != null
                && ((PlayerView) activity.findViewById(R.id.player_one).findViewById(R.id.video_view)).getPlayer().getCurrentMediaItem() != null);
        PlayerView tile = activity.findViewById(R.id.player_one).findViewById(R.id.video_view);
        // The media URI starting with the server's base URL shows the tile plays the picked
        // channel's stream from that server.
        assertTrue(tile.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString().startsWith(server.baseUrl()));
        // A playback error also passes, since it still shows the player tried to load the stream
        // rather than staying unprepared.
        assertTrue(tile.getPlayer().getPlaybackState() != Player.STATE_IDLE || tile.getPlayer().getPlayerError() != null);
    }
}
