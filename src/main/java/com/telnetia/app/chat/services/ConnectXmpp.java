/*
 * A static facade: callers pass any Context, each call resolves the shared XmppManager and queues
 * its XMPP work, so every method returns before that work is done. The reconnect intent is set on
 * the calling thread through shouldReconnect, while the disconnect, init and connect steps run in
 * order on the worker. connect chooses between a fresh login and a friends-status refresh from
 * loginState, and handleAuthError turns a rejected login into a registration.
 */
package com.telnetia.app.chat.services;

import android.content.Context;

import com.telnetia.app.MyApplication;
import com.telnetia.app.chat.model.MyInfoModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.chat.prefs.PrefManager;
import app.chat.prefs.XmppManager;

/**
 * The app's one entry to XMPP: holds one XmppManager and runs its blocking work in call order on a
 * single background thread. The account is the stored user (PrefManager.getUserInfo).
 */
public class ConnectXmpp {

    /**
     * Public and static; within this class only disconnect writes them, and connect and login read
     * loginState to decide whether to skip a new login.
     */
    public static XmppManager.ConnectionState connectionState = XmppManager.ConnectionState.DISCONNECTED;
    public static XmppManager.LoginState loginState = XmppManager.LoginState.LOGGED_OUT;

    /**
     * One thread means queued tasks never overlap, so a disconnect, init and connect sequence
     * finishes before the next task starts.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static XmppManager xmppManager;
    private static Context managerContext;

    public static XmppManager.ConnectionState getConnectionState() {
        return connectionState;
    }

    public static XmppManager.LoginState getLoginState() {
        return loginState;
    }

    private static synchronized XmppManager manager(Context context) {
        // The manager is rebuilt only when the application context differs; that context is the
        // same object throughout one process, so a single manager normally lives on.
        if (xmppManager == null || managerContext != context.getApplicationContext()) {
            managerContext = context.getApplicationContext();
            xmppManager = new XmppManager(managerContext);
        }
        return xmppManager;
    }

    /** Logs in as the stored user, or, when logged in already, reports the friends' status. */
    public static void connect(Context context) {
        if (loginState == XmppManager.LoginState.LOGGED_IN) {
            worker.execute(() -> manager(context).fetchFriendsStatus());
        } else {
            startConnection(context);
        }
    }

    public static void startConnection(Context context) {
        MyInfoModel user = PrefManager.getUserInfo(context);
        // All three conditions must hold; otherwise nothing is queued.
        if (PrefManager.isLoggedIn(context) && user != null && user.getId() != null) {
            login(context, user.getId(), user.getPassword(), false);
        }
    }

    public static void login(Context context, String id, String password, boolean fromChat) {
        XmppManager manager = manager(context);
        manager.shouldReconnect = true;
        worker.execute(() -> {
            // loginState is tested when the task runs, not when it is queued.
            if (loginState != XmppManager.LoginState.LOGGED_IN) {
                manager.disconnectConnection();
                manager.initForLogin(id, password);
                manager.connectConnection();
            }
        });
    }

    /** Creates the chat account (in-band registration), then logs in with it. */
    public static void register(Context context, String id, String name, String password) {
        XmppManager manager = manager(context);
        manager.shouldReconnect = true;
        worker.execute(() -> {
            // Unlike login, this always drops the current connection, even when already logged in.
            manager.disconnectConnection();
            manager.initForRegistration(id, name, password);
            manager.connectConnection();
        });
    }

    /** The server refused the stored user's password: the chat account is missing there, so it is created. */
    public static void handleAuthError(Context context) {
        MyInfoModel user = PrefManager.getUserInfo(context);
        // Registration uses the stored name and password; without a stored id, nothing happens.
        if (user != null && user.getId() != null) {
            register(context, user.getId(), user.getName(), user.getPassword());
        }
    }

    public static void disconnect(Context context) {
        XmppManager manager = manager(context);
        // shouldReconnect is cleared at once on the calling thread, before the queued disconnect
        // runs.
        manager.shouldReconnect = false;
        worker.execute(() -> {
            manager.disconnectConnection();
            // The states are reset only after disconnectConnection has returned.
            connectionState = XmppManager.ConnectionState.DISCONNECTED;
            loginState = XmppManager.LoginState.LOGGED_OUT;
        });
    }

    /** The app came to or left the foreground: the presence shows available or away. */
    public static void setAppVisible(Context context, boolean visible) {
        // This flag is written on the calling thread; only the presence update waits in the queue.
        MyApplication.enabled = visible;
        worker.execute(() -> manager(context).setOnlineStatus(visible));
    }

    public static void sendMessage(Context context, String message) {
        worker.execute(() -> manager(context).sendStanza(message));
    }

    public static void joinRoom(Context context, String room) {
        worker.execute(() -> manager(context).joinChatRoom(room));
    }

    public static void leaveRoom(Context context) {
        worker.execute(() -> manager(context).exitFromRoom());
    }

    public static void sendRoomMessage(Context context, String message) {
        worker.execute(() -> manager(context).sendGroupChat(message));
    }

    public static void blockUser(Context context, String user) {
        worker.execute(() -> manager(context).blockFriend(user));
    }

    public static void clearChat(Context context, String user) {
        worker.execute(() -> manager(context).deleteFriend(user));
    }

    public static void removeConversation(Context context, String user) {
        // Runs the same task as clearChat, which deletes the friend.
        clearChat(context, user);
    }

    public static void pauseFriendsUpdates(Context context) {
        // Queued like the other calls, so it runs after any earlier pending task.
        worker.execute(() -> manager(context).removeRosterListener());
    }
}
