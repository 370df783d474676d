/*
 * Feeds RemoteMessage data maps straight into a created MyFcmListenerService and checks the
 * effects: stored settings, posted notifications and where their tap leads, database rows for
 * channels, chat messages and favourites, and messages that are dropped. setUp activates the app
 * as FG with id "7" before creating the service. receive builds each message from a default map
 * that matches this activation, with extra key/value pairs overriding it; tapped reads the intent
 * of the first posted notification, and homeAfterTap replays it through StartActivity into
 * HomeActivity. Every activity goes through open, which records its controller so closeScreens can
 * destroy it after the test.
 */
package com.telnetia.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.activities.LiveActivity;
import com.telnetia.app.activities.StartActivity;
import com.telnetia.app.chat.model.MessageModel;
import com.telnetia.app.chat.model.MyInfoModel;
import com.telnetia.app.chat.model.UserModel;
import com.telnetia.app.db.LiveData;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.fragments.LiveFragment;
import com.telnetia.app.fragments.MatchesOfDayFragment;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.models.data.FGModel;
import com.telnetia.app.shows.db.ShowDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chat.prefs.ChatDatabaseHelper;
import app.chat.ui.ChatFriendsFragment;
import app.chat.prefs.PrefManager;
import app.util.PrefsStore;

/** Push messages handed to the real service, as the host (FCM) would hand them. */
@RunWith(RobolectricTestRunner.class)
public class MyFcmListenerServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built in setUp with buildService().create(), so onCreate has run before any message arrives.
     */
    private MyFcmListenerService service;
    /**
     * Filled by open, emptied by nothing; a new test instance starts with a new list.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        PrefsStore.setActivated(context);
        PrefsStore.saveActivatedType(context, "FG");
        PrefsStore.saveFgSettings(context, new FGModel("7"));
        MyApplication.userAgent = "FG";
        service = Robolectric.buildService(MyFcmListenerService.class).create().get();
    }

    /** Screens left started would stay subscribed to the EventBus and answer the next test's events. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    private void receive(String destinations, String type, String... pairs) {
        // The defaults match setUp: activation "FG" and an fgs list "_3_7_" holding id 7 between
        // underscores, while a list such as "_8_" does not; Map.of is immutable, so it is copied
        // into a HashMap before the pairs are written.
        Map<String, String> data = new HashMap<>(Map.of("type", type, "destinations", destinations,
                "activations", "FG", "fgs", "_3_7_", "topics", "all", "message", "", "message_en", ""));
        // Pairs are read as key then value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        // The sender string only fills the builder's required address; the service is called
        // directly, as FCM would call it.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
    }

    private List<Notification> notifications() {
        // Lists every notification the shadow NotificationManager has recorded so far.
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private Intent tapped() {
        // Unwraps the PendingIntent of the first notification; throws IndexOutOfBoundsException if
        // nothing was posted.
        return shadowOf(notifications().get(0).contentIntent).getSavedIntent();
    }

    /** The notification tapped: StartActivity forwards its extras to the Home screen it opens. */
    private HomeActivity homeAfterTap() {
        // With the first launch marked done, StartActivity is expected to forward to Home, which
        // the assertion below checks.
        PrefsStore.setFirstLaunchDone(context);
        StartActivity start = open(Robolectric.buildActivity(StartActivity.class, tapped())).get();
        ShadowLooper.idleMainLooper();
        // The started intent is only recorded, so HomeActivity is built from it here by hand.
        Intent home = shadowOf(start).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity activity = open(Robolectric.buildActivity(HomeActivity.class, home)).get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private <T extends Activity> ActivityController<T> open(ActivityController<T> screen) {
        // Recorded before setup, so the screen is still destroyed if setup throws.
        screens.add(screen);
        return screen.setup();
    }

    @Test
    public void aSettingsMessageReplacesTheStoredSettings() {
        receive("all", "update_settings", "settings", "{\"serverSettingsModel\":{\"server_url\":\"http://127.0.0.1:7/\"}}");
        // The settings JSON in the message replaces the stored server URL.
        assertEquals("http://127.0.0.1:7/", PrefsStore.getSettings(context).getServerSettingsModel().getServerUrl());
    }

    @Test
    public void aTabMessageNotifiesAndItsTapOpensThatTabInHome() {
        receive("all", "message_normal", "message_en", "New matches", "tab", "sport");
        // A tab message's notification opens StartActivity, and its "sport" tab then shows
        // MatchesOfDayFragment in Home.
        assertEquals(StartActivity.class.getName(), tapped().getComponent().getClassName());
        HomeActivity home = homeAfterTap();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof MatchesOfDayFragment);
    }

    @Test
    public void aLinkMessageNotifiesWithTheUrl() {
        // A destinations value equal to this app's package name is accepted as well as "all".
        receive(context.getPackageName(), "message_link", "message_en", "Read this", "url", "http://127.0.0.1:9/news");
        // A link message's tap is a VIEW intent on the URL from the message.
        assertEquals(Intent.ACTION_VIEW, tapped().getAction());
        assertEquals("http://127.0.0.1:9/news", tapped().getDataString());
    }

    @Test
    public void aLiveMessageUpdatesTheChannelAndItsTapPlaysIt() {
        // Inserting "Old" first makes the message update an existing channel rather than add one.
        LiveData row = LiveData.fromJson("{\"id_live\":\"c1\",\"name\":\"Old\",\"id_topic\":\"t1\",\"type\":\"tv\"}");
        LiveDatabase.getInstance(context).liveDao().insert(row);
        String live = "{\"id_live\":\"c1\",\"name\":\"New\",\"url\":\"http://127.0.0.1:9/c1.m3u8\",\"id_topic\":\"t1\",\"type\":\"tv\"}";
        receive("all", "message_live", "message_en", "On now", "data", live);
        assertEquals("New", LiveDatabase.getInstance(context).liveDao().getLiveById("c1").getName());
        // The notification keeps the live JSON unchanged, and Home then starts LiveActivity with
        // channel c1.
        assertEquals(live, tapped().getStringExtra("LIVE_MODEL"));
        Intent player = shadowOf(homeAfterTap()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("c1", LiveModel.fromJson(player.getStringExtra("LIVE_MODEL")).getIdLive());
    }

    @Test
    public void aChatMessageIsStoredAndNotifiedForALoggedInUser() throws Exception {
        PrefManager.setLoggedIn(context, true);
        PrefManager.setUserInfo(context, new MyInfoModel("me", "me@example.com", "Me", "pw", "m", "", ""));
        UserModel friend = new UserModel("friend", "Friend");
        MessageModel message = new MessageModel("m1", friend, "hello", new UserModel("me"), new Date(), true);
        // Chat data arrives URL-encoded; the message must be stored under the sender friend and
        // raise exactly one notification.
        receive("all", "message_chat", "data", URLEncoder.encode(MessageModel.toJson(message), "UTF-8"));
        assertEquals("hello", new ChatDatabaseHelper(context).getMessages(friend).get(0).getText());
        assertEquals(1, notifications().size());
        HomeActivity home = homeAfterTap();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ChatFriendsFragment);
    }

    @Test
    public void favouriteMessagesAddAndRemoveLocalFavourites() {
        // The channel's topic is the favourites topic, so adding and then deleting the same JSON
        // toggles its membership there.
        String live = "{\"id_live\":\"c2\",\"name\":\"Two\",\"id_topic\":\"" + LiveFragment.FAVOURITE_TOPIC_ID + "\"}";
        receive("all", "message_fav_add_live_fav", "data", live);
        assertTrue(LiveDatabase.getInstance(context).liveDao().isLiveInTopic("c2", LiveFragment.FAVOURITE_TOPIC_ID));
        receive("all", "message_fav_delete_live_fav", "data", live);
        assertFalse(LiveDatabase.getInstance(context).liveDao().isLiveInTopic("c2", LiveFragment.FAVOURITE_TOPIC_ID));

        // Shows use ShowDatabase, keyed by type "fav" and id "s1".
        String show = "{\"id\":\"s1\",\"name\":\"Show\",\"type\":\"fav\"}";
        receive("all", "message_fav_add_show_fav", "data", show);
        assertTrue(ShowDatabase.getInstance(context).showDao().exists("fav", "s1"));
        receive("all", "message_fav_delete_show_fav", "data", show);
        assertFalse(ShowDatabase.getInstance(context).showDao().exists("fav", "s1"));
    }

    @Test
    public void aMessageForAnotherAppOrActivationIsIgnored() {
        // Three filters, one per message: a foreign package in destinations, an activations value
        // without FG, and an fgs list "_8_" without id 7; none notifies and the stored server URL
        // keeps its earlier value.
        receive("com.other.app", "message_normal", "message_en", "Hi", "tab", "tv");
        receive("all", "message_normal", "message_en", "Hi", "tab", "tv", "activations", "Xtream");
        receive("all", "update_settings", "fgs", "_8_", "settings", "{\"serverSettingsModel\":{\"server_url\":\"x\"}}");
        assertTrue(notifications().isEmpty());
        assertEquals("http://127.0.0.1:8080/", PrefsStore.getSettings(context).getServerSettingsModel().getServerUrl());
    }
}
