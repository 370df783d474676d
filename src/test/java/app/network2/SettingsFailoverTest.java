/*
 * Checks settings failover. The saved main server URL points at a closed local port, and a
 * settings fetch must end with the running ApiServer's URL saved as the server URL and its
 * settings stored.
 */
package app.network2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.util.PrefsStore;

import com.telnetia.app.models.data.settings.SettingsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import stubs.server.ApiServer;

/** A settings download that fails switches to the next unchecked main server and fetches again. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFailoverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unreachableServerFailsOverToTheNextMainServer() throws Exception {
        ApiServer server = ApiServer.start(0);
        try {
            int closedPort;
            // Binding port 0 and closing the socket at once gives a local port that nothing
            // listens on, so requests to it fail to connect.
            try (ServerSocket socket = new ServerSocket(0)) {
                closedPort = socket.getLocalPort();
            }
            // Rewrites every occurrence of the default base URL in the stored settings JSON to the
            // running server, so the other servers listed there are reachable and only the main
            // URL is then broken.
            SettingsModel settings = SettingsModel.fromJson(SettingsModel.toJson(PrefsStore.getSettings(context)).replace("http://127.0.0.1:8080/", server.baseUrl()));
            settings.getServerSettingsModel().setServerUrl("http://127.0.0.1:" + closedPort + "/");
            PrefsStore.saveSettings(context, SettingsModel.toJson(settings));

            new SettingsRequest(context, null).fetchSettings();
            // The welcome text is awaited as the sign that settings were fetched and stored after
            // the failover.
            ApiRequestsTest.await(() -> "Welcome".equals(PrefsStore.getSettings(context).getModModel().getModEn()));

            assertEquals(server.baseUrl(), PrefsStore.getSettings(context).getServerSettingsModel().getServerUrl());
        } finally {
            server.stop();
        }
    }
}
