/*
 * Drives the intro's activation step against a local test server, with one test per route: an
 * activation code, a playlist URL and an Xtream login. Each test fills a field and clicks its
 * button through submit. It then checks both the activity started next and what PrefsStore
 * recorded. The terms must be accepted first: the first test goes through that slide, and the
 * other two set the flag before building the activity so they can open their section header
 * directly.
 */
package com.telnetia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.telnetia.app.Launcher;
import com.telnetia.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.util.PrefsStore;
import stubs.server.ApiServer;

/** Activation on the intro's ActivateFragment against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private IntroActivity intro;

    @Before
    public void setUp() {
        // Port 0 lets the server take any free port. Settings are pointed at its base URL so the
        // activity's requests reach it.
        server = ApiServer.start(0);
        Launcher.pointSettingsAt(context, server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s. Unlike Wait.until it returns without asserting,
        // so the caller's own checks report a timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private Intent submit(int field, String text, int button) throws InterruptedException {
        ((TextView) intro.findViewById(field)).setText(text);
        // Cleared before the click so that a toast left over from an earlier step cannot end the
        // wait at once.
        ShadowToast.reset();
        intro.findViewById(button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(intro).peekNextStartedActivity() != null);
        // Consumes and returns the next started activity, or null when the click only produced a
        // toast.
        return shadowOf(intro).getNextStartedActivity();
    }

    @Test
    public void termsFirstThenAWrongCodeIsRefusedAndAnIssuedCodeActivates() throws Exception {
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Launcher.find(intro.getWindow().getDecorView(), "NEXT").performClick();
        // NEXT before the terms box is ticked is refused with the slide-3 error toast, and nothing
        // is recorded.
        assertEquals(intro.getString(R.string.message_intro_slide3_error), ShadowToast.getTextOfLatestToast());
        intro.findViewById(R.id.termsCheckBox).performClick();
        Launcher.find(intro.getWindow().getDecorView(), "NEXT").performClick();
        assertTrue(PrefsStore.isTosAccepted(context));

        intro.findViewById(R.id.textHeader).performClick();
        // The server never issued this code, so no activity starts, its refusal shows as a toast
        // and activation stays off.
        assertNull(submit(R.id.activationCodeField, "FG000000", R.id.activateWithCode));
        assertEquals("Invalid activation code", ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsStore.isActivated(context));

        // The server issues a real code for an account. That code then activates with type FG and
        // is kept as the code in the FG settings.
        String code = Launcher.registerCode(server.baseUrl(), "viewer@example.com");
        Intent next = submit(R.id.activationCodeField, code, R.id.activateWithCode);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PrefsStore.isActivated(context));
        assertEquals("FG", PrefsStore.getActivatedType(context));
        assertEquals(code, PrefsStore.getFgSettings(context).getCode());
    }

    @Test
    public void aPlaylistUrlActivatesWithTheDownloadedList() throws Exception {
        PrefsStore.setTosAccepted(context);
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        String url = server.baseUrl() + "live/playlist.m3u";
        intro.findViewById(R.id.urlHeader).performClick();
        Intent next = submit(R.id.urlField, url, R.id.activateWithUrl);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("M3uUrl", PrefsStore.getActivatedType(context));
        assertEquals(url, PrefsStore.getXtreamSettings(context).getUrl());
    }

    @Test
    public void anXtreamLoginActivatesThroughTheServerSetting() throws Exception {
        server.addXtreamUser("ann", "pw1");
        PrefsStore.setTosAccepted(context);
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.xtreamHeader).performClick();
        ((TextView) intro.findViewById(R.id.usernameField)).setText("ann");
        ((TextView) intro.findViewById(R.id.passwordField)).setText("pw1");
        Intent next = submit(R.id.serverField, "tv.provider.example", R.id.activateWithXtream);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Xtream", PrefsStore.getActivatedType(context));
        // The stored URL goes through the test server's androidApi.php, with the typed provider
        // host passed in its url parameter, rather than pointing at that host directly.
        assertTrue(PrefsStore.getXtreamSettings(context).getUrl().startsWith(server.baseUrl() + "android/androidApi.php?url=http://tv.provider.example/"));
    }
}
