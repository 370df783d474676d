/*
 * Drives the sport tab of HomeActivity under Robolectric against a local ApiServer and checks the
 * match list, a tap on a match, the local search and a failed load. setUp stores an activated M3U
 * URL state before any screen exists. Each test then calls openWatch first, which writes the sport
 * server address into the stored settings, builds HomeActivity and keeps the match recycler in
 * list for waitFor and firstTeam. waitFor hands a condition to Wait.until and then lays the list
 * out, so view holders exist for reading and clicking. tearDown stops the server after every test.
 */
package com.telnetia.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnetia.app.M3uPlayer.model.XtreamModel;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.Wait;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.activities.LiveActivity;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.models.data.LiveModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.dialogs.TestSettings;
import app.util.PrefsStore;
import stubs.server.ApiServer;

/** Home → watch: the matches of the stand-in, a tap on one, the local search. */
@RunWith(RobolectricTestRunner.class)
public class MatchesOfDayFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit 4 makes a new instance for each test method, so each test gets its own started server,
     * and tearDown stops it.
     */
    private final ApiServer server = ApiServer.start(0);
    private HomeActivity home;
    /**
     * Set only by openWatch; waitFor and firstTeam dereference it, so they must not run before
     * openWatch.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        // Activation, activation type and Xtream settings are stored before openWatch builds
        // HomeActivity, so the screen is created with them already in place.
        PrefsStore.setActivated(context);
        PrefsStore.saveActivatedType(context, "M3uUrl");
        PrefsStore.saveXtreamSettings(context, new XtreamModel("http://127.0.0.1:9/list.m3u", "kai", false, true));
        MyApplication.userAgent = "M3uUrl";
    }

    /** Home → watch, with the sport server at the given address. */
    private void openWatch(String sportServer) {
        // The JSON fragment sets sport_server_url; three tests pass the server's own base URL so
        // match requests reach it, and the network-error test passes an address where the load is
        // expected to fail.
        TestSettings.save(context, server.baseUrl(), "\"serverSettingsModel\":{\"sport_server_url\":\"" + sportServer + "\"}");
        // The "tab" extra "sport" selects the matches screen; the cast to MatchesOfDayFragment
        // below depends on it.
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class).putExtra("tab", "sport")).setup().get();
        // Idling the main looper lets the pending fragment transaction commit before
        // findFragmentById looks for it.
        ShadowLooper.idleMainLooper();
        MatchesOfDayFragment fragment = (MatchesOfDayFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_content);
        list = fragment.getView().findViewById(R.id.matchesRecycler);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void waitFor(BooleanSupplier done) {
        Wait.until(done);
        // Measuring at exactly 1080 x 1920 and laying out by hand binds view holders for the
        // visible rows; findViewHolderForAdapterPosition returns null for rows never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private String firstTeam(int position) {
        // Throws NullPointerException if no holder is bound at that position, for example when the
        // list was not laid out after the data arrived.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textView_1_name)).getText().toString();
    }

    @Test
    public void theStandInsMatchesAreListed() {
        openWatch(server.baseUrl());
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Red Club", firstTeam(0));
        assertEquals("Green Club", firstTeam(1));
    }

    @Test
    public void aTapOpensTheMatchChannelInLiveActivity() {
        openWatch(server.baseUrl());
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // A second wait, for live database rows of type "tv" in topic "ar_4", runs before the tap
        // so the channel checked below is already stored.
        waitFor(() -> !LiveDatabase.getInstance(context).liveDao().searchByTypeAndTopic("tv", "ar_4").isEmpty());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // getNextStartedActivity only returns the intent the tap started; LiveActivity itself is
        // not launched.
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        // The channel travels as JSON under the LIVE_MODEL extra; parsing it back gives the id to
        // compare.
        assertEquals("live_tv_sport1", LiveModel.fromJson(live.getStringExtra("LIVE_MODEL")).getIdLive());
    }

    @Test
    public void theSearchKeepsTheMatchesOfATeamOrTopic() {
        openWatch(server.baseUrl());
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        SearchView search = (SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // With submit false the query only changes the text, not a submitted search; "cup" narrows
        // the two matches to one, Green Club's.
        search.setQuery("cup", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Green Club", firstTeam(0));
        // Clearing the query must bring back both matches, not leave the filtered list.
        search.setQuery("", false);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aNetworkErrorShowsTheRetryMessageAndStopsTheSpinner() {
        openWatch("http://127.0.0.1:9/");
        // Waits for any toast at all; the next line checks that it is the retry message.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(home.getString(R.string.message_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
        // After the failure the pull-to-refresh spinner must be off, and the list stays empty.
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.refreshLayout)).isRefreshing());
    }
}
