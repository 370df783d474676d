/*
 * Drives the chat screens under Robolectric with Ann as the app's user and Bob as a second Smack
 * connection acting as her friend. setUp points the app at a local API server, logs Ann's chat
 * account in through ConnectXmpp and waits for the login broadcast on EventBus. It then creates
 * and logs in Bob's account and records each chat message he receives, decoded, in bobInbox. Tests
 * open activities through open so that tearDown can destroy them, and use await to pump the main
 * looper until a condition holds. They cover receiving, sending, muting, paging, blocking,
 * deleting, image upload and a channel room.
 */
package app.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.messages.MessageInput;
import com.telnetia.app.Launcher;
import com.telnetia.app.FgActivation;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.activities.LiveActivity;
import com.telnetia.app.chat.model.RoomModel;
import com.telnetia.app.chat.model.MessageModel;
import com.telnetia.app.chat.model.MyInfoModel;
import com.telnetia.app.chat.model.UserModel;
import com.telnetia.app.chat.model.event.ConnectionEvent;
import com.telnetia.app.chat.services.ConnectXmpp;
import com.telnetia.app.chat.services.ConnectXmppTest;
import android.view.Menu;
import androidx.appcompat.widget.Toolbar;

import android.app.Activity;
import com.telnetia.app.TestPhoto;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import org.robolectric.annotation.GraphicsMode;
import static org.robolectric.Shadows.shadowOf;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.chat.prefs.ChatDatabaseHelper;
import app.chat.prefs.PrefManager;
import app.dialogs.FriendActionsDialog;
import app.util.CryptoUtils;
import app.util.PrefsStore;
import stubs.server.ApiServer;

/** Home → messages: the friends list and a conversation, with a friend on another phone (a plain XMPP client). */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the connection's stanza listener on its own thread while the test thread reads it,
     * hence a copy-on-write list.
     */
    private final List<String> bobInbox = new CopyOnWriteArrayList<>();
    private ApiServer server;
    private XMPPTCPConnection bobPhone;
    /**
     * Ids carry System.nanoTime(), so each run creates fresh accounts on the same chat server.
     */
    private UserModel ann, bob;
    /**
     * Every activity a test opens; tearDown pauses, stops and destroys each one.
     */
    private final List<ActivityController<?>> screens = new CopyOnWriteArrayList<>();
    /**
     * Actions of every ConnectionEvent seen while this test is registered on EventBus.
     */
    private final List<String> connection = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(ConnectionEvent event) {
        connection.add(event.getAction());
    }

    /**
     * Runs up to 300 rounds of idling the main looper and sleeping 30 ms, roughly 9 s plus idle
     * time. It then asserts once more, so a condition that never holds fails the test here.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly; partial
     * matches don't count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; baseUrl() reports the one chosen.
        server = ApiServer.start(0);
        Launcher.pointSettingsAt(context, server.baseUrl());
        FgActivation.activate(context);
        String a = "a" + System.nanoTime(), b = "b" + System.nanoTime();
        ann = new UserModel(a, "Ann");
        bob = new UserModel(b, "Bob");
        // Ann's profile and the logged-in flag are stored before her chat account is registered.
        PrefManager.setUserInfo(context, new MyInfoModel(a, a + "@x.com", "Ann", "pw1", "f", "", ""));
        PrefManager.setLoggedIn(context, true);
        // Registered before ConnectXmpp.register, so the login event posted in response can't be
        // missed.
        EventBus.getDefault().register(this);
        ConnectXmpp.register(context, a, "Ann", "pw1");
        await(() -> connection.contains("BROADCAST_LOGIN_SUCCESS"));

        bobPhone = Launcher.phone();
        AccountManager.getInstance(bobPhone).createAccount(b, "pw2");
        bobPhone.login(b, "pw2");
        // Each body is decoded into a MessageModel. It is recorded as its text, or as the text, a
        // space and the image URL when the message has an image.
        bobPhone.addSyncStanzaListener(s -> {
            MessageModel m = MessageModel.fromJson(CryptoUtils.decode(((Message) s).getBody()));
            bobInbox.add(m.getImageUrl() == null ? m.getText() : m.getText() + " " + m.getImageUrl());
        }, MessageTypeFilter.NORMAL_OR_CHAT);
        // An available presence marks Bob online before any test sends to him.
        bobPhone.sendStanza(new Presence(Presence.Type.available));
    }

    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper(); // EventBus's main-thread deliveries left by the test run before the next test
        // Screens are destroyed before EventBus and both connections are shut down.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        EventBus.getDefault().unregister(this);
        bobPhone.disconnect();
        ConnectXmpp.disconnect(context);
        server.stop();
    }

    private void bobSends(String text) throws Exception {
        // Sends to Ann's JID as a chat message with a CryptoUtils-encoded MessageModel body. Its
        // id is the text plus Bob's id, so different texts give different ids.
        Message message = new Message(ann.getJid(), Message.Type.chat);
        message.setBody(CryptoUtils.encode(MessageModel.toJson(new MessageModel(text + bob.getId(), bob, text, ann))));
        bobPhone.sendStanza(message);
    }

    /** Bob writes to Ann; Home opens on the messages list, which shows his conversation. */
    private HomeActivity bobWrites(String text) throws Exception {
        bobSends(text);
        HomeActivity home = open(HomeActivity.class, new Intent(context, HomeActivity.class).putExtra("message", "1"));
        // Bob's name in the list means his message arrived and his conversation was created.
        await(() -> shows(home.findViewById(R.id.dialogsList), "Bob"));
        return home;
    }

    @Test
    public void friendsListOpensTheConversationWhichReceivesAndSends() throws Exception {
        HomeActivity home = bobWrites("hello Ann");
        // The status line in the navigation drawer's header.
        TextView status = ((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.statusText);
        await(() -> home.getString(R.string.online).equals(status.getText().toString())); // the header shows the chat login
        RecyclerView dialogs = home.findViewById(R.id.dialogsList);
        // friend actions: mute the conversation
        dialogs.getChildAt(0).performLongClick();
        // Lets the long press's dialog fragment attach before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        ((FriendActionsDialog) home.getSupportFragmentManager().findFragmentByTag(FriendActionsDialog.class.getName())).getView()
                .findViewById(R.id.mute_dialog_textView).performClick();
        // Muting must show both in the database, as "1", and as the mute icon on the row.
        await(() -> "1".equals(new ChatDatabaseHelper(context).isFriendMuted(bob))
                && dialogs.getChildAt(0).findViewById(R.id.mute_image).getVisibility() == View.VISIBLE);

        dialogs.getChildAt(0).performClick();
        await(() -> home.findViewById(R.id.messagesList) != null && shows(home.findViewById(R.id.messagesList), "hello Ann"));

        MessageInput input = home.findViewById(R.id.input);
        // A whitespace-only message must not be sent; the final exact-list assertion would catch
        // it if it were.
        input.getInputEditText().setText("   ");
        input.getButton().performClick();
        input.getInputEditText().setText("hi Bob");
        input.getButton().performClick();
        await(() -> shows(home.findViewById(R.id.messagesList), "hi Bob") && !bobInbox.isEmpty());
        // Leaves time for a late duplicate or stray send to reach bobInbox before the check.
        Thread.sleep(500);
        assertEquals(List.of("hi Bob"), bobInbox);
    }

    @Test
    public void aConversationOfTwoFullPagesShowsEachMessageOnce() throws Exception {
        HomeActivity home = bobWrites("note 1");
        // Adds notes 2 to 40 straight to the database, 40 messages in all with the first, enough
        // for two pages.
        for (int i = 2; i <= 40; i++) {
            new ChatDatabaseHelper(context).addMessage(new MessageModel("note" + i + bob.getId(), bob, "note " + i, ann), bob, "1");
        }
        ((RecyclerView) home.findViewById(R.id.dialogsList)).getChildAt(0).performClick();
        // The newest note appears once the first page has loaded.
        await(() -> home.findViewById(R.id.messagesList) != null && shows(home.findViewById(R.id.messagesList), "note 40"));
        ChatFragment chat = (ChatFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_content);
        RecyclerView.Adapter<?> rows = ((RecyclerView) home.findViewById(R.id.messagesList)).getAdapter();
        int firstPage = rows.getItemCount();
        // Asks for page 2 with the current row count as the total already loaded.
        chat.onLoadMore(2, firstPage);
        await(() -> rows.getItemCount() > firstPage);
        int bothPages = rows.getItemCount();
        chat.onLoadMore(3, bothPages); // past the oldest message
        // Waits so that any rows a third page might add would have arrived; the count must not
        // change, so no message shows twice.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(bothPages, rows.getItemCount());
    }

    @Test
    public void blockingAFriendInTheConversationStopsHisNotifications() throws Exception {
        HomeActivity home = bobWrites("hello");
        // Before the block, Bob's first message raised a notification.
        assertTrue(ConnectXmppTest.notified(context, "hello"));
        ((RecyclerView) home.findViewById(R.id.dialogsList)).getChildAt(0).performClick();
        await(() -> home.findViewById(R.id.input) != null);
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        assertEquals(home.getString(R.string.menu_block), menu.findItem(R.id.action_block).getTitle().toString());
        // Blocking flips the menu item's title to "unblock".
        menu.performIdentifierAction(R.id.action_block, 0);
        assertEquals(home.getString(R.string.menu_unblock), menu.findItem(R.id.action_block).getTitle().toString());

        home.onBackPressed(); // the friends list connects again
        // Going back must reconnect the chat before Bob writes again.
        await(() -> home.findViewById(R.id.dialogsList) != null && ConnectXmpp.getLoginState() == app.chat.prefs.XmppManager.LoginState.LOGGED_IN);
        bobSends("still there?");
        // A blocked friend's message is still stored, yet the next check shows it raised no
        // notification.
        await(() -> ConnectXmppTest.stored(context, bob, "still there?"));
        Thread.sleep(300);
        assertFalse(ConnectXmppTest.notified(context, "still there?"));
    }

    @Test
    public void deletingAConversationRemovesItAndTheFriend() throws Exception {
        HomeActivity home = bobWrites("hello");
        RecyclerView dialogs = home.findViewById(R.id.dialogsList);
        // A long press opens the friend actions dialog.
        dialogs.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        ((FriendActionsDialog) home.getSupportFragmentManager().findFragmentByTag(FriendActionsDialog.class.getName())).getView()
                .findViewById(R.id.delete_dialog_textView).performClick();
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the row and the friend's database entry must be gone.
        await(() -> !shows(dialogs, "Bob") && new ChatDatabaseHelper(context).getFriends().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // SDK 35 decodes the picked image with ImageDecoder
    public void aPickedImageIsUploadedThenSentToTheFriend() throws Exception {
        HomeActivity home = bobWrites("send a photo");
        ((RecyclerView) home.findViewById(R.id.dialogsList)).getChildAt(0).performClick();
        await(() -> home.findViewById(R.id.input) != null);

        // Grants image access so the picker flow isn't stopped by a permission request.
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // taps closer than a second apart are ignored
        // The view showing "+" in the message input opens the image pick.
        Launcher.find(home.findViewById(R.id.input), "+").performClick();
        TestPhoto.pick(home);
        // Waits for an entry beginning "photo ", which carries the uploaded image's URL after the
        // text.
        await(() -> bobInbox.stream().anyMatch(m -> m.startsWith("photo ")));
        String link = bobInbox.stream().filter(m -> m.startsWith("photo ")).findFirst().get();
        // The URL's last path segment is fetched under live/img/users/posts/; a 200 shows the
        // upload was stored on the server.
        HttpURLConnection stored = (HttpURLConnection) new URL(server.baseUrl() + "live/img/users/posts/" + link.substring(link.lastIndexOf('/') + 1)).openConnection();
        assertEquals(200, stored.getResponseCode());
    }

    @Test
    public void thePlayersRoomSendsAndShowsRoomMessages() throws Exception {
        // A fresh room per run, on the "conference.domainname" service.
        String id = "live_tv_chat" + System.nanoTime(), roomJid = id + "@conference.domainname";
        // A live channel JSON whose stream URL is served by the local server; the player opens the
        // chat room named by id_live.
        String live = "{\"id_live\":\"" + id + "\",\"name\":\"News One\",\"type\":\"tv\",\"agent\":\"hls\",\"url\":\""
                + server.baseUrl() + "live/news1.m3u8\",\"id_topic\":\"ar_1\",\"backup\":\"\"}";
        LiveActivity activity = open(LiveActivity.class, new Intent(context, LiveActivity.class).putExtra("LIVE_MODEL", live));
        // the player opens its channel's room in the side panel
        await(() -> activity.findViewById(R.id.messageInput) != null && activity.findViewById(R.id.messageInput).getVisibility() == View.VISIBLE);
        MessageInput input = activity.findViewById(R.id.messageInput);

        List<String> room = new CopyOnWriteArrayList<>();
        // Sam joins the same room over Bob's connection.
        MultiUserChat sam = MultiUserChatManager.getInstanceFor(bobPhone).getMultiUserChat(roomJid);
        sam.join("Sam");
        // the room's subject comes as a message without a body, sometimes after the join: only chat messages count
        sam.addMessageListener(m -> {
            if (m.getBody() != null) room.add(MessageModel.fromJson(m.getBody()).getText());
        });
        // 151 characters is over the public chat limit, so only a toast follows and nothing is
        // sent; the later room.size() of 1 confirms this.
        input.getInputEditText().setText(new String(new char[151]).replace('\0', 'x'));
        input.getButton().performClick();
        assertEquals(activity.getString(R.string.message_public_chat_characters_limit), ShadowToast.getTextOfLatestToast());
        input.getInputEditText().setText("hello room");
        input.getButton().performClick();
        await(() -> room.contains("hello room"));
        assertEquals(1, room.size());

        Message reply = sam.createMessage();
        // Room messages carry plain MessageModel JSON, unlike private messages, which are
        // CryptoUtils-encoded.
        reply.setBody(MessageModel.toJson(new MessageModel("s1", bob, "hi from Sam", new RoomModel(roomJid, "News One", "", "", 30, 0, false, ""))));
        sam.sendMessage(reply);
        // The room shows Sam's reply and Ann's own message together.
        await(() -> shows(activity.findViewById(R.id.messagesList), "hi from Sam") && shows(activity.findViewById(R.id.messagesList), "hello room"));
    }
}
