/*
 * Sends favourite add and delete requests through FavouriteRequest2 to the local ApiServer and
 * watches the local live table. A favourite row appears or disappears only after the server
 * replies. Rejections reach the test as ToastMessage events on the default EventBus, which the
 * test records. Each test starts a fresh server and clears the table, so only its own requests
 * change the rows.
 */
package app.network2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import app.util.PrefsStore;

import com.telnetia.app.Launcher;
import com.telnetia.app.db.LiveDao;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.fragments.LiveFragment;
import com.telnetia.app.models.event.ToastMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ApiServer;

/** A favourite change reaches the local favourites only after the server accepted it. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteRequest2Test {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> toasts = new ArrayList<>();
    /**
     * Field initializers run in declaration order, so context is already set when the DAO is
     * fetched.
     */
    private final LiveDao dao = LiveDatabase.getInstance(context).liveDao();
    private ApiServer server;

    @Subscribe
    public void onToast(ToastMessage toast) {
        toasts.add(toast.getMessage());
    }

    @Before
    public void start() {
        server = ApiServer.start(0);
        Launcher.pointSettingsAt(context, server.baseUrl());
        dao.removeAll();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * Builds the channel JSON sent with the request, filed under the favourites topic id that the
     * checks query.
     */
    private static String live(String id) {
        return "{\"id_live\":\"" + id + "\",\"name\":\"News One\",\"type\":\"tv\",\"id_topic\":\"" + LiveFragment.FAVOURITE_TOPIC_ID + "\"}";
    }

    @Test
    public void addedAndDeletedFavouritesFollowTheServer() throws Exception {
        // The add is confirmed only when the row is found under the favourites topic.
        new FavouriteRequest2(context, null).submitFavourite("live_fav", live("live_tv_news1"), "add");
        ApiRequestsTest.await(() -> dao.isLiveInTopic("live_tv_news1", LiveFragment.FAVOURITE_TOPIC_ID));

        // A delete for the same channel must remove that row again.
        new FavouriteRequest2(context, null).submitFavourite("live_fav", live("live_tv_news1"), "delete");
        ApiRequestsTest.await(() -> !dao.isLiveInTopic("live_tv_news1", LiveFragment.FAVOURITE_TOPIC_ID));
    }

    @Test
    public void aRejectedChangeShowsTheServerMessageAndChangesNothing() throws Exception {
        // An unknown category makes the server refuse. Its message arrives as a toast, and no
        // favourite row is written.
        new FavouriteRequest2(context, null).submitFavourite("not_a_category", live("live_tv_news1"), "add");
        ApiRequestsTest.await(() -> !toasts.isEmpty());

        assertEquals("Invalid request", toasts.get(0));
        assertFalse(dao.isLiveInTopic("live_tv_news1", LiveFragment.FAVOURITE_TOPIC_ID));
    }
}
