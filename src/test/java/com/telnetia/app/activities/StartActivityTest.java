/*
 * Checks where the start screen leads depending on stored preferences: the intro on a first
 * launch, an update or banned-app notice that goes no further, or Home for an activated user. Each
 * test seeds PrefsStore and the package manager before start() builds the screen, then reads
 * either the next started activity or the "type" argument of the notice dialog. The last test goes
 * on into Home: it checks the drawer, switches to settings through it, and checks that back shows
 * the exit notice.
 */
package com.telnetia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.Menu;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.telnetia.app.Launcher;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.models.data.settings.SettingsModel;
import com.telnetia.app.M3uPlayer.model.XtreamModel;
import com.telnetia.app.fragments.FragmentConstants;
import com.telnetia.app.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.dialogs2.AppNoticeDialog;
import app.util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the lifecycle to resume; idling afterwards lets posted work such as navigation
     * or showing a dialog run before the test looks.
     */
    private StartActivity start() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Finds the notice by its class-name tag and returns its "type" argument; if no notice is
     * shown, this throws a NullPointerException and fails the test.
     */
    private static String noticeType(StartActivity activity) {
        DialogFragment notice = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AppNoticeDialog.class.getName());
        return notice.getArguments().getString("type");
    }

    @Test
    public void aFreshStartOpensTheIntro() {
        StartActivity activity = start();
        // A fresh start opens the intro and marks the first launch done.
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrefsStore.isFirstLaunch(context));
    }

    @Test
    public void aForcedUpdateShowsTheUpdateNoticeAndGoesNoFurther() {
        PrefsStore.setFirstLaunchDone(context); // a later start: the first one drops stored settings
        PrefsStore.saveSettings(context, "{\"adsModel\":{},\"appVersionModel\":{\"forceUpdate\":true,\"androidAppVersion\":\"99.0\"},"
                + "\"serverSettingsModel\":{\"server_url\":\"http://127.0.0.1:9/\",\"banned_apps\":[]}}");
        StartActivity activity = start();
        assertEquals("KEY_UPDATE", noticeType(activity));
        // Null means no activity was started, so the screen stopped at the notice.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anInstalledBannedAppShowsItsNoticeInsteadOfGoingOn() {
        PrefsStore.setFirstLaunchDone(context); // a later start: the first one drops stored settings
        // The settings list one banned package, and the next lines install that package into
        // Robolectric's package manager so the check finds it.
        PrefsStore.saveSettings(context, "{\"serverSettingsModel\":{\"server_url\":\"http://127.0.0.1:9/\",\"banned_apps\":[\"com.banned.app\"]}}");
        PackageInfo banned = new PackageInfo();
        banned.packageName = "com.banned.app";
        shadowOf(context.getPackageManager()).installPackage(banned);
        StartActivity activity = start();
        assertEquals("KEY_BANNED_APPS", noticeType(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anActivatedStartOpensHomeWithItsDrawerAndChannels() {
        // an activated user is past the first launch; its settings name a server that doesn't answer
        PrefsStore.setFirstLaunchDone(context);
        Launcher.pointSettingsAt(context, "http://127.0.0.1:9/");
        PrefsStore.setActivated(context);
        // The activation is of type "M3uUrl", with a playlist URL on the same unanswering address,
        // and the user agent is set to the same value.
        PrefsStore.saveActivatedType(context, "M3uUrl");
        PrefsStore.saveXtreamSettings(context, new XtreamModel("http://127.0.0.1:9/list.m3u", "kai", false, true));
        MyApplication.userAgent = "M3uUrl";
        // The intent StartActivity sent is reused to build Home, so any extras it carries reach
        // Home.
        Intent home = shadowOf(start()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        HomeActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // For this activation, the tv item is checked and titled with list_channels_menu, and
        // radio is hidden.
        assertTrue(drawer.findItem(R.id.tv).isChecked());
        assertEquals(activity.getString(R.string.list_channels_menu), drawer.findItem(R.id.tv).getTitle().toString());
        assertFalse(drawer.findItem(R.id.radio).isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof FragmentConstants);

        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // The drawer is opened and closed without animation, and performIdentifierAction selects
        // the settings item as a tap would.
        drawerLayout.openDrawer(GravityCompat.START, false);
        drawer.performIdentifierAction(R.id.nav_settings, 0);
        drawerLayout.closeDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SettingsFragment);
        // The chosen drawer item is saved in the local settings.
        assertEquals(R.id.nav_settings, PrefsStore.getLocalSettings(context).getSelectedDrawerItem());

        // Back, with the drawer closed and settings shown, brings up the exit notice.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        DialogFragment exit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AppNoticeDialog.class.getName());
        assertEquals("KEY_EXIT", exit.getArguments().getString("type"));
        // Home is destroyed here because this class has no @After to do it.
        controller.pause().stop().destroy();
    }
}
