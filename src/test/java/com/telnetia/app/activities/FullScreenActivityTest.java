/*
 * Uploads a red 40×30 bitmap to a local test server through the app's own image upload, then polls
 * until the server serves it back at its URL. It then opens FullScreenActivity on that URL and
 * saves the image through the download menu item. The test passes when the start-download toast
 * shows and the media store holds at least one image.
 */
package com.telnetia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.telnetia.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import app.chat.prefs.ImageUtils;
import stubs.server.ApiServer;

/** A chat image (uploaded as the chat does) opens full screen and is saved to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Port 0 lets the server take any free port. JUnit builds a fresh instance for each test
     * method, so each test gets its own server, which stop closes.
     */
    private final ApiServer server = ApiServer.start(0);

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void anImageMessageOpensFullScreenAndIsSaved() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ImageUtils.uploadImage(context, picture, "post", "pic1", server.baseUrl() + "uploadImage");
        String url = server.baseUrl() + "live/img/users/posts/pic1.jpg";
        // Polls for up to 250 rounds of 20 ms, about 5 s, running the main looper so the upload
        // can finish. On timeout it ends quietly and the later assertions report the failure.
        for (int i = 0; i < 250 && ((HttpURLConnection) new URL(url).openConnection()).getResponseCode() != 200; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        // Both storage permissions are granted so that saving is not refused, whichever of the two
        // the running SDK level checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        FullScreenActivity activity = Robolectric.buildActivity(FullScreenActivity.class, new Intent(context, FullScreenActivity.class).putExtra("image_url", url)).setup().get();
        String saving = activity.getString(R.string.msg_start_download);
        for (int i = 0; i < 250 && !saving.equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            // The click is repeated every round rather than made once, so a click that comes
            // before the activity is ready to save is simply tried again.
            shadowOf(activity).clickMenuItem(R.id.action_download);
        }
        assertEquals(saving, ShadowToast.getTextOfLatestToast());
        try (android.database.Cursor saved = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(saved != null && saved.getCount() > 0);
        }
    }
}
