/*
 * Checks the intents that the cast sheet starts from a live channel. setUp stores default settings
 * and an activated M3uUrl state, and starts Home. It then clears the activities recorded so far,
 * so getNextStartedActivity returns only what a click sent. open() shows the sheet through
 * DialogLauncher.showLiveDetailsDialog, drains the looper, and finds CastDialog by its class-name
 * tag. The controller is kept so tearDown can take Home through pause, stop and destroy.
 */
package app.dialogs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.telnetia.app.M3uPlayer.model.XtreamModel;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.models.data.LiveModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.dialogs.DialogLauncher;
import app.dialogs.TestSettings;
import app.util.PrefsStore;

/** The cast sheet that the live screen's details item opens: the intents it sends. */
@RunWith(RobolectricTestRunner.class)
public class CastDialogTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HomeActivity host;
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() {
        // Empty parts leave the bundled defaults as they are, apart from the server URLs.
        TestSettings.save(context, "http://127.0.0.1:9/", "");
        PrefsStore.setActivated(context);
        PrefsStore.saveActivatedType(context, "M3uUrl");
        PrefsStore.saveXtreamSettings(context, new XtreamModel("http://127.0.0.1:9/list.m3u", "kai", false, true));
        MyApplication.userAgent = "M3uUrl";
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class).putExtra("tab", "settings")).setup();
        host = controller.get();
        ShadowLooper.idleMainLooper();
        // Home may start activities during setup; clearing them here keeps those out of each
        // test's assertions.
        shadowOf(host).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // Runs Home through the rest of its lifecycle so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    /**
     * The looper has to run before the lookup because the dialog's transaction is applied
     * asynchronously.
     */
    private CastDialog open(LiveModel model) {
        DialogLauncher.showLiveDetailsDialog(host, model, host.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        return (CastDialog) host.getSupportFragmentManager().findFragmentByTag(CastDialog.class.getName());
    }

    private static LiveModel channel() {
        // The "agent" value "none" is what the web-caster test expects to see sent as the
        // User-Agent header.
        return LiveModel.fromJson("{\"id_live\":\"live_tv_sport1\",\"name\":\"Sport 1\",\"url\":\"http://127.0.0.1:9/live/sport1.m3u8\",\"agent\":\"none\"}");
    }

    @Test
    public void miracastOpensTheSystemCastSettings() {
        open(channel()).getDialog().findViewById(R.id.mira_cast_textView).performClick();
        // The Miracast entry sends the system cast-settings action and no stream data.
        assertEquals("android.settings.CAST_SETTINGS", shadowOf(host).getNextStartedActivity().getAction());
    }

    @Test
    public void theWebCasterGetsTheStreamWithItsAgent() {
        // Registers the caster's package with Robolectric's package manager so the sheet finds it
        // installed.
        PackageInfo caster = new PackageInfo();
        caster.packageName = "com.instantbits.cast.webvideo";
        shadowOf(context.getPackageManager()).installPackage(caster);
        open(channel()).getDialog().findViewById(R.id.web_caster_textView).performClick();
        Intent cast = shadowOf(host).getNextStartedActivity();
        assertEquals("com.instantbits.cast.webvideo", cast.getPackage());
        assertEquals("http://127.0.0.1:9/live/sport1.m3u8", cast.getDataString());
        // The stream's agent travels in a Bundle under the HTTP_HEADERS extra, keyed by
        // "User-Agent".
        assertEquals("none", cast.getBundleExtra("android.media.intent.extra.HTTP_HEADERS").getString("User-Agent"));
    }

    @Test
    public void withoutTheWebCasterAppNothingIsStarted() {
        // Without that package installed, the click starts no activity at all.
        open(channel()).getDialog().findViewById(R.id.web_caster_textView).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
