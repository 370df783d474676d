/*
 * Checks the update prompts of Utils.initializeAll and STP.cup against a local ApiServer's update
 * answer. A newer version in the answer shows exactly one dialog naming it, and the installed
 * version shows none. Each test points the settings at its own server, builds a plain Activity,
 * runs one or both checks and counts the showing dialogs whose text contains the version.
 */
package com.braroRia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentatro.STP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.dialogs.TestSettings;
import app.util.PrefsStore;
import stubs.server.ApiServer;

/** The two update checks the screens start (Utils.initializeAll on create, STP.cup on resume), against the stand-in's answer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateChecksTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test, so every test gets its own server on a free
     * port, stopped in tearDown.
     */
    private final ApiServer server = ApiServer.start(0);
    private Activity activity;

    @Before
    public void setUp() {
        // the placeholder update hosts are reached through the settings' server URL
        TestSettings.save(context, server.baseUrl(), "");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first search for any TextView whose text contains the string, so a partial match
     * counts.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The dialogs shown within two seconds whose text names the given version. */
    private int dialogsNaming(String version) throws InterruptedException {
        // Twenty rounds, each advancing the looper clock 100 ms and sleeping 20 ms, give two
        // seconds of looper time for the background request and the dialog it posts.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        int found = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also keeps dialogs that were dismissed, so isShowing filters those
            // out.
            if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), version)) {
                found++;
            }
        }
        return found;
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialog() throws InterruptedException {
        // Only ver1 is raised here, and the test expects the initializeAll check to react to it.
        server.updates().addProperty("ver1", "29");
        Utils.initializeAll(activity);
        // This dialog's text names the version as "v29.0", while the card in the next test names
        // "v29".
        assertEquals(1, dialogsNaming("v29.0"));
    }

    @Test
    public void aNewerVersionShowsTheForcedUpdateCard() throws InterruptedException {
        // Here only the version key is raised, the one the cup check is expected to react to.
        server.updates().addProperty("version", "29");
        STP.cup(activity);
        assertEquals(1, dialogsNaming("v29"));
    }

    @Test
    public void theInstalledVersionShowsNoUpdate() throws InterruptedException {
        Utils.initializeAll(activity);
        STP.cup(activity);
        // With neither key raised, no showing dialog may name v28.
        assertEquals(0, dialogsNaming("v28"));
    }
}
