/*
 * Drives the settings tab of HomeActivity and the dialogs it opens under Robolectric, checking
 * that each choice lands in PrefsStore and is shown again on screen. setUp stores settings with a
 * privacy link and two e-mail values, activates the app as Xtream with agent "agent-1", and starts
 * Home. startHome keeps the ActivityController so tearDown, and the test that restarts the screen,
 * can pause, stop and destroy it. click performs a click by view id and idles the main looper, so
 * saves and dialogs have happened before the assertions. Dialogs are found in the fragment manager
 * under their class name as tag and driven through their views.
 */
package com.telnetia.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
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

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import com.telnetia.app.TestPhoto;

import org.robolectric.annotation.GraphicsMode;

import org.junit.After;
import org.robolectric.shadows.ShadowAlertDialog;

import app.dialogs2.BackgroundOptionsDialog;
import app.dialogs2.CouponDialog2;
import app.dialogs2.NotificationTopicsDialog;
import app.dialogs2.PromoDialogs;
import app.dialogs.DialogLauncher;
import app.dialogs2.WebViewDialog;
import app.chat.prefs.PrefManager;
import app.chat.ui.ChatFragment;
import com.telnetia.app.chat.model.UserModel;
import androidx.fragment.app.Fragment;
import static org.robolectric.Shadows.shadowOf;
import app.dialogs2.GridOptionsDialog;
import app.util.AppConstants;
import app.dialogs.TestSettings;
import app.util.PrefsStore;

/** Home → settings: the local toggles and the Xtream rows, saved in and read back from the one store. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept for the full lifecycle teardown; settingsWithoutVersionInfoStillOpen destroys it and
     * startHome replaces it.
     */
    private org.robolectric.android.controller.ActivityController<HomeActivity> screen;
    private HomeActivity home;

    @Before
    public void setUp() {
        // The privacy URL and both e-mail values are read back later: the privacy test expects the
        // URL, the signed-out e-mail test expects support_email, and the chat test expects
        // admin_email as the friend id.
        TestSettings.save(context, "http://127.0.0.1:9/", "\"serverSettingsModel\":{\"privacy_policy_url\":\"http://127.0.0.1:9/privacy\","
                + "\"support_email\":\"help@example.com\",\"admin_email\":\"admin_example.com\"}");
        PrefsStore.setActivated(context);
        PrefsStore.saveActivatedType(context, "Xtream");
        PrefsStore.saveXtreamSettings(context, new XtreamModel("http://127.0.0.1:9/", "agent-1", false, false));
        MyApplication.userAgent = "Xtream";
        startHome();
        // Every test starts from SettingsFragment; setUp fails here if the "settings" tab extra
        // opens something else.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SettingsFragment);
    }

    private void startHome() {
        // setup() runs the activity through create, start and resume, and get() returns the live
        // instance.
        screen = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class).putExtra("tab", "settings")).setup();
        home = screen.get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // Ending the activity's lifecycle keeps it from lingering into the next test, which builds
        // a new one.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(); // EventBus's main-thread deliveries left by the test run before the next test
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aToggleIsSavedAndTheScreenReadsItBack() {
        // The sound toggle starts checked, so a single click must turn it off.
        assertTrue(((CheckBox) home.findViewById(R.id.settings_sound_check)).isChecked());
        click(R.id.settings_sound_row);
        // Both the stored flag and the checkbox must read false, and its label must switch to the
        // off string.
        assertFalse(PrefsStore.getLocalSettings(context).isNormalNotification());
        assertFalse(((CheckBox) home.findViewById(R.id.settings_sound_check)).isChecked());
        assertEquals(home.getString(R.string.settings_off), ((CheckBox) home.findViewById(R.id.settings_sound_check)).getText().toString());
    }

    @Test
    public void thePickerStoresTheChosenQuality() {
        click(R.id.settings_quality_row);
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(GridOptionsDialog.class.getName());
        // The "type" argument tells the shared grid dialog which setting it edits.
        assertEquals("videoQuality", sheet.getArguments().getString("type"));
        androidx.recyclerview.widget.RecyclerView options = sheet.getDialog().findViewById(R.id.recycleview);
        // measure(0, 0) passes UNSPECIFIED specs; laying out at 1000 x 1000 then creates the child
        // rows getChildAt reads.
        options.measure(0, 0);
        options.layout(0, 0, 1000, 1000);
        // Clicks the row titled "Best"; if none matches nothing is clicked and the assertions
        // fail.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((TextView) options.getChildAt(i).findViewById(R.id.title_textView)).getText().toString().equals("Best")) {
                options.getChildAt(i).findViewById(R.id.relativeLayout).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        // "Best" is stored as AppConstants.qualityMax, and the settings row shows the same label.
        assertEquals(AppConstants.qualityMax, PrefsStore.getLocalSettings(context).getVideoQuality());
        assertEquals("Best", ((TextView) home.findViewById(R.id.settings_quality_text)).getText().toString());
    }

    @Test
    public void theXtreamAgentEditIsStoredAndShown() {
        // Before editing, the row shows the agent saved in setUp.
        assertEquals("agent-1", ((TextView) home.findViewById(R.id.settings_username_text)).getText().toString());
        click(R.id.settings_username_row);
        // The agent edit uses CouponDialog2, found by its class name; typing the text and pressing
        // its activate button saves the new agent.
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(CouponDialog2.class.getName());
        ((EditText) sheet.getDialog().findViewById(R.id.edittext_coupon)).setText("agent-2");
        sheet.getDialog().findViewById(R.id.button_activate_coupon).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("agent-2", PrefsStore.getXtreamSettings(context).getAgent());
        assertEquals("agent-2", ((TextView) home.findViewById(R.id.settings_username_text)).getText().toString());
    }

    @Test
    public void aPickedColourBecomesHomesBackground() {
        DialogLauncher.showNoticeDialog(home, home.getSupportFragmentManager()); // no screen of this version opens it
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(BackgroundOptionsDialog.class.getName());
        // The colour option shows an AlertDialog, which the positive button below confirms.
        sheet.getDialog().findViewById(R.id.color_textView).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The colour is stored as the decimal string of its signed ARGB int: 0xFFFF0000 is
        // 4294901760 unsigned, minus 2^32 gives -65536.
        assertEquals("-65536", PrefsStore.getLocalSettings(context).getBackground());
        // The decor view then carries a ColorDrawable of that same red.
        assertEquals(0xFFFF0000, ((ColorDrawable) home.getWindow().getDecorView().getBackground()).getColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // SDK 35 decodes the crop with ImageDecoder
    public void aGalleryImageIsCroppedAndBecomesHomesBackground() throws Exception {
        // The image-read permission is granted on the shadow application before the gallery option
        // is clicked.
        shadowOf(home.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        DialogLauncher.showNoticeDialog(home, home.getSupportFragmentManager()); // no screen of this version opens it
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(BackgroundOptionsDialog.class.getName());
        sheet.getDialog().findViewById(R.id.gallery_textView).performClick();
        // TestPhoto.pickAndCrop supplies the chosen and cropped image to the screen.
        TestPhoto.pickAndCrop(home);
        ShadowLooper.idleMainLooper();
        // For an image the stored background is the word "background", not a colour number, and
        // the window gets a BitmapDrawable.
        assertEquals("background", PrefsStore.getLocalSettings(context).getBackground());
        assertEquals(30, ((BitmapDrawable) home.getWindow().getDecorView().getBackground()).getBitmap().getHeight()); // the crop: 30 x 30
    }

    @Test
    public void aSwitchedOffTopicIsSavedOnOk() {
        PromoDialogs.showPromoDialog(home, home.getSupportFragmentManager()); // no screen of this version opens it
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(NotificationTopicsDialog.class.getName());
        androidx.recyclerview.widget.RecyclerView topics = sheet.getDialog().findViewById(R.id.recycleview);
        topics.measure(0, 0);
        topics.layout(0, 0, 1000, 1000);
        // Clicking the first topic row switches it off; the OK button saves the list, so topic 0
        // becomes "0" while the untouched topic 1 stays "1".
        topics.getChildAt(0).performClick();
        sheet.getDialog().findViewById(R.id.btn_action).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0", PrefsStore.getNotificationTopics(context).get(0).getState());
        assertEquals("1", PrefsStore.getNotificationTopics(context).get(1).getState());
    }

    @Test
    public void settingsWithoutVersionInfoStillOpen() {
        // The screen from setUp is torn down before the settings are rewritten with a null
        // appVersionModel and Home is started again.
        screen.pause().stop().destroy();
        TestSettings.save(context, "http://127.0.0.1:9/", "\"appVersionModel\":null");
        startHome();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SettingsFragment);
        // The e-mail row exists, so the screen was built without version info.
        assertTrue(home.findViewById(R.id.settings_email_text) != null);
    }

    @Test
    public void anInfoLinkOpensInTheAppsWebPage() {
        click(R.id.settings_privacy_row);
        DialogFragment page = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(WebViewDialog.class.getName());
        // The privacy row opens WebViewDialog, handing it the configured privacy URL as its "url"
        // argument.
        assertEquals("http://127.0.0.1:9/privacy", page.getArguments().getString("url"));
    }

    @Test
    public void emailWritesAMailForAUserWhoIsntSignedInAndOpensTheSupportChatOnceSignedIn() {
        click(R.id.settings_email_text); // a first start, no version stored beforehand, not signed in
        // Signed out, the click starts a chooser; the scheme-specific part of the wrapped intent's
        // data is the support address from setUp.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("help@example.com", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());

        // Once user info and the logged-in flag are stored, the same click replaces the main
        // content with ChatFragment, whose ATTR_FRIEND JSON has the admin value from setUp as its
        // id.
        PrefManager.setUserInfo(context, new com.telnetia.app.chat.model.MyInfoModel("ann", "ann@example.com", "Ann", "pw", "f", "", ""));
        PrefManager.setLoggedIn(context, true);
        click(R.id.settings_email_text);
        Fragment chat = home.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(chat instanceof ChatFragment);
        assertEquals("admin_example.com", UserModel.fromJson(chat.getArguments().getString("ATTR_FRIEND")).getId());
    }
}
