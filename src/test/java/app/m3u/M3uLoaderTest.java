/*
 * Downloads a playlist from the local ApiServer through M3uLoader and checks the rows written to
 * LiveDatabase. The test registers itself on the default EventBus and records each M3uDownloaded
 * event. load() then waits until one arrives. The first event's isSuccess tells whether the
 * account was accepted. The topic and live tables under type "M3U_MODEL" hold the result.
 */
package app.m3u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telnetia.app.M3uPlayer.model.event.M3uDownloaded;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.models.data.TopicModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ApiServer;

/** An Xtream/M3U playlist from the stand-in, downloaded and rebuilt into the channel and topic tables. */
@RunWith(RobolectricTestRunner.class)
public class M3uLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the EventBus subscriber and read by the polling loop in load().
     */
    private final List<M3uDownloaded> events = new ArrayList<>();
    private ApiServer server;

    @Subscribe
    public void onEvent(M3uDownloaded event) {
        events.add(event);
    }

    @Before
    public void start() {
        server = ApiServer.start(0);
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        // Unregistering before the server stops keeps late events from this test out of the next
        // test's list.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * Clears old events, then requests androidApi.php in live mode with the playlist URL and the
     * credentials. It polls up to 500 times at 20 ms, about ten seconds, until an event arrives.
     */
    private void load(String user, String password) throws InterruptedException {
        events.clear();
        new M3uLoader(context, null).fetchPlaylist(server.baseUrl() + "android/androidApi.php?url=" + server.baseUrl() + "&mode=live&username=" + user + "&password=" + password);
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void playlistOfAKnownAccountBecomesChannelsWithTheirGroupsAsTopics() throws Exception {
        server.addXtreamUser("viewer", "pw1");
        load("viewer", "pw1");

        // get(0) throws if no event came within the wait, which fails the test.
        assertTrue(events.get(0).isSuccess());
        List<String> topics = new ArrayList<>();
        // Topics are collected in DAO order; "All" must come first, ahead of the playlist's groups
        // such as "News".
        for (TopicModel topic : LiveDatabase.getInstance(context).topicDao().get("M3U_MODEL")) topics.add(topic.getIdTopic());
        assertEquals("All", topics.get(0));
        assertTrue(topics.contains("News"));
        List<LiveModel> news = LiveDatabase.getInstance(context).liveDao().searchByTypeAndTopic("M3U_MODEL", "News");
        assertEquals("News One", news.get(0).getName());
        assertEquals("News One", news.get(0).getIdLive()); // a playlist entry's name is its key
        // Playlist channels carry the agent "advanced".
        assertEquals("advanced", news.get(0).getAgent());
        // The test checks with contains rather than equals, so the stored URL only has to include
        // the stream path on this server.
        assertTrue(news.get(0).getUrl().contains(server.baseUrl() + "live/news1.m3u8"));
    }

    @Test
    public void wrongPasswordLoadsNothing() throws Exception {
        server.addXtreamUser("viewer", "pw1");
        // Clears the live table so rows from an earlier load cannot satisfy the empty check below.
        LiveDatabase.getInstance(context).liveDao().removeAll();
        load("viewer", "nope");

        assertFalse(events.get(0).isSuccess());
        assertTrue(LiveDatabase.getInstance(context).liveDao().searchByName("News").isEmpty());
    }
}
