/*
 * Runs HomeActivity under Robolectric with chosen settings and checks which notices DialogLauncher
 * shows. These are the rotating banner, the exit question on back, and the update notice. Each
 * test builds Home through home(), which saves merged settings before the activity starts.
 * banner() asks DialogLauncher for a banner in a fresh container and reads its title. notice()
 * drains the main looper and finds the AppNoticeDialog by its class-name tag. The banner's choice
 * rests on three SharedPreferences files: KEY_MESSAGE_OF_DAY, KEY_SHARE and dramalive3. The tests
 * write these directly between calls to move the day counters.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telnetia.app.M3uPlayer.model.XtreamModel;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.dialogs2.AppNoticeDialog;
import app.util.PrefsStore;

/** The notices Home shows: the prompt banner by its day counters, the exit dialog, the pending update notice. */
@RunWith(RobolectricTestRunner.class)
public class DialogLauncherTest {
    /**
     * One day in milliseconds: 24 * 3600 is int arithmetic giving 86400, and the 1000L factor
     * widens the product to long, so the result is 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every test starts Home after this, so the activated M3uUrl state and the static userAgent
     * are set again before each one.
     */
    @Before
    public void setUp() {
        PrefsStore.setActivated(context);
        PrefsStore.saveActivatedType(context, "M3uUrl");
        PrefsStore.saveXtreamSettings(context, new XtreamModel("http://127.0.0.1:9/list.m3u", "kai", false, true));
        MyApplication.userAgent = "M3uUrl";
    }

    /**
     * Settings are written before the activity is built so the Home created here reads them, and
     * the "tab" extra opens it on the settings tab.
     */
    private HomeActivity home(String settings) {
        TestSettings.save(context, "http://127.0.0.1:9/", settings);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class).putExtra("tab", "settings")).setup().get();
        // Runs work that Home posted during setup, such as dialogs it queued, before the test
        // looks at the screen.
        ShadowLooper.idleMainLooper();
        return home;
    }

    /**
     * Returns null when DialogLauncher added nothing to the container. Otherwise it asserts that
     * the container was switched from GONE to VISIBLE, and returns the banner's title text.
     */
    private static String banner(HomeActivity home) {
        FrameLayout root = new FrameLayout(home);
        root.setVisibility(View.GONE); // as the channel list hides its banner container first
        DialogLauncher.showBannerIfNeeded(home, root, home.getSupportFragmentManager());
        if (root.getChildCount() == 0) return null;
        assertEquals(View.VISIBLE, root.getVisibility());
        return ((TextView) root.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Idling first applies fragment transactions that were committed but still queued, so the
     * lookup sees them; the result is null when no notice was shown.
     */
    private static AppNoticeDialog notice(HomeActivity home) {
        ShadowLooper.idleMainLooper();
        return (AppNoticeDialog) home.getSupportFragmentManager().findFragmentByTag(AppNoticeDialog.class.getName());
    }

    @Test
    public void theBannerShowsTheMessageOfDayOnceThenShareAfterThreeDaysThenRate() {
        // Version 28.0 is the same value the last test treats as installed, so no update notice
        // competes with the banner here.
        HomeActivity home = home("\"appVersionModel\":{\"androidAppVersion\":\"28.0\",\"update_url\":\"https://play.google.com/store/apps/details?id=x\"},"
                + "\"modModel\":{\"mod_en\":\"Welcome\",\"mod_url\":\"http://127.0.0.1:9/news\"}");
        // All three counter files are cleared so that state written during Home's own startup
        // cannot decide the first banner.
        context.getSharedPreferences("KEY_MESSAGE_OF_DAY", 0).edit().clear().commit();
        context.getSharedPreferences("KEY_SHARE", 0).edit().clear().commit();
        context.getSharedPreferences("dramalive3", 0).edit().clear().commit();
        assertEquals("Welcome", banner(home));
        // Marks the message's link as seen, as closing it would, so the banner falls through to
        // the share and rate checks.
        context.getSharedPreferences("KEY_MESSAGE_OF_DAY", 0).edit().putBoolean("http://127.0.0.1:9/news", true).commit();

        assertNull(banner(home)); // the first run only starts the share and rate clocks
        // Share last shown two days ago and first launch one day ago: neither the three-day share
        // limit nor the rate limit is reached.
        context.getSharedPreferences("KEY_SHARE", 0).edit().putLong("KEY_SHARE_DATE_LASTSHOW", System.currentTimeMillis() - 2 * DAY).commit();
        context.getSharedPreferences("dramalive3", 0).edit().putLong("date_firstlaunch", System.currentTimeMillis() - DAY).commit();
        assertNull(banner(home));

        // The extra second puts the share time past three days even though the clock moves between
        // this write and the check.
        context.getSharedPreferences("KEY_SHARE", 0).edit().putLong("KEY_SHARE_DATE_LASTSHOW", System.currentTimeMillis() - 3 * DAY - 1000).commit();
        assertEquals(home.getString(R.string.share_review), banner(home));
        // Resetting the share time to now takes share out of the running; first launch two days
        // plus a second ago then makes the rate prompt due.
        context.getSharedPreferences("KEY_SHARE", 0).edit().putLong("KEY_SHARE_DATE_LASTSHOW", System.currentTimeMillis()).commit();
        context.getSharedPreferences("dramalive3", 0).edit().putLong("date_firstlaunch", System.currentTimeMillis() - 2 * DAY - 1000).commit();
        assertEquals(home.getString(R.string.ratenow), banner(home));
        // The dontshowagain flag silences the rate prompt even though its two days have passed,
        // leaving no banner at all.
        context.getSharedPreferences("dramalive3", 0).edit().putBoolean("dontshowagain", true).commit();
        assertNull(banner(home));
    }

    @Test
    public void closingTheMessageOfDayMarksItsLinkAsSeen() {
        HomeActivity home = home("\"modModel\":{\"mod_en\":\"Welcome\",\"mod_url\":\"http://127.0.0.1:9/news2\"}");
        FrameLayout root = new FrameLayout(home);
        // Here the container stays visible until the close button hides it.
        DialogLauncher.showBannerIfNeeded(home, root, home.getSupportFragmentManager());
        // Closing both hides the container and stores the link under KEY_MESSAGE_OF_DAY, so the
        // same message is not offered again.
        root.findViewById(R.id.frameClose).performClick();
        assertEquals(View.GONE, root.getVisibility());
        assertTrue(context.getSharedPreferences("KEY_MESSAGE_OF_DAY", 0).getBoolean("http://127.0.0.1:9/news2", false));
    }

    @Test
    public void backAtHomesRootAsksBeforeExiting() {
        HomeActivity home = home("\"appVersionModel\":{\"androidAppVersion\":\"28.0\"}");
        // Applies the settings tab's transactions first so the back press happens with Home at its
        // root, where it opens a KEY_EXIT notice instead of finishing.
        home.getSupportFragmentManager().executePendingTransactions();
        home.onBackPressed();
        assertEquals("KEY_EXIT", notice(home).getArguments().getString("type"));
    }

    @Test
    public void aNewerVersionShowsTheUpdateNoticeThatAForcedUpdateKeepsOpen() {
        // 29.0 is above the installed 28.0, so the update notice is due; forceUpdate makes it
        // non-dismissable.
        HomeActivity home = home("\"appVersionModel\":{\"forceUpdate\":true,\"androidAppVersion\":\"29.0\",\"update_url\":\"http://127.0.0.1:9/store\",\"update_url_direct\":\"http://127.0.0.1:9/app.apk\"}");
        AppNoticeDialog update = notice(home);
        assertEquals("KEY_UPDATE", update.getArguments().getString("type"));
        assertFalse(update.isCancelable());
        assertEquals(View.GONE, update.getDialog().findViewById(R.id.cancel_button).getVisibility());
        // Drops the activities started while Home was set up, so the next started activity is the
        // one the OK button sends.
        shadowOf(home).clearNextStartedActivities();
        update.getDialog().findViewById(R.id.ok_button).performClick();
        // no store app on this device: the direct download link
        assertEquals("http://127.0.0.1:9/app.apk", shadowOf(home).getNextStartedActivity().getDataString());
        // A forced update stays on screen after OK is pressed.
        assertTrue(update.isAdded());
    }

    @Test
    public void theInstalledVersionShowsNoUpdateNotice() {
        // Same version as installed, so even with forceUpdate set, a second explicit
        // showPendingDialogs call must add no notice.
        HomeActivity home = home("\"appVersionModel\":{\"forceUpdate\":true,\"androidAppVersion\":\"28.0\"}");
        DialogLauncher.showPendingDialogs(home, home.getSupportFragmentManager());
        assertNull(notice(home));
    }
}
