package app.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.messages.MessageInput;
import com.telnetia.app.FgActivation;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.chat.model.MessageModel;
import com.telnetia.app.chat.model.MyInfoModel;
import com.telnetia.app.chat.model.UserModel;
import com.telnetia.app.chat.services.ConnectXmpp;
import com.telnetia.app.models.data.settings.SettingsModel;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.chat.prefs.PrefManager;
import app.chat.prefs.XmppManager;
import app.util.CryptoUtils;
import app.util.PrefsStore;
import stubs.server.ApiServer;

/** Home → messages: the friends list and a conversation, with a friend on another phone (a plain XMPP client). */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> bobInbox = new CopyOnWriteArrayList<>();
    private ApiServer server;
    private XMPPTCPConnection bobPhone;
    private UserModel ann, bob;

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        PrefsStore.saveSettings(context, SettingsModel.toJson(PrefsStore.getSettings(context)).replace("http://127.0.0.1:8080/", server.baseUrl()));
        FgActivation.activate(context);
        String a = "a" + System.nanoTime(), b = "b" + System.nanoTime();
        ann = new UserModel(a, "Ann");
        bob = new UserModel(b, "Bob");
        PrefManager.setUserInfo(context, new MyInfoModel(a, a + "@x.com", "Ann", "pw1", "f", "", ""));
        PrefManager.setLoggedIn(context, true);
        PrefManager.setChatEnabled(context, true);
        ConnectXmpp.register(context, a, "Ann", "pw1");
        await(() -> ConnectXmpp.getLoginState() == XmppManager.LoginState.LOGGED_IN);

        bobPhone = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("domainname").setHost("127.0.0.1").setPort(5222).build());
        bobPhone.connect();
        AccountManager.getInstance(bobPhone).createAccount(b, "pw2");
        bobPhone.login(b, "pw2");
        bobPhone.addSyncStanzaListener(s -> bobInbox.add(MessageModel.fromJson(CryptoUtils.decode(((Message) s).getBody())).getText()), MessageTypeFilter.NORMAL_OR_CHAT);
        bobPhone.sendStanza(new Presence(Presence.Type.available));
    }

    @After
    public void tearDown() {
        bobPhone.disconnect();
        ConnectXmpp.disconnect(context);
        server.stop();
    }

    @Test
    public void friendsListOpensTheConversationWhichReceivesAndSends() throws Exception {
        Message hello = new Message(ann.getJid(), Message.Type.chat);
        hello.setBody(CryptoUtils.encode(MessageModel.toJson(new MessageModel("m1" + bob.getId(), bob, "hello Ann", ann))));
        bobPhone.sendStanza(hello);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class).putExtra("message", "1")).setup().get();
        RecyclerView dialogs = home.findViewById(R.id.dialogsList);
        await(() -> shows(dialogs, "Bob"));
        dialogs.getChildAt(0).performClick();
        await(() -> home.findViewById(R.id.messagesList) != null && shows(home.findViewById(R.id.messagesList), "hello Ann"));

        MessageInput input = home.findViewById(R.id.input);
        input.getInputEditText().setText("   ");
        input.getButton().performClick();
        input.getInputEditText().setText("hi Bob");
        input.getButton().performClick();
        await(() -> shows(home.findViewById(R.id.messagesList), "hi Bob") && !bobInbox.isEmpty());
        Thread.sleep(500);
        assertEquals(List.of("hi Bob"), bobInbox);
    }
}
