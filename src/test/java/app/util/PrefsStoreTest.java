/*
 * Checks PrefsStore's reading and writing of three kinds of stored data on a fresh Robolectric
 * application: server settings, local settings and the topic chosen per channel type. Reads return
 * defaults until something is saved, and every save is read back through a new get call.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.telnetia.app.models.data.LocalSettingsModel;
import com.telnetia.app.models.data.TopicModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsComeFromTheShippedDefaultsUntilServerSettingsAreSaved() {
        assertEquals("http://127.0.0.1:8080/", PrefsStore.getSettings(context).getServerSettingsModel().getServerUrl());

        // A partial JSON is enough for the fields it names to be read back. Its server keys are
        // snake_case, such as server_url and live_url.
        PrefsStore.saveSettings(context, "{\"serverSettingsModel\":{\"server_url\":\"http://127.0.0.1:9/api/\",\"live_url\":\"L\"},\"fg_active\":true}");

        assertEquals("http://127.0.0.1:9/api/", PrefsStore.getSettings(context).getServerSettingsModel().getServerUrl());
        assertEquals("L", PrefsStore.getSettings(context).getServerSettingsModel().getLiveUrl());
        assertTrue(PrefsStore.getSettings(context).isFgActive());
    }

    @Test
    public void localSettingsStartFromTheDefaultsAndKeepChanges() {
        LocalSettingsModel local = PrefsStore.getLocalSettings(context);
        assertTrue(local.isNormalNotification());
        // The local defaults give normal notifications and the grid channel view.
        assertEquals("grid", local.getChannelsView());

        local.setChannelsView("list");
        PrefsStore.saveLocalSettings(context, local);

        assertEquals("list", PrefsStore.getLocalSettings(context).getChannelsView());
    }

    @Test
    public void selectedTopicIsKeptPerChannelType() {
        // With nothing saved, the topic for a type has an empty id rather than being null.
        assertTrue(PrefsStore.getTopic(context, "tv").getIdTopic().isEmpty());

        PrefsStore.saveTopic(context, "tv", new TopicModel("ar_1", "News", ""));

        assertEquals("ar_1", PrefsStore.getTopic(context, "tv").getIdTopic());
        // Saving for "tv" leaves "radio" empty, so topics are kept per type string.
        assertTrue(PrefsStore.getTopic(context, "radio").getIdTopic().isEmpty());
        // Saving settings and topics does not mark the app as activated.
        assertFalse(PrefsStore.isActivated(context));
    }
}
