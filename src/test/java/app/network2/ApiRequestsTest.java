/*
 * Exercises the app's request classes against the local ApiServer. Covered are settings, live
 * topics, channels by topic, search, register and login. Each test starts a fresh server, clears
 * the live table, and points the saved settings at the server. await() polls a condition while
 * idling the main looper so callbacks and database writes complete. FavouriteRequest2Test and
 * RequestEncodingTest reuse await().
 */
package app.network2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.network.LoginRequest;
import app.network.RegisterRequest;
import app.util.PrefsStore;

import com.telnetia.app.Launcher;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.models.data.settings.SettingsModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

/** The app's own request classes against the stand-in API server (settings, live lists, search, account). */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void pointSettingsAtStandIn() {
        server = ApiServer.start(0);
        // An empty live table keeps rows from earlier tests from satisfying the awaits below.
        LiveDatabase.getInstance(context).liveDao().removeAll();
        // the shipped default settings, with every server URL pointed at the stand-in
        Launcher.pointSettingsAt(context, server.baseUrl());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Checks the condition up to 500 times with 20 ms sleeps, about ten seconds, and idles the
     * main looper each round. The final assertTrue turns a timeout into a test failure instead of
     * a silent pass.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<String> names(List<LiveModel> lives) {
        List<String> names = new ArrayList<>();
        for (LiveModel live : lives) names.add(live.getName());
        return names;
    }

    @Test
    public void settingsTopicsChannelsAndSearchComeFromTheServer() throws Exception {
        new SettingsRequest(context, null).fetchSettings();
        // "Welcome" arrives only from the server, so seeing it shows the fetched settings were
        // stored.
        await(() -> "Welcome".equals(PrefsStore.getSettings(context).getModModel().getModEn()));
        // The stored live URL must still be the server base, showing the fetched settings kept it.
        assertEquals(server.baseUrl(), PrefsStore.getSettings(context).getServerSettingsModel().getLiveUrl());

        new LiveTopicsRequest(context, null).fetchLiveTopics("radio");
        await(() -> LiveDatabase.getInstance(context).topicDao().get("radio").size() == 2);

        new LiveByTopicRequest(context, null).fetchLiveByTopic("tv", "ar_4");
        // Waits for any rows first, then asserts all three names in DAO order.
        await(() -> !LiveDatabase.getInstance(context).liveDao().searchByTypeAndTopic("tv", "ar_4").isEmpty());
        assertEquals(List.of("Sport One", "Sport Two", "Sport Three"),
                names(LiveDatabase.getInstance(context).liveDao().searchByTypeAndTopic("tv", "ar_4")));

        // Both searches run at once and their replies may arrive in either order, so the checks
        // use contains rather than positions.
        List<List<String>> found = new ArrayList<>();
        new SearchLiveRequest(context, null).searchLive("radio", (result, message, search) -> found.add(names(search.getChannelItemList())));
        new SearchLiveRequest(context, "other").searchLive("nothing-like-this", (result, message, search) -> found.add(names(search.getChannelItemList())));
        await(() -> found.size() == 2);
        assertTrue(found.contains(List.of("Talk Radio")));
        // A search with no match reports an empty channel list, not a missing one.
        assertTrue(found.contains(List.of()));
    }

    @Test
    public void registerLogInAndWrongPasswordGetsTheErrorEnvelope() throws Exception {
        List<String> replies = new ArrayList<>();
        // The reply is recorded as "result|flag", where the flag says whether the returned code
        // starts with "FG".
        new RegisterRequest(context, null).register("ann", "ann@example.com", "Ann", "secret", "f", "d1", "", "28.0", "",
                (result, message, session, code) -> replies.add(result + "|" + code.startsWith("FG")));
        await(() -> replies.size() == 1);
        assertEquals("success|true", replies.get(0));

        // Logging in with the just-registered password must return a session that contains the
        // registered email.
        new LoginRequest(context, null).login("ann", "secret", "d1", "", "28.0", "", (result, message, session, code) -> replies.add(result + "|" + session.contains("ann@example.com")));
        await(() -> replies.size() == 2);
        assertEquals("success|true", replies.get(1));

        // A wrong password still reaches the callback, with result "error" and the server's
        // message text.
        new LoginRequest(context, "again").login("ann", "wrong", "d1", "", "28.0", "", (result, message, session, code) -> replies.add(result + "|" + message));
        await(() -> replies.size() == 3);
        assertEquals("error|Wrong password", replies.get(2));
    }
}
