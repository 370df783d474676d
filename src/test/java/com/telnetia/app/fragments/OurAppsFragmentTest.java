/*
 * Builds HomeActivity on the settings tab, switches its main content to the apps grid through
 * NavigationHelper.openHomeFragment, and checks that the grid lists the two apps the local
 * ApiServer returns, the first titled Radio App. The stored settings point at the server's base
 * URL with no extra JSON, and the activation values are saved before the activity is built.
 */
package com.telnetia.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnetia.app.M3uPlayer.model.XtreamModel;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.util.NavigationHelper;
import app.dialogs.TestSettings;
import app.util.PrefsStore;
import stubs.server.ApiServer;

/** The apps grid (NavigationHelper.openHomeFragment, which no screen calls) lists the stand-in's apps. */
@RunWith(RobolectricTestRunner.class)
public class OurAppsFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A fresh server for each test instance; tearDown stops it.
     */
    private final ApiServer server = ApiServer.start(0);

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theGridShowsTheStandInsApps() throws InterruptedException {
        TestSettings.save(context, server.baseUrl(), "");
        PrefsStore.setActivated(context);
        PrefsStore.saveActivatedType(context, "M3uUrl");
        PrefsStore.saveXtreamSettings(context, new XtreamModel("http://127.0.0.1:9/list.m3u", "kai", false, true));
        MyApplication.userAgent = "M3uUrl";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class).putExtra("tab", "settings")).setup().get();
        NavigationHelper.openHomeFragment(home);
        // Lets the fragment replacement from openHomeFragment commit before the grid is looked up.
        ShadowLooper.idleMainLooper();
        RecyclerView grid = home.getSupportFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(R.id.recycleview);
        // Polls at most 500 times with a 20 ms sleep each, about 10 seconds of sleeping in all,
        // idling the main looper every time so posted adapter updates run; if fewer than two items
        // arrive the assertion after the loop fails.
        for (int i = 0; i < 500 && grid.getAdapter().getItemCount() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(2, grid.getAdapter().getItemCount());
        // Manual measure and layout at 1080 x 1920 bind view holders, so position 0 can be read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals("Radio App", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textView)).getText().toString());
        // Confirms the content really moved from the settings tab to OurAppsFragment.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof OurAppsFragment);
    }
}
