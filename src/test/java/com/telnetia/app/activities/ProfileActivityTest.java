/*
 * Drives the profile screen of a logged-in user against a local ApiServer: the shown details,
 * deleting the account, uploading a cropped photo and logging out. Each test instance gets its own
 * server from the field initialiser. setUp saves the settings, activation, user info and logged-in
 * flag before building the screen, because the screen reads them when it is created. login() sends
 * a real login request and pumps the main looper until its callback answers, so the deletion test
 * can show the account is gone when the same login later fails. tearDown destroys the screen
 * before stopping the server.
 */
package com.telnetia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telnetia.app.FgActivation;
import com.telnetia.app.TestPhoto;
import com.telnetia.app.R;
import com.telnetia.app.chat.model.MyInfoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import java.net.HttpURLConnection;
import java.net.URL;

import java.util.ArrayList;
import java.util.List;

import app.chat.prefs.PrefManager;
import app.dialogs.TestSettings;
import app.dialogs2.DeleteAccountDialog;
import app.network.LoginRequest;
import app.util.PrefsStore;
import stubs.server.ApiServer;

/** The profile of a registered user: its details, and deleting the account on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test starts its own server on a free port.
     */
    private final ApiServer server = ApiServer.start(0);
    private org.robolectric.android.controller.ActivityController<ProfileActivity> screen;
    private ProfileActivity profile;

    @Before
    public void setUp() {
        // A test run before in this sandbox can leave EventBus's main-thread poster marked busy with a message
        // Robolectric then dropped, and the profile's ImageUploaded (MAIN_ORDERED) would never arrive.
        org.robolectric.util.ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        // Saves settings naming the server's URL together with the fg_active flag.
        TestSettings.save(context, server.baseUrl(), "\"fg_active\":true");
        FgActivation.activate(context);
        // The password given here must match the one login() sends and the one typed into the
        // delete dialog.
        PrefManager.setUserInfo(context, new MyInfoModel("tester", "tester@example.com", "Tester", "secret", "m", "", "2026-12-01 10:00:00"));
        PrefManager.setLoggedIn(context, true);
        // setup() runs create, start and resume, so the screen reads the preferences stored above.
        screen = Robolectric.buildActivity(ProfileActivity.class).setup();
        profile = screen.get();
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        server.stop();
    }

    /** The stand-in's answer to a login of the registered user. */
    private String login() {
        List<String> replies = new ArrayList<>();
        // The callback records only the result string, such as "success" or "error".
        new LoginRequest(context, null).login("tester", "secret", "d1", "", "28.0", "", (result, message, session, id) -> replies.add(result));
        // Up to 500 rounds of 20 ms, about 10 s; idling the main looper lets a reply posted to the
        // main thread reach the callback. If nothing arrives, replies.get(0) throws and fails the
        // test.
        for (int i = 0; i < 500 && replies.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return replies.get(0);
    }

    @Test
    public void theProfileShowsTheUsersDetails() {
        // The account age field shows only the date part of the stored timestamp, without its time
        // of day.
        assertEquals("2026-12-01", ((TextView) profile.findViewById(R.id.account_age)).getText().toString());
        assertEquals("tester@example.com", ((TextView) profile.findViewById(R.id.account_email)).getText().toString());
    }

    @Test
    public void deletingTheAccountRemovesItOnTheServerAndLogsOut() throws InterruptedException {
        // Logging in first proves the account exists on the server, so the later "error" can only
        // come from the deletion.
        assertEquals("success", login());
        profile.findViewById(R.id.account_delete).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag(DeleteAccountDialog.class.getName());
        ((EditText) sheet.getDialog().findViewById(R.id.edittext)).setText("secret");
        sheet.getDialog().findViewById(R.id.btn_action).performClick();
        List<String> started = new ArrayList<>();
        // Polls for up to about 10 s; getNextStartedActivity consumes each started intent, so any
        // other activity started on the way is skipped.
        for (int i = 0; i < 500 && started.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            android.content.Intent next = shadowOf(profile).getNextStartedActivity();
            if (next != null && StartActivity.class.getName().equals(next.getComponent().getClassName())) {
                started.add("start");
            }
            Thread.sleep(20);
        }
        assertEquals(1, started.size());

        // The same credentials are now refused, which shows the server removed the account.
        assertEquals("error", login());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // SDK 35 decodes the crop with ImageDecoder
    public void aChosenPhotoIsCroppedUploadedAndShown() throws Exception {
        // The permission is granted up front so the picker flow does not stop at a permission
        // request.
        shadowOf(profile.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        profile.findViewById(R.id.chooseimage_imageView).performClick();
        TestPhoto.pickAndCrop(profile);
        // A visible progress bar right after the crop shows the upload has begun.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.progress_bar).getVisibility());
        // Waits up to about 10 s for the progress bar to hide, which marks the end of the upload.
        for (int i = 0; i < 500 && profile.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(profile.getString(R.string.message_image_saved_success), ShadowToast.getTextOfLatestToast());
        // The server should now serve the photo at a path built from the user's id, tester.
        HttpURLConnection stored = (HttpURLConnection) new URL(server.baseUrl() + "live/img/users/profiles/tester.jpg").openConnection();
        assertEquals(200, stored.getResponseCode());
    }

    @Test
    public void logoutReturnsToStartAsAGuest() {
        profile.findViewById(R.id.account_logout).performClick();
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(StartActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // After logout, the stored user is a guest whose email ends in "@notloggedin.com", and the
        // activation flag is cleared.
        assertEquals(true, PrefManager.getUserInfo(context).getEmail().endsWith("@notloggedin.com"));
        assertEquals(false, PrefsStore.isActivated(context));
    }
}
