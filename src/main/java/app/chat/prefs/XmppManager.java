/*
 * Runs one Smack XMPP session for the app's chat. It builds a TCP connection for login or for
 * account registration, connects with retries and logs in. On authentication it sets up message
 * carbons, a chat stanza listener, a server-side block list, offline-message cleanup and presence,
 * then resends queued messages. The connection listeners write the shared connection and login
 * state into static fields of ConnectXmpp and report outcomes as EventBus events. initForLogin or
 * initForRegistration has to run before connectConnection, since connection stays null until then
 * and most methods return early on null. Room, service, roster and block calls reuse that
 * connection and post their results as events.
 */
package app.chat.prefs;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.chat.model.MessageModel;
import com.telnetia.app.chat.model.RoomModel;
import com.telnetia.app.chat.model.ServiceModel;
import com.telnetia.app.chat.model.UserModel;
import com.telnetia.app.chat.model.event.BlockEvent;
import com.telnetia.app.chat.model.event.ConnectionEvent;
import com.telnetia.app.chat.model.event.FriendOnlineStatus;
import com.telnetia.app.chat.model.event.FriendsStatus;
import com.telnetia.app.chat.model.event.GroupMembers;
import com.telnetia.app.chat.model.event.MyOnlineStatus;
import com.telnetia.app.chat.model.event.Rooms;
import com.telnetia.app.chat.model.event.Services;
import com.telnetia.app.chat.model.event.UpdateDialog;
import com.telnetia.app.chat.services.ConnectXmpp;
import com.telnetia.app.models.data.LocalSettingsModel;

import app.log.AppLog;
import app.network.SendChatMessageRequest;
import app.util.CryptoUtils;
import app.util.NotificationHelper;
import app.util.PrefsStore;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.Occupant;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.privacy.PrivacyList;
import org.jivesoftware.smackx.privacy.PrivacyListListener;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns one connection at a time. Each init method replaces the connection field, and
 * the listener fields below are kept so that a repeated setup step removes its old listener before
 * adding a new one.
 */
public class XmppManager {

    /**
     * Written into ConnectXmpp.connectionState by the listener callbacks; it follows the socket,
     * not whether the user is logged in.
     */
    public enum ConnectionState {
        CONNECTED, DISCONNECTED
    }

    /**
     * Written into ConnectXmpp.loginState; the login listener sets LOGGED_OUT on every close and
     * LOGGED_IN only once the connection reports itself authenticated.
     */
    public enum LoginState {
        LOGGED_IN, LOGGED_OUT
    }

    /**
     * Credentials and display name are kept because login() and register() run later from listener
     * callbacks that take no arguments; displayName is read only by register(), as the "name"
     * account attribute.
     */
    private String userName;
    private String displayName;
    private String password;

    private MultiUserChatManager multiUserChatManager;
    /**
     * The room that sendGroupChat and exitFromRoom act on. Both joinChatRoom and fetchRoomMembers
     * overwrite it, so after a member lookup, group messages go to the room last looked up.
     */
    private MultiUserChat multiUserChat;
    /**
     * Null until initForLogin or initForRegistration runs; register() swaps the registration
     * connection for a login one on this same field.
     */
    private AbstractXMPPConnection connection;

    private final Context context;
    /**
     * Each init method attaches one of these two listeners: a connection built for registration
     * runs register() on connect, while a login connection logs in.
     */
    private final LoginConnectionListener loginConnectionListener = new LoginConnectionListener();
    private final RegisterConnectionListener registerConnectionListener = new RegisterConnectionListener();

    /**
     * Created on the first image upload and reused afterwards; onImageUploaded clears its cache
     * after each successful upload.
     */
    private RequestQueue requestQueue;
    /**
     * Holds the JSON body of the most recent upload and is overwritten by each uploadImage call.
     */
    private JSONObject pendingImageJson;

    /**
     * Both stanza listeners are kept so that joining a room again or authenticating again removes
     * the old one first; otherwise each incoming message would be handled once per registration.
     */
    private StanzaListener groupMessageListener;
    private StanzaListener chatMessageListener;

    /**
     * Kept so setupPing can unregister the previous failure listener before it registers a new one
     * on each login.
     */
    private PingFailedListener pingFailedListener;

    private PrivacyListManager privacyListManager;
    /**
     * Replaced on every authentication; the previous one is removed from the manager first, so
     * block-list updates are not handled twice.
     */
    private PrivacyListListener privacyListListener;

    /**
     * Set by fetchFriendsStatus and getFriends; removeRosterListener uses it to detach the
     * listener that fetchFriendsStatus installed.
     */
    private Roster roster;
    private RosterListener rosterListener;

    /**
     * Read by connectConnection after each failed attempt. Setting it to false makes the loop stop
     * after reporting the failure, instead of sleeping and retrying.
     */
    public boolean shouldReconnect = true;

    /**
     * Only stores the context. No connection exists until one of the init methods is called, so
     * the state logged here is whatever ConnectXmpp held before.
     */
    public XmppManager(Context context) {
        this.context = context;
        AppLog.info("xmpp: MyXMPP Constructor %n ConnectionState = %s %n LoggedInState = %s", ConnectXmpp.getConnectionState().equals(ConnectionState.CONNECTED), ConnectXmpp.getLoginState().equals(LoginState.LOGGED_IN));
    }

    // ===================================================================================
    // Connection listener
    // ===================================================================================

    public class RegisterConnectionListener implements ConnectionListener {
        /**
         * On a registration connection the account is created as soon as the socket is up;
         * register() then drops this connection and builds a login connection with the same
         * credentials.
         */
        @Override
        public void connected(XMPPConnection xmppConnection) {
            AppLog.info("xmpp: XMPPConnectionListener(register): Connected");
            register();
        }

        /**
         * When this connection reports itself authenticated, login() is called on it; otherwise
         * only a log line is written.
         */
        @Override
        public void authenticated(XMPPConnection xmppConnection, boolean resumed) {
            if (xmppConnection.isAuthenticated()) {
                AppLog.info("xmpp: XMPPConnectionListener(register): authenticated");
                login();
            } else {
                AppLog.info("xmpp: XMPPConnectionListener(register): authenticated error");
            }
        }

        /**
         * Both states go down and a connection error event is posted; unlike the login listener,
         * no MyOnlineStatus event is sent here.
         */
        @Override
        public void connectionClosed() {
            AppLog.info("xmpp: XMPPConnectionListener(register): ConnectionCLosed");
            ConnectXmpp.connectionState = ConnectionState.DISCONNECTED;
            ConnectXmpp.loginState = LoginState.LOGGED_OUT;
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST_CONNECTION_ERROR"));
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            AppLog.info("xmpp: XMPPConnectionListener(register): connectionClosedOnError: error = %s", e.getMessage());
            ConnectXmpp.connectionState = ConnectionState.DISCONNECTED;
            ConnectXmpp.loginState = LoginState.LOGGED_OUT;
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST_CONNECTION_ERROR"));
        }

        @Override
        public void reconnectingIn(int seconds) {
            AppLog.info("xmpp: XMPPConnectionListener(register): reconnectingIn %s", seconds);
        }

        @Override
        public void reconnectionFailed(Exception e) {
            AppLog.info("xmpp: XMPPConnectionListener(register): reconnectionFailed: error = %s", e.getMessage());
        }

        /**
         * A reconnected registration connection counts as connected but still logged out, since
         * nothing in this listener marks it as logged in.
         */
        @Override
        public void reconnectionSuccessful() {
            AppLog.info("xmpp: XMPPConnectionListener(register): reconnectionSuccessful");
            ConnectXmpp.connectionState = ConnectionState.CONNECTED;
            ConnectXmpp.loginState = LoginState.LOGGED_OUT;
        }
    }

    /**
     * Drives the logged-in session. connected starts login when needed, authenticated runs the
     * post-login setup, and the close and reconnect callbacks keep ConnectXmpp's states and the
     * MyOnlineStatus events in step.
     */
    public class LoginConnectionListener implements ConnectionListener {
        @Override
        public void connected(XMPPConnection xmppConnection) {
            AppLog.info("xmpp: XMPPConnectionListener(login): Connected");
            ConnectXmpp.connectionState = ConnectionState.CONNECTED;
            // A connection that is not yet authenticated gets login(), whose success fires
            // authenticated() below. A connection that is already authenticated only has its login
            // state set and the success events posted.
            if (!xmppConnection.isAuthenticated()) {
                ConnectXmpp.loginState = LoginState.LOGGED_OUT;
                login();
            } else {
                ConnectXmpp.loginState = LoginState.LOGGED_IN;
                EventBus.getDefault().post(new ConnectionEvent("BROADCAST_LOGIN_SUCCESS", getAccountName()));
                EventBus.getDefault().post(new MyOnlineStatus(true));
            }
        }

        @Override
        public void authenticated(XMPPConnection xmppConnection, boolean resumed) {
            // The setup below runs in a fixed order: roster copy, carbons, chat listener, block
            // list, offline messages, then the first presence, the state and success events, and
            // last the message queue. Queued messages therefore go out only after the listener
            // that clears the queue is in place.
            if (xmppConnection.isAuthenticated()) {
                AppLog.info("xmpp: XMPPConnectionListener(login): authenticated");

                // The roster is copied into the local database only once, guarded by a stored
                // flag; later logins rely on what was stored then.
                if (!PrefManager.gotFriends(context)) {
                    getFriends();
                    PrefManager.setGotFriends(context, true);
                }

                // Enabling carbons and announcing them sit in separate try blocks, so a failure of
                // enableCarbons does not stop the second attempt.
                CarbonManager carbonManager = CarbonManager.getInstanceFor(connection);
                try {
                    carbonManager.enableCarbons();
                } catch (XMPPException | SmackException e) {
                    AppLog.info("xmpp: XMPPConnectionListener(login): authenticated: CarbonManager error = %s", e.getMessage());
                }

                try {
                    carbonManager.setCarbonsEnabled(true);
                    carbonManager.sendCarbonsEnabled(true);
                } catch (SmackException.NotConnectedException | XMPPException.XMPPErrorException | SmackException.NoResponseException e) {
                    AppLog.info("xmpp: XMPPConnectionListener(login): authenticated: CarbonManager error = %s", e.getMessage());
                }

                // Replaces any earlier chat listener, so repeated authentications do not deliver
                // each incoming message more than once.
                registerChatListener();

                try {
                    // Fetches BLOCK_LIST_6, creates it empty when the server has none, makes it
                    // the active list so the server applies it to this session, and copies its
                    // users into the local block list through getBlockedUserList. The outer
                    // XMPPException catch also receives the error rethrown by the lookup below.
                    privacyListManager = PrivacyListManager.getInstanceFor(xmppConnection);
                    try {
                        List<PrivacyItem> privacyItems = new ArrayList<>();
                        PrivacyList existingList;
                        try {
                            existingList = privacyListManager.getPrivacyList("BLOCK_LIST_6");
                        } catch (XMPPException.XMPPErrorException e) {
                            // Only a list the server doesn't hold is made anew; another error leaves the stored one.
                            if (e.getXMPPError().getCondition() != XMPPError.Condition.item_not_found) throw e;
                            existingList = null;
                        }
                        if (existingList == null) {
                            privacyListManager.createPrivacyList("BLOCK_LIST_6", privacyItems);
                        }
                        privacyListManager.setActiveListName("BLOCK_LIST_6");
                        getBlockedUserList();
                    } catch (SmackException.NoResponseException | SmackException.NotConnectedException e) {
                        AppLog.info("xmpp: XMPPConnectionListener(login): authenticated: PrivacyList error = %s", e.getMessage());
                    }
                } catch (XMPPException e) {
                    AppLog.info("xmpp: XMPPConnectionListener(login): authenticated: PrivacyList error = %s", e.getMessage());
                }

                if (privacyListManager != null && privacyListListener != null) {
                    privacyListManager.removeListener(privacyListListener);
                }

                // Each server notice that a privacy list changed makes getBlockedUserList read
                // BLOCK_LIST_6 again; that method only adds users to the local block list.
                privacyListListener = new PrivacyListListener() {
                    @Override
                    public void setPrivacyList(String listName, List<PrivacyItem> listItem) {
                        AppLog.info("xmpp: XMPPConnectionListener(login): authenticated: privacyListListener: setPrivacyList: listName = %s , List<PrivacyItem> = %s", listName, listItem.toString());
                    }

                    @Override
                    public void updatedPrivacyList(String listName) {
                        AppLog.info("xmpp: XMPPConnectionListener(login): authenticated: privacyListListener: updatedPrivacyList: listName = %s", listName);
                        getBlockedUserList();
                    }
                };

                privacyListManager.addListener(privacyListListener);

                // The stored offline messages are requested and then deleted on the server only
                // when the server supports flexible offline retrieval; otherwise nothing is done
                // here.
                final OfflineMessageManager offlineMessageManager = new OfflineMessageManager(connection);
                try {
                    if (offlineMessageManager.supportsFlexibleRetrieval()) {
                        offlineMessageManager.getMessages();
                        offlineMessageManager.deleteMessages();
                    }
                } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                    AppLog.info("xmpp: XMPPConnectionListener(login): authenticated: OfflineMessageManager error = %s", e.getMessage());
                }

                // The first presence of the session is sent here, because initForLogin turned off
                // sending presence on login.
                setOnlineStatus(true);
                ConnectXmpp.connectionState = ConnectionState.CONNECTED;
                ConnectXmpp.loginState = LoginState.LOGGED_IN;

                EventBus.getDefault().post(new ConnectionEvent("BROADCAST_LOGIN_SUCCESS", getAccountName()));
                EventBus.getDefault().post(new MyOnlineStatus(true));
                // Runs last, once presence and login state are set, so the messages read from the
                // stored queue are sent over a logged-in connection.
                sendPendingMessages();

            } else {
                // Authentication was reported on an unauthenticated connection. Only the login
                // state goes down, the connection state stays as it was, and error events are
                // posted.
                AppLog.info("xmpp: XMPPConnectionListener(login): authenticated error");
                ConnectXmpp.loginState = LoginState.LOGGED_OUT;
                EventBus.getDefault().post(new ConnectionEvent("BROADCAST_LOGIN_ERROR"));
                EventBus.getDefault().post(new MyOnlineStatus(false));
            }
        }


        /**
         * Unlike the registration listener, closing also reports the user as offline through
         * MyOnlineStatus.
         */
        @Override
        public void connectionClosed() {
            AppLog.info("xmpp: XMPPConnectionListener(login): ConnectionCLosed");
            ConnectXmpp.connectionState = ConnectionState.DISCONNECTED;
            ConnectXmpp.loginState = LoginState.LOGGED_OUT;
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST_CONNECTION_ERROR"));
            EventBus.getDefault().post(new MyOnlineStatus(false));
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            AppLog.info("xmpp: XMPPConnectionListener(login): connectionClosedOnError: error = %s", e.getMessage());
            ConnectXmpp.connectionState = ConnectionState.DISCONNECTED;
            ConnectXmpp.loginState = LoginState.LOGGED_OUT;
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST_CONNECTION_ERROR"));
            EventBus.getDefault().post(new MyOnlineStatus(false));
        }

        @Override
        public void reconnectingIn(int seconds) {
            AppLog.info("xmpp: XMPPConnectionListener(login): reconnectingIn %s", seconds);
        }

        @Override
        public void reconnectionFailed(Exception e) {
            AppLog.info("xmpp: XMPPConnectionListener(login): reconnectionFailed: error = %s", e.getMessage());
        }

        /**
         * login() returns only after it succeeds or fails, so the isAuthenticated read for
         * MyOnlineStatus afterwards already includes that retry's outcome. The login state set
         * above still reflects the moment before the retry.
         */
        @Override
        public void reconnectionSuccessful() {
            AppLog.info("xmpp: XMPPConnectionListener(login): reconnectionSuccessful");
            ConnectXmpp.connectionState = ConnectionState.CONNECTED;
            ConnectXmpp.loginState = connection.isAuthenticated() ? LoginState.LOGGED_IN : LoginState.LOGGED_OUT;

            if (!connection.isAuthenticated()) {
                login();
            }
            EventBus.getDefault().post(new MyOnlineStatus(connection.isAuthenticated()));
        }
    }

    // ===================================================================================
    // General
    // ===================================================================================

    public void checkConnection() {
        // Only a missing connection starts a new one through ConnectXmpp.startConnection; an
        // existing connection is left as it is, even when closed.
        if (connection == null) {
            AppLog.info("xmpp: checkConnection: connection = null");
            ConnectXmpp.startConnection(context);
        } else {
            AppLog.info("xmpp: checkConnection: connection != null");
        }
    }

    /**
     * Disconnects only an open connection, but detaches the login listener, and the chat listener
     * if one was set, whenever a connection object exists. The registration and group listeners
     * are not touched here.
     */
    public void disconnectConnection() {
        if (connection != null && connection.isConnected()) {
            connection.disconnect();
            AppLog.info("xmpp: disconnectConnection");
        }
        if (loginConnectionListener != null && connection != null) {
            connection.removeConnectionListener(loginConnectionListener);
        }
        if (chatMessageListener != null && connection != null) {
            connection.removeSyncStanzaListener(chatMessageListener);
        }
    }

    /**
     * Leaves the current room and detaches the group listener; any error is only logged, so the
     * caller learns nothing of a failure.
     */
    public void exitFromRoom() {
        try {
            if (multiUserChat != null) {
                multiUserChat.leave();
            }
            if (connection != null && groupMessageListener != null) {
                connection.removeSyncStanzaListener(groupMessageListener);
            }
            AppLog.info("xmpp: exitFromRoom");
        } catch (SmackException.NotConnectedException e) {
            AppLog.info("xmpp: exitFromRoom: error = %s", e.getMessage());
        } catch (Throwable error) {
            AppLog.info("xmpp: exitFromRoom: error = %s", error.getMessage());
        }
    }

    /**
     * Builds a login connection but does not open it; connectConnection has to be called
     * afterwards.
     */
    public void initForLogin(String userId, String password) {
        AppLog.info("xmpp: initForLogin");
        userName = userId;
        this.password = password;

        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
        // The login itself sends no presence. setOnlineStatus(true) in authenticated() sends the
        // first one, after carbons, the chat listener and the block list are in place.
        builder.setSendPresence(false);
        builder.setUsernameAndPassword(userName, this.password);
        // TLS is required, so a server that cannot secure the stream makes connect fail, and
        // connectConnection then retries.
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        builder.setCompressionEnabled(true);
        builder.setResource("Android" + ChatUtils.generateRandomSuffix());
        builder.setServiceName("domainname");
        // The host comes from the stored server settings and is read each time a connection is
        // built, while the service name stays fixed; 5222 is the standard XMPP client port.
        builder.setHost(PrefsStore.getSettings(context).getServerSettingsModel().getXmppIp());
        builder.setPort(5222);

        connection = new XMPPTCPConnection(builder.build());
        connection.addConnectionListener(loginConnectionListener);
    }

    /**
     * Same configuration as initForLogin, except that presence on login keeps the library default
     * and the registration listener is attached, so connecting this connection creates the
     * account.
     */
    public void initForRegistration(String userId, String name, String password) {
        AppLog.info("xmpp: initForRegistration");
        userName = userId;
        displayName = name;
        this.password = password;

        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
        builder.setUsernameAndPassword(userName, this.password);
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        builder.setCompressionEnabled(true);
        builder.setResource("Android" + ChatUtils.generateRandomSuffix());
        builder.setServiceName("domainname");
        builder.setHost(PrefsStore.getSettings(context).getServerSettingsModel().getXmppIp());
        builder.setPort(5222);

        connection = new XMPPTCPConnection(builder.build());
        connection.addConnectionListener(registerConnectionListener);

    }

    /**
     * Blocks the calling thread until a connect succeeds, the connection is null, reconnecting is
     * turned off or the thread is interrupted. Each failure posts a connection error and waits 10
     * seconds, with no limit on the number of attempts.
     */
    public void connectConnection() {
        AppLog.info("xmpp: connectConnection");
        while (true) {
            try {
                if (connection != null) {
                    connection.connect();
                }
                // Also reached when connection is null, so without an init call this returns at
                // once and posts no event.
                return;
            } catch (IOException | SmackException | XMPPException e) {
                AppLog.info("xmpp: connectConnection: error %s", e.getMessage());
                EventBus.getDefault().post(new ConnectionEvent("BROADCAST_CONNECTION_ERROR"));
                if (!shouldReconnect) {
                    return;
                }
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException ex) {
                    AppLog.info("xmpp: connectConnection: interruptedException %s", ex.getMessage());
                    // The interrupt flag is set again so the caller still sees the interruption
                    // after this method returns.
                    Thread.currentThread().interrupt();
                    return;
                }
                AppLog.info("xmpp: connectConnection: recalled");
            }
        }
    }

    /**
     * Uses the credentials stored by the init method. Success is not reported here but through the
     * authenticated() callback of the connection listener.
     */
    private void login() {
        AppLog.info("xmpp: login");

        try {
            connection.login(userName, password);
            setupPing();
        } catch (SmackException | IOException | XMPPException e) {
            AppLog.info("xmpp: login: error %s", e.getMessage());
            // The not-authorized case is recognised only by the text of the exception message; it
            // goes to ConnectXmpp.handleAuthError before the generic login error event is posted.
            if (e.getMessage() != null && e.getMessage().contains("not-authorized")) {
                ConnectXmpp.handleAuthError(context);
            }
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST_LOGIN_ERROR"));
        }

        // Runs after the try block, so automatic reconnection with a fixed 10-second delay is
        // enabled whether or not the login succeeded.
        ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(connection);
        reconnectionManager.enableAutomaticReconnection();
        reconnectionManager.setFixedDelay(10);
    }

    /**
     * Pings the server every 5 seconds and once right away. The failure listener only logs, so a
     * lost link is handled by the connection listeners and the reconnection manager.
     */
    private void setupPing() {
        PingManager pingManager = PingManager.getInstanceFor(connection);
        pingManager.setPingInterval(5);
        try {
            pingManager.pingMyServer();
        } catch (SmackException.NotConnectedException e) {
            AppLog.info("xmpp: sendPing: error = %s", e.getMessage());
        }

        // Removing the old listener first keeps repeated logins from stacking up one failure
        // listener per login.
        if (pingFailedListener != null) {
            pingManager.unregisterPingFailedListener(pingFailedListener);
        }

        pingFailedListener = new PingFailedListener() {
            @Override
            public void pingFailed() {
                AppLog.info("xmpp: sendPing: error ");
            }
        };

        pingManager.registerPingFailedListener(pingFailedListener);
    }

    /**
     * Returns "" when there is no connection or the account query fails; otherwise it returns
     * whatever the server holds as the "name" attribute, which register() sets.
     */
    private String getAccountName() {
        if (connection == null) {
            AppLog.info("xmpp: getName: connection == null");
            return "";
        }

        String name = "";
        try {
            AccountManager accountManager = AccountManager.getInstance(connection);
            name = accountManager.getAccountAttribute("name");
        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
            AppLog.info("xmpp: getName: error = %s", e.getMessage());
        } catch (Throwable error) {
            AppLog.info("xmpp: getName: error = %s", error.getMessage());
        }
        return name;
    }

    /**
     * Creates the account with the stored credentials and the display name as its "name"
     * attribute, then switches to a login connection. connectConnection here blocks inside the
     * connected() callback until the new connection opens.
     */
    private void register() {
        AppLog.info("xmpp: register");

        try {
            Map<String, String> attr = new HashMap<>();
            attr.put("name", displayName);

            AccountManager accountManager = AccountManager.getInstance(connection);
            accountManager.createAccount(userName, password, attr);
            AppLog.info("xmpp: register: success, name = %s", accountManager.getAccountAttribute("name"));

            // The registration listener is removed before disconnecting, so its connectionClosed
            // does not post a connection error for this intended close.
            if (registerConnectionListener != null && connection != null) {
                connection.removeConnectionListener(registerConnectionListener);
                connection.disconnect();
            }

            initForLogin(userName, password);
            connectConnection();
        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
            AppLog.info("xmpp: register: error %s", e.getMessage());
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST_REGISTER_ERROR"));
        }
    }

    private void registerChatListener() {
        if (chatMessageListener != null && connection != null) {
            connection.removeSyncStanzaListener(chatMessageListener);
        }
        try {
            AppLog.info("xmpp: receiveStanza");
            // setDefaultSubscriptionMode is a static setting for rosters created afterwards;
            // accept_all makes them approve incoming subscription requests on their own.
            Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);

            // NORMAL_OR_CHAT lets through messages of type normal or chat; groupchat messages go
            // to the listener from joinGroupMessageListener instead.
            StanzaFilter filter = MessageTypeFilter.NORMAL_OR_CHAT;
            chatMessageListener = stanza -> handleChatMessage(stanza);

            connection.addSyncStanzaListener(chatMessageListener, filter);
        } catch (Throwable error) {
            AppLog.info("xmpp: receiveStanza: error = %s", error.getMessage());
        }
    }

    // ===================================================================================
    // Rooms
    // ===================================================================================

    private void configRoom(String room) {
        // The room name is only logged; the method does nothing but install the group message
        // listener.
        AppLog.info("xmpp: configRoom: %s", room);
        joinGroupMessageListener();
    }

    /**
     * Returns early without any event when there is no connection; otherwise it ends by posting
     * either a join success or a join error event.
     */
    public void joinChatRoom(String room) {
        AppLog.info("xmpp: joinChatRoom: %s", room);
        if (connection == null) {
            AppLog.info("xmpp: joinChatRoom: connection == null");
            return;
        }

        try {
            // Get the MultiUserChatManager
            multiUserChatManager = MultiUserChatManager.getInstanceFor(connection);

            multiUserChat = multiUserChatManager.getMultiUserChat(room);

            // Asks the room to replay up to 25 of its latest stanzas on join. Because a joined
            // room is left first, every call ends in a new join with a new replay.
            DiscussionHistory history = new DiscussionHistory();
            history.setMaxStanzas(25);

            if (multiUserChat.isJoined()) {
                multiUserChat.leave();
            }

            // The nickname in the room is the user's id from the stored user info, and the wait
            // for the server's answer uses the library's default reply timeout.
            multiUserChat.join(PrefManager.getUserInfo(context).getId(), null, history, SmackConfiguration.getDefaultPacketReplyTimeout());
        } catch (SmackException | XMPPException.XMPPErrorException e) {
            AppLog.info("xmpp: joinChatRoom: error = %s", e.getMessage());
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST__JOIN_ROOMS_ERROR"));
        } catch (Throwable error) {
            AppLog.info("xmpp: joinChatRoom: error = %s", error.getMessage());
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST__JOIN_ROOMS_ERROR"));
        }

        // Success is judged by the room's joined flag rather than by the absence of an exception;
        // only on success is the group listener installed.
        if (multiUserChat.isJoined()) {
            AppLog.info("xmpp: joinChatRoom: Success");
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST__JOIN_ROOMS_SUCCESS"));
            configRoom(room);
        } else {
            AppLog.info("xmpp: joinChatRoom: Failed");
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST__JOIN_ROOMS_ERROR"));
        }
    }

    private void joinGroupMessageListener() {
        AppLog.info("xmpp: receiveGroupMessages");
        if (connection == null) {
            AppLog.info("xmpp: receiveGroupMessages: connection == null");
            return;
        }

        if (groupMessageListener != null) {
            connection.removeSyncStanzaListener(groupMessageListener);
        }

        // GROUPCHAT matches groupchat messages from every room on this connection, not only the
        // one just joined.
        StanzaFilter filter = MessageTypeFilter.GROUPCHAT;

        groupMessageListener = stanza -> receiveGroupMessage(stanza);

        connection.addSyncStanzaListener(groupMessageListener, filter);
    }

    /**
     * Posts a GroupMembers event even after an error, holding the members found up to that point;
     * it also points multiUserChat at this room.
     */
    public void fetchRoomMembers(String roomId) {
        AppLog.info("xmpp: getRoomMembers: %s ", roomId);
        if (connection == null) {
            AppLog.info("xmpp: getRoomMembers: connection == null");
            return;
        }

        List<UserModel> roomMembers = new ArrayList<>();
        try {
            multiUserChatManager = MultiUserChatManager.getInstanceFor(connection);
            multiUserChat = this.multiUserChatManager.getMultiUserChat(roomId);
            // Occupants whose real JID the room does not reveal are skipped. The user is left out
            // by comparing the part before "@domainname"; for example, "u42@domainname/res" gives
            // "u42".
            for (String occupant : multiUserChat.getOccupants()) {
                Occupant occupant1 = multiUserChat.getOccupant(occupant);
                if (occupant1.getJid() != null) {
                    String[] account = occupant1.getJid().split("@domainname");
                    if (!account[0].equals(PrefManager.getUserInfo(context).getId())) {
                        UserModel friend = new UserModel(account[0], occupant1.getNick());
                        roomMembers.add(friend);
                        AppLog.info("xmpp: getRoomMembers: UserModel %n ID = %s %n Name = %s %n Image = %s", friend.getId(), friend.getName(), friend.getAvatar());
                    }
                }
            }
        } catch (Exception e) {
            AppLog.info("xmpp: getRoomMembers: error = %s", e.getMessage());
        } catch (Throwable error) {
            AppLog.info("xmpp: getRoomMembers: error = %s", error.getMessage());
        }
        GroupMembers groupMembers = new GroupMembers(roomMembers);
        EventBus.getDefault().post(groupMembers);
    }

    // ===================================================================================
    // Services
    // ===================================================================================

    public void fetchServicesList() {
        // Returns early without an event when there is no connection; otherwise it posts a
        // Services event, even after an error, with the services gathered up to then.
        AppLog.info("xmpp: getServicesList: started");
        if (connection == null) {
            AppLog.info("xmpp: getServicesList: connection == null");
            return;
        }

        List<ServiceModel> chatServices = new ArrayList<>();
        try {
            multiUserChatManager = MultiUserChatManager.getInstanceFor(connection);

            List<String> serviceNames = multiUserChatManager.getServiceNames();
            // For each MUC service, every hosted room is queried for its info, one server round
            // trip per room, to count the rooms and sum their occupants. For example, rooms with 3
            // and 5 occupants give numOfRooms 2 and numOfUsers 8.
            for (int i = 0; i < serviceNames.size(); i++) {
                int numOfRooms = 0;
                int numOfUsers = 0;
                // A failure within one service keeps the counts reached so far, and that service
                // is still added to the list.
                try {
                    Collection<HostedRoom> hostedRooms = multiUserChatManager.getHostedRooms(serviceNames.get(i));
                    if (!hostedRooms.isEmpty()) {
                        for (HostedRoom hostedRoom : hostedRooms) {
                            RoomInfo info = multiUserChatManager.getRoomInfo(hostedRoom.getJid());
                            numOfRooms++;
                            numOfUsers += info.getOccupantsCount();
                        }
                    }
                } catch (Exception e) {
                    AppLog.info("xmpp: getServicesList: error = %s", e.getMessage());
                }
                // split takes a regular expression, so the dot matches any character.
                // "conference.domainname" gives "conference", which serves as both the title and
                // the image key.
                String[] temp = serviceNames.get(i).split(".domainname");
                ServiceModel service = new ServiceModel(serviceNames.get(i), temp[0], numOfUsers, numOfRooms, temp[0]);
                chatServices.add(service);
                AppLog.info("xmpp: getServicesList: ServiceModel %n ID = %s %n Title = %s %n users = %s %n rooms = %s %n image = %s", service.getId(), service.getTitle(), service.getUsers(), service.getRooms(), service.getImageUrl());
            }
        } catch (Exception e) {
            AppLog.info("xmpp: getServicesList: error = %s", e.getMessage());
        } catch (Throwable error) {
            AppLog.info("xmpp: getServicesList: error = %s", error.getMessage());
        }
        Services chatServicesList = new Services(chatServices);
        EventBus.getDefault().post(chatServicesList);
    }

    /**
     * Posts a Rooms event even after an error, holding the rooms read before it; without a
     * connection it returns without any event.
     */
    public void fetchRoomsList(String subDomain) {
        AppLog.info("xmpp: getRoomsList: started");
        if (connection == null) {
            AppLog.info("xmpp: getRoomsList: connection == null");
            return;
        }

        List<RoomModel> rooms = new ArrayList<>();
        try {
            multiUserChatManager = MultiUserChatManager.getInstanceFor(connection);
            Collection<HostedRoom> hostedRooms = multiUserChatManager.getHostedRooms(subDomain);
            String[] serviceName = subDomain.split(".domainname");

            if (!hostedRooms.isEmpty()) {
                for (HostedRoom hostedRoom : hostedRooms) {
                    RoomInfo info = multiUserChatManager.getRoomInfo(hostedRoom.getJid());
                    String[] roomName = info.getRoom().split("@" + serviceName[0] + ".domainname");
                    RoomModel room = new RoomModel(info.getRoom(), info.getName(), info.getDescription(), info.getSubject(), 30, info.getOccupantsCount(), info.isPasswordProtected(), roomName[0]);
                    rooms.add(room);
                    AppLog.info("xmpp: getRoomsList: RoomModel %n ID = %s %n Name = %s %n Description = %s %n Topic = %s  %n OccupantsMax = %s %n OccupantsCount = %s %n Password = %s %n Image = %s", room.getId(), room.getName(), room.getDescription(), room.getTopic(), room.getMaxOccupants(), room.getNumOccupants(), room.isPasswordProtected(), room.getImageUrl());
                }
            }
        } catch (Exception e) {
            AppLog.info("xmpp: getRoomsList: error = %s", e.getMessage());
        } catch (Throwable error) {
            AppLog.info("xmpp: getRoomsList: error = %s", error.getMessage());
        }
        Rooms chatRooms = new Rooms(rooms);
        EventBus.getDefault().post(chatRooms);
    }

    // ===================================================================================
    // Images
    // ===================================================================================

    private void uploadImage(Bitmap image, String id, MessageModel messageModel) {
        // The bitmap is compressed as JPEG at quality 100 and sent as Base64 text; Base64.DEFAULT
        // inserts line breaks into the encoded output.
        ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, imageStream);
        byte[] imageByte = imageStream.toByteArray();

        String encImage = Base64.encodeToString(imageByte, Base64.DEFAULT);

        try {
            pendingImageJson = new JSONObject();
            pendingImageJson.put("name", id);
            pendingImageJson.put("image", encImage);
            pendingImageJson.put("type", "post");
        } catch (JSONException error) {
            AppLog.info("xmpp: uploadImage: error %s", error.getMessage());
        }
        // The request goes to the chat HTTP base URL with "uploadImage" appended. On success,
        // onImageUploaded sends the message; on error, logUploadError only logs. This class
        // removes queued messages only when their echo arrives in handleChatMessage.
        JsonObjectRequest uploadImageRequest = new JsonObjectRequest(Request.Method.POST, PrefsStore.getSettings(context).getServerSettingsModel().getChatHttpUrl() + "uploadImage", pendingImageJson, (JSONObject response) -> onImageUploaded(messageModel, response), XmppManager::logUploadError);

        // Without a context the request is built but never queued, so nothing is uploaded.
        if (context != null) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            requestQueue.add(uploadImageRequest);
        }
    }

    /**
     * The server's response is ignored; any successful answer leads to the message being sent
     * through ConnectXmpp.sendMessage, after which the Volley cache is cleared.
     */
    private void onImageUploaded(MessageModel messageModel, @SuppressWarnings("unused") JSONObject response) {
        ConnectXmpp.sendMessage(context, MessageModel.toJson(messageModel));
        requestQueue.getCache().clear();
    }

    // ===================================================================================
    // Chat
    // ===================================================================================

    public void sendStanza(String message) {
        // Returns early without an event when there is no connection.
        AppLog.info("xmpp: sendStanza");

        if (connection == null) {
            AppLog.info("xmpp: sendStanza: connection == null");
            return;
        }

        try {
            MessageModel messageModel = MessageModel.fromJson(message);
            // The whole JSON message, not only its text, is encoded with CryptoUtils.encode;
            // handleChatMessage decodes it with CryptoUtils.decode before parsing.
            String messageBody = CryptoUtils.encode(message);

            Message msg2 = new Message(messageModel.getReceiver().getJid(), Message.Type.chat);
            msg2.setSubject("Avery");
            msg2.setBody(messageBody);
            connection.sendStanza(msg2);

            // The same body also goes to the sender's own JID. When that copy reaches
            // handleChatMessage, the sender id matches the logged-in user, so the message is
            // dropped from the stored queue and saved locally.
            Message msg1 = new Message(messageModel.getUser().getJid(), Message.Type.chat);
            msg1.setSubject("Avery");
            msg1.setBody(messageBody);
            connection.sendStanza(msg1);

            // After both stanzas, the raw JSON is also handed to SendChatMessageRequest over HTTP.
            // If the first send throws, neither the self copy nor the HTTP request happens.
            SendChatMessageRequest sendChatMessageRequest = new SendChatMessageRequest(context, SendChatMessageRequest.getDefaultTag());
            sendChatMessageRequest.sendChatMessage(messageModel.getUser().getId(), messageModel.getReceiver().getId(), message);
        } catch (SmackException.NotConnectedException e) {
            AppLog.info("xmpp: sendStanza: error = %s", e.getMessage());
        } catch (Throwable error) {
            AppLog.info("xmpp: sendStanza: error = %s", error.getMessage());
        }
    }

    /**
     * Resends every message in the stored queue without removing any. Entries leave the queue only
     * when their echo comes back through handleChatMessage, so a message can be sent again on each
     * login until then.
     */
    private void sendPendingMessages() {
        ArrayList<MessageModel> messages = PrefManager.getMessagesQueue(context);
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getImage() != null) {
                // An image message whose URL answers a HEAD request with 200 is sent at once.
                // Otherwise the bitmap that ImageUtils.loadBitmap gives for the message id is
                // uploaded first, and the message is sent only after the upload succeeds. The URL
                // check runs on this thread.
                if (isUrlReachable(messages.get(i).getImageUrl())) {
                    sendStanza(MessageModel.toJson(messages.get(i)));
                } else {
                    Bitmap bitmap = ImageUtils.loadBitmap(context, messages.get(i).getId(), "jpg", R.drawable.ic_image_default);
                    uploadImage(bitmap, messages.get(i).getId(), messages.get(i));
                }
            } else {
                sendStanza(MessageModel.toJson(messages.get(i)));
            }
        }
    }

    /**
     * Sends to multiUserChat, the room set by the last joinChatRoom or fetchRoomMembers call. The
     * text goes out as given, without CryptoUtils encoding, which matches receiveGroupMessage
     * parsing bodies directly as JSON.
     */
    public void sendGroupChat(String text) {
        AppLog.info("xmpp: sendGroupChat");
        try {
            Message message = new Message();
            message.setSubject("Avery");
            message.setBody(text);
            multiUserChat.sendMessage(message);
        } catch (SmackException.NotConnectedException e) {
            AppLog.info("xmpp: sendGroupChat: error = %s ", e.getMessage());
        } catch (Throwable error) {
            AppLog.info("xmpp: sendGroupChat: error = %s", error.getMessage());
        }
    }

    // ===================================================================================
    // Friends
    // ===================================================================================

    public void deleteFriend(String message) {
        // The argument is a user JSON; its id plus "@domainname" names the roster entry to remove.
        // A roster that is not yet loaded is reloaded first, and a failed reload is logged while
        // the removal is still tried.
        AppLog.info("xmpp: deleteFriend:");
        if (connection == null) {
            AppLog.info("xmpp: deleteFriend: connection == null");
            return;
        }
        Roster roster;
        try {
            UserModel messageModel = UserModel.fromJson(message);
            String senderName = messageModel.getId();
            roster = Roster.getInstanceFor(connection);
            if (!roster.isLoaded()) {
                try {
                    roster.reloadAndWait();
                } catch (SmackException.NotLoggedInException | SmackException.NotConnectedException | InterruptedException e) {
                    AppLog.info("xmpp: deleteFriend: error = %s", e.getMessage());
                }
            }

            try {
                roster.removeEntry(roster.getEntry(senderName + "@domainname"));
            } catch (SmackException.NotLoggedInException | SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                AppLog.info("xmpp: deleteFriend: error = %s", e.getMessage());
            }
        } catch (Throwable error) {
            AppLog.info("xmpp: deleteFriend: error = %s", error.getMessage());
        }
    }

    /**
     * Called for each incoming chat message with the other party's id and name. It asks the server
     * to add the roster entry id@domainname with no groups, loading the roster first if needed.
     */
    private void addFriend(String id, String name) {
        AppLog.info("xmpp: addFriend: %s", name);

        if (connection == null) {
            AppLog.info("xmpp: addFriend: connection == null");
            return;
        }

        try {
            Roster roster = Roster.getInstanceFor(connection);
            if (!roster.isLoaded()) {
                try {
                    roster.reloadAndWait();
                } catch (SmackException.NotLoggedInException | SmackException.NotConnectedException | InterruptedException e) {
                    AppLog.info("xmpp: addFriend: error = %s", e.getMessage());
                }
            }
            try {
                roster.createEntry(id + "@domainname", name, null);
            } catch (SmackException.NotLoggedInException | SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                AppLog.info("xmpp: addFriend: error = %s", e.getMessage());
            }
        } catch (Throwable error) {
            AppLog.info("xmpp: addFriend: error = %s", error.getMessage());
        }
    }

    /**
     * Detaches the listener installed by fetchFriendsStatus; the roster and listener fields keep
     * their values.
     */
    public void removeRosterListener() {
        if (roster != null && rosterListener != null) {
            roster.removeRosterListener(rosterListener);
        }
    }

    /**
     * The presence is always of type available, with status text "Online" and priority 1. Only its
     * mode changes: available when isOnline and MyApplication.enabled are both true, away
     * otherwise.
     */
    public void setOnlineStatus(boolean isOnline) {
        AppLog.info("xmpp: setStatus %s", isOnline);
        if (connection == null) {
            AppLog.info("xmpp: setStatus: connection == null");
            return;
        }

        Presence presence = new Presence(Presence.Type.available);
        presence.setMode(Presence.Mode.away);
        // fetchFriendsStatus counts a friend as online only when the presence is available and its
        // mode is available. So setOnlineStatus(false), which sends available with mode away,
        // reads back there as not online.
        if (isOnline && MyApplication.enabled) {
            presence.setMode(Presence.Mode.available);
        }
        presence.setStatus("Online");
        presence.setPriority(1);

        try {
            connection.sendStanza(presence);
        } catch (SmackException.NotConnectedException e) {
            AppLog.info("xmpp: setStatus: error = %s", e.getMessage());
        } catch (Throwable error) {
            AppLog.info("xmpp: setStatus: error = %s", error.getMessage());
        }
    }

    /**
     * Posts a FriendsStatus event with one entry per roster entry, then replaces the roster
     * listener so that an added entry or any presence change reruns this whole method and posts a
     * fresh full list. An error before the post leaves no event.
     */
    public void fetchFriendsStatus() {
        AppLog.info("xmpp: getFriendsStatus");
        if (connection == null) {
            AppLog.info("xmpp: getFriendsStatus: connection == null");
            return;
        }

        List<FriendOnlineStatus> friendOnlineStatus = new ArrayList<>();
        try {
            roster = Roster.getInstanceFor(connection);
            Collection<RosterEntry> entries = roster.getEntries();
            for (RosterEntry entry : entries) {
                Presence entryPresence = roster.getPresence(entry.getUser());
                // The id is the JID's part before "@domainname". For example, "bob@domainname"
                // with an available presence in away mode gives FriendOnlineStatus("bob", false).
                String[] senderName = entry.getUser().split("@domainname");
                friendOnlineStatus.add(new FriendOnlineStatus(senderName[0], entryPresence.isAvailable() && entryPresence.getMode().equals(Presence.Mode.available)));
            }
            FriendsStatus friendsStatus = new FriendsStatus(friendOnlineStatus);
            EventBus.getDefault().post(friendsStatus);

            removeRosterListener();
            rosterListener = new RosterListener() {
                @Override
                public void entriesAdded(Collection<String> arg0) {
                    fetchFriendsStatus();
                }

                @Override
                public void entriesDeleted(Collection<String> arg0) {
                }

                @Override
                public void entriesUpdated(Collection<String> arg0) {
                }

                @Override
                public void presenceChanged(Presence arg0) {
                    fetchFriendsStatus();
                }
            };
            roster.addRosterListener(rosterListener);
        } catch (Exception e) {
            AppLog.info("xmpp: getFriendsStatus: error = %s", e.getMessage());
        } catch (Throwable error) {
            AppLog.info("xmpp: getFriendsStatus: error = %s", error.getMessage());
        }
    }

    /**
     * Copies every roster entry into the local database as a friend and creates a dialog table for
     * it; authenticated() calls it only while the stored flag is unset.
     */
    public void getFriends() {
        AppLog.info("xmpp: getFriends");
        if (connection == null) {
            AppLog.info("xmpp: getFriends: connection == null");
            return;
        }


        try {
            ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(context);
            roster = Roster.getInstanceFor(connection);
            Collection<RosterEntry> entries = roster.getEntries();
            for (RosterEntry entry : entries) {
                String[] senderName = entry.getUser().split("@domainname");
                UserModel friend = new UserModel(senderName[0], entry.getName());
                chatDatabaseHelper.addFriend(friend);
                chatDatabaseHelper.createDialogTable(friend);
                AppLog.info("xmpp: getFriends %s", entry);
            }
        } catch (Throwable error) {
            AppLog.info("xmpp: getFriends: error = %s", error.getMessage());
        }
    }

    /**
     * The argument is a user JSON. A deny item for id@domainname with order value 7 is appended to
     * the list read from the server, the whole list is written back as BLOCK_LIST_6 and made
     * active, and then the user is removed from the roster and from the local friends table.
     */
    public void blockFriend(String message) {
        try {
            UserModel msg = UserModel.fromJson(message);
            String username = msg.getId();
            AppLog.info("xmpp: blockFriend: %s", username);
            PrivacyItem item = new PrivacyItem(PrivacyItem.Type.jid, username + "@domainname", false, 7L);
            // getBlockedUserList returns null when the manager is unset or the list cannot be
            // read; the method then starts from an empty list.
            List<PrivacyItem> items = getBlockedUserList();
            if (items == null) {
                items = new ArrayList<>();
            }
            items.add(item);

            try {
                privacyListManager.updatePrivacyList("BLOCK_LIST_6", items);
                privacyListManager.setActiveListName("BLOCK_LIST_6");
                AppLog.info("xmpp: blockFriend: success");
                // The success event and the roster and database removals run only after the server
                // accepted the updated list; a rejected update posts BlockEvent with false
                // instead.
                EventBus.getDefault().post(new BlockEvent(msg, true));
                deleteFriend(message);
                new ChatDatabaseHelper(context).removeFriend(msg);
            } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                AppLog.info("xmpp: blockFriend: error = %s", e.getMessage());
                EventBus.getDefault().post(new BlockEvent(msg, false));
            }
        } catch (Throwable error) {
            AppLog.info("xmpp: blockFriend: error = %s", error.getMessage());
        }
    }

    /**
     * Returns the items of BLOCK_LIST_6, or null when the manager is not set up or the list cannot
     * be fetched. As a side effect, each blocked user's id is added to the local block list.
     */
    public List<PrivacyItem> getBlockedUserList() {
        AppLog.info("xmpp: getBlockedUserList");
        PrivacyList blockList = null;
        List<PrivacyItem> items = null;
        try {
            if (privacyListManager != null) {
                try {
                    blockList = privacyListManager.getPrivacyList("BLOCK_LIST_6");
                } catch (SmackException.NoResponseException | SmackException.NotConnectedException e) {
                    AppLog.info("xmpp: getBlockedUserList: error = %s", e.getMessage());
                }

                if (blockList != null) {
                    items = blockList.getItems();
                    for (PrivacyItem item : items) {
                        // The id is the value's part before "@domainname", so "bob@domainname"
                        // gives "bob". A value without that text makes substring throw; the
                        // Throwable catch logs it, the loop stops there, and the full item list is
                        // still returned.
                        String jid = item.getValue().substring(0, item.getValue().indexOf("@domainname"));
                        PrefManager.addUserToBlockList(context, new UserModel(jid));
                        AppLog.info("xmpp: getBlockedUserList: %s", jid);
                    }
                }
            }
        } catch (XMPPException e) {
            AppLog.info("xmpp: getBlockedUserList: error = %s", e.getMessage());
        } catch (Throwable error) {
            AppLog.info("xmpp: getBlockedUserList: error = %s", error.getMessage());
        }
        return items;
    }

    // ===================================================================================
    // Receive Message
    // ===================================================================================

    private static void receiveGroupMessage(Stanza message) throws SmackException.NotConnectedException {
        // Group message bodies are parsed as JSON directly, without CryptoUtils decoding, then
        // marked as sent and posted; nothing is stored or notified for them, and stanzas without a
        // body are ignored.
        Message msg = (Message) message;
        if (msg.getBody() != null) {
            try {
                AppLog.info("xmpp: receiveGroupMessages: message.getBody() = %s", msg.getBody());

                MessageModel msgModel = MessageModel.fromJson(msg.getBody());
                msgModel.setSentSuccess(true);
                EventBus.getDefault().post(msgModel);
                AppLog.info("xmpp: receiveGroupMessages: MessageModel %n ID = %s %n Text = %s %n Date = %s %n SenderID = %s %n SenderName = %s %n SenderImage = %s", msgModel.getId(), msgModel.getText(), msgModel.getCreatedAt(), msgModel.getUser().getId(), msgModel.getUser().getName(), msgModel.getUser().getAvatar());
            } catch (Exception e) {
                AppLog.info("xmpp: receiveGroupMessages: error = %s", e.getMessage());
                AppLog.info("xmpp: receiveGroupMessages: error = %s", e.getLocalizedMessage());
                AppLog.info("xmpp: receiveGroupMessages: error = %s", e.toString());
            } catch (Throwable error) {
                AppLog.info("xmpp: receiveGroupMessages: error = %s", error.getMessage());
            }
        }
    }

    /**
     * Decodes and parses the body, posts the message, updates the queue and roster, stores it and
     * may raise a notification. Once parsing works, it also posts UpdateDialog; stanzas without a
     * body are ignored.
     */
    private void handleChatMessage(Stanza message) throws SmackException.NotConnectedException {
        Message msg = (Message) message;
        if (msg.getBody() != null) {
            try {
                String messageBody = CryptoUtils.decode(msg.getBody());
                MessageModel messageModel = MessageModel.fromJson(messageBody);
                messageModel.setSentSuccess(true);
                EventBus.getDefault().post(messageModel);

                // A message whose sender is the logged-in user, such as the copy sendStanza sends
                // to the user's own JID, is removed from the stored queue, and its receiver
                // becomes a roster entry; otherwise the sender is added.
                if (messageModel.getUser().getId().equals(PrefManager.getUserInfo(context).getId())) {
                    PrefManager.removeMessageFromQueue(context, messageModel);
                    addFriend(messageModel.getReceiver().getId(), messageModel.getReceiver().getName());
                } else {
                    addFriend(messageModel.getUser().getId(), messageModel.getUser().getName());
                }

                ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(context);
                boolean successDb = chatDatabaseHelper.storeMessage(messageModel);
                if (successDb) {
                    // A notification needs a stored message, a sender id different from
                    // MyApplication.sessionId, a mute flag that reads "0", a logged-in user and
                    // message notifications turned on. For example, a message from "bob" while
                    // sessionId is "bob" is stored but shows no notification.
                    if ((MyApplication.sessionId == null || !MyApplication.sessionId.equals(messageModel.getUser().getId())) && chatDatabaseHelper.isFriendMuted(messageModel.getUser()).equals("0")) {
                        LocalSettingsModel settings = PrefsStore.getLocalSettings(context);
                        if (PrefManager.isLoggedIn(context) && settings.isMessageNotification()) {
                            NotificationHelper.showMessageNotification(context, messageModel.getUser().getName(), messageModel.getText(), messageModel.getCreatedAt(), messageModel.getUser().getAvatar(), messageBody, messageModel.getReceiver().getId());
                        }
                    }
                }
                // UpdateDialog is posted whether or not the database store succeeded.
                UpdateDialog updateDialogEvent = new UpdateDialog(messageModel);
                EventBus.getDefault().post(updateDialogEvent);
                AppLog.info("xmpp: receiveStanza: MessageModel %n ID = %s %n Text = %s %n Date = %s %n SenderID = %s %n SenderName = %s %n SenderImage = %s", messageModel.getId(), messageModel.getText(), messageModel.getCreatedAt(), messageModel.getUser().getId(), messageModel.getUser().getName(), messageModel.getUser().getAvatar());

            } catch (Exception error) {
                AppLog.info("xmpp: receiveStanza: error = %s", error.getMessage());
            }
        }
    }

    // ===================================================================================
    // Utils
    // ===================================================================================

    private static void logUploadError(VolleyError volleyError) {
        // Upload failures are only logged; no event is posted, and the message is not sent from
        // here.
        AppLog.info("xmpp: uploadImage: volleyError %s", volleyError.getMessage());
    }

    /**
     * Sends a HEAD request and returns true only for status 200. Any exception, such as one from a
     * null or malformed URL or a network failure, gives false, and the call blocks on the network.
     */
    private static boolean isUrlReachable(String url) {
        try {
            // setFollowRedirects is a static switch for all HttpURLConnection instances in the
            // process. With it off, a redirect answer returns its 3xx code and so counts as
            // unreachable.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            return (connection.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
