/*
 * Exercises the chat client ConnectXmpp against a local XMPP server: registering and logging in,
 * direct messages both ways, blocking, a wrong password, group rooms and coming back after a
 * dropped connection. The test object registers on the default EventBus, and its @Subscribe
 * methods record connection actions, message texts, online status and block events in one list
 * that await() polls. The other side of each chat is a plain Smack connection from phone(); direct
 * messages carry JSON passed through CryptoUtils, while room messages carry plain JSON. tearDown
 * unregisters and disconnects, so the next test starts logged out.
 */
package com.telnetia.app.chat.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.telnetia.app.Launcher;
import com.telnetia.app.chat.model.MessageModel;
import com.telnetia.app.chat.model.MyInfoModel;
import com.telnetia.app.chat.model.RoomModel;
import com.telnetia.app.chat.model.UserModel;
import com.telnetia.app.chat.model.event.BlockEvent;
import com.telnetia.app.chat.model.event.ConnectionEvent;
import com.telnetia.app.chat.model.event.MyOnlineStatus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chat.prefs.ChatDatabaseHelper;
import app.chat.prefs.PrefManager;
import app.chat.prefs.XmppManager;
import app.util.CryptoUtils;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.ping.PingManager;

/** Chat through ConnectXmpp against the local ejabberd (.ci/ejabberd.sh): register, log in, receive, block. */
@RunWith(RobolectricTestRunner.class)
public class ConnectXmppTest {

    /**
     * A CopyOnWriteArrayList, because events can be added from connection threads while the test
     * thread reads. It holds strings and whole BlockEvent objects.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private Context context;

    @Subscribe
    public void onEvent(ConnectionEvent event) {
        // Records the action string, such as "BROADCAST_LOGIN_SUCCESS", which await() looks for.
        events.add(event.getAction());
    }

    @Subscribe
    public void onEvent(MessageModel message) {
        events.add(message.getText());
    }

    @Subscribe
    public void onEvent(MyOnlineStatus status) {
        events.add(status.isOnline() ? "online" : "offline");
    }

    @Subscribe
    public void onEvent(BlockEvent event) {
        // The event is kept whole so the test can read isBlocked().
        events.add(event);
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        ConnectXmpp.disconnect(context);
    }

    private void await(Object event) throws InterruptedException {
        // Polls up to 300 × 50 ms, 15 s; the failure message lists every recorded event so a
        // timeout shows what did arrive.
        for (int i = 0; i < 300 && !events.contains(event); i++) Thread.sleep(50);
        assertTrue("no " + event + " in " + events, events.contains(event));
    }

    /**
     * Scans every message stored for that friend for an exact text match; it is public and static
     * so other tests can use it.
     */
    public static boolean stored(Context context, UserModel friend, String text) {
        for (MessageModel m : new ChatDatabaseHelper(context).getMessages(friend)) {
            if (text.equals(m.getText())) return true;
        }
        return false;
    }

    /**
     * Searches Robolectric's posted notifications for one whose EXTRA_TEXT equals the text;
     * String.valueOf turns a missing text into "null" instead of throwing.
     */
    public static boolean notified(Context context, String text) {
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
    }

    /** A new chat account, the app's user, registered and logged in through ConnectXmpp; answers its id. */
    private String registered(String name, String password) throws InterruptedException {
        // The nanoTime suffix makes a new account on each run, so a later run does not collide
        // with an earlier registration.
        String id = name.toLowerCase() + System.nanoTime();
        // The user info is stored first, with the same id and password that are passed to
        // register.
        PrefManager.setUserInfo(context, new MyInfoModel(id, id + "@x.com", name, password, "f", "", ""));
        ConnectXmpp.register(context, id, name, password);
        // Registration counts as done only once a login success is broadcast.
        await("BROADCAST_LOGIN_SUCCESS");
        return id;
    }

    /** The other user's phone: a plain XMPP client sending and reading the app's message format. */
    private static XMPPTCPConnection phone(String user, List<String> inbox) throws Exception {
        XMPPTCPConnection connection = Launcher.phone();
        // Creates the other user's account on the server, then logs in with it.
        AccountManager.getInstance(connection).createAccount(user, "pw2");
        connection.login(user, "pw2");
        // Each chat or normal message body is decoded with CryptoUtils, parsed as a MessageModel,
        // and only its text is kept in the inbox.
        connection.addSyncStanzaListener(s -> inbox.add(MessageModel.fromJson(CryptoUtils.decode(((Message) s).getBody())).getText()),
                MessageTypeFilter.NORMAL_OR_CHAT);
        connection.sendStanza(new Presence(Presence.Type.available));
        PingManager.getInstanceFor(connection).pingMyServer(); // the server has taken the presence
        return connection;
    }

    private static void send(XMPPTCPConnection from, MessageModel message) throws Exception {
        // Addresses a chat stanza to the receiver's jid and encodes the body the same way the app
        // does, so the app can read it.
        Message stanza = new Message(message.getReceiver().getJid(), Message.Type.chat);
        stanza.setBody(CryptoUtils.encode(MessageModel.toJson(message)));
        from.sendStanza(stanza);
    }

    @Test
    public void registersLogsInSendsReceivesAndBlocks() throws Exception {
        PrefManager.setLoggedIn(context, true);
        // The second user is only an id here; phone() creates that account.
        String a = registered("Ann", "pw1"), b = "b" + System.nanoTime();
        assertEquals(XmppManager.LoginState.LOGGED_IN, ConnectXmpp.getLoginState());

        List<String> bobInbox = new CopyOnWriteArrayList<>();
        XMPPTCPConnection bobPhone = phone(b, bobInbox);
        UserModel ann = new UserModel(a, "Ann"), bob = new UserModel(b, "Bob");
        ConnectXmpp.sendMessage(context, MessageModel.toJson(new MessageModel("m0" + a, ann, "hi Bob", bob)));
        // Waits up to 100 × 50 ms, 5 s, for the message to reach the other client.
        for (int i = 0; i < 100 && bobInbox.isEmpty(); i++) Thread.sleep(50);
        // The inbox must hold exactly this one message, with no duplicates.
        assertEquals(List.of("hi Bob"), bobInbox);

        send(bobPhone, new MessageModel("m1" + b, bob, "hello Ann", ann));
        for (int i = 0; i < 100 && !stored(context, bob, "hello Ann"); i++) Thread.sleep(50);
        assertTrue(stored(context, bob, "hello Ann"));
        // no chat is open: a notification tells of the message
        for (int i = 0; i < 100 && !notified(context, "hello Ann"); i++) Thread.sleep(50);
        assertTrue(notified(context, "hello Ann"));

        // blockUser takes the user as JSON; the following loop waits up to 5 s for a BlockEvent.
        ConnectXmpp.blockUser(context, UserModel.toJson(bob));
        for (int i = 0; i < 100 && events.stream().noneMatch(e -> e instanceof BlockEvent); i++) Thread.sleep(50);
        assertTrue(((BlockEvent) events.stream().filter(e -> e instanceof BlockEvent).findFirst().get()).isBlocked());
        send(bobPhone, new MessageModel("m2" + b, bob, "still there?", ann));
        // Absence cannot be polled for, so a fixed 1.5 s gives a message that was not blocked time
        // to be stored before checking.
        Thread.sleep(1500);
        assertFalse(stored(context, bob, "still there?"));
        bobPhone.disconnect();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        String a = registered("Cy", "right");
        // Clearing events after disconnecting ensures await() sees only what the second login
        // produces.
        ConnectXmpp.disconnect(context);
        events.clear();
        PrefManager.setUserInfo(context, new MyInfoModel(a, a + "@x.com", "Cy", "right", "m", "", ""));
        ConnectXmpp.login(context, a, "wrong", false);
        await("BROADCAST_LOGIN_ERROR");
        assertEquals(XmppManager.LoginState.LOGGED_OUT, ConnectXmpp.getLoginState());
    }

    @Test
    public void roomMessagesReachEveryoneInTheRoom() throws Exception {
        // The room jid gets a nanoTime suffix so each run creates a new room on the conference
        // domain.
        String a = registered("Ria", "pw1"), roomJid = "live" + System.nanoTime() + "@conference.domainname";
        ConnectXmpp.joinRoom(context, roomJid);
        await("BROADCAST__JOIN_ROOMS_SUCCESS");

        List<String> inbox = new CopyOnWriteArrayList<>();
        XMPPTCPConnection phone = phone("s" + System.nanoTime(), inbox);
        MultiUserChat room = MultiUserChatManager.getInstanceFor(phone).getMultiUserChat(roomJid);
        room.join("Sam");
        // Room bodies are plain JSON, unlike the CryptoUtils-encoded direct messages; a message
        // without a body is recorded as an empty string.
        room.addMessageListener(m -> inbox.add(m.getBody() == null ? "" : MessageModel.fromJson(m.getBody()).getText()));
        RoomModel live = new RoomModel(roomJid, "Live", "", "", 30, 0, false, "");
        ConnectXmpp.sendRoomMessage(context, MessageModel.toJson(new MessageModel("r1", new UserModel(a, "Ria"), "hi all", live)));
        for (int i = 0; i < 100 && !inbox.contains("hi all"); i++) Thread.sleep(50);
        assertTrue(inbox.contains("hi all"));

        Message reply = room.createMessage();
        reply.setBody(MessageModel.toJson(new MessageModel("r2", new UserModel("sam", "Sam"), "hi Ria", live)));
        room.sendMessage(reply);
        // The app's receipt shows up as the message text, which the MessageModel subscriber
        // records.
        await("hi Ria");
        ConnectXmpp.leaveRoom(context);
        phone.disconnect();
    }

    @Test
    public void aDroppedConnectionComesBackOnline() throws Exception {
        registered("Di", "pw1");
        events.clear();
        // the network drops: the socket closes under the app's connection
        Object manager = ReflectionHelpers.getStaticField(ConnectXmpp.class, "xmppManager");
        ((java.net.Socket) ReflectionHelpers.getField(ReflectionHelpers.getField(manager, "connection"), "socket")).close();
        await("BROADCAST_CONNECTION_ERROR");
        await("BROADCAST_LOGIN_SUCCESS"); // ReconnectionManager, 10 s later
        // One more second lets the status events that follow the new login arrive.
        Thread.sleep(1000);
        // The reduce keeps the last online or offline event, which must be "online".
        assertEquals("online", events.stream().filter(e -> e.equals("online") || e.equals("offline")).reduce((x, y) -> y).get());
        assertFalse(events.toString(), events.contains("BROADCAST_LOGIN_ERROR"));
        assertEquals(XmppManager.LoginState.LOGGED_IN, ConnectXmpp.getLoginState());
    }
}
