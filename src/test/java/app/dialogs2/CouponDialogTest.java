/*
 * Opens the coupon sheet from Home's settings tab and redeems codes against the local ApiServer.
 * setUp saves settings with coupons available and FG active, stores an activated FG account, and
 * starts Home. It then clicks the subscribe button and fails early if no CouponDialog is found by
 * its tag. redeem() enters a code, presses activate, and polls for a toast while the request runs
 * off the main thread. tearDown destroys Home before stopping the server.
 */
package app.dialogs2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.models.data.FGModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.dialogs.TestSettings;
import app.util.PrefsStore;
import stubs.server.ApiServer;

/** Settings' subscribe button (FG, coupons available) opens the coupon sheet, which the stand-in answers. */
@RunWith(RobolectricTestRunner.class)
public class CouponDialogTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ApiServer server = ApiServer.start(0);
    private CouponDialog sheet;
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() {
        // Every server URL points at this ApiServer's base, so the coupon request reaches it.
        TestSettings.save(context, server.baseUrl(), "\"adsModel\":{\"coupon_available\":true},\"fg_active\":true");
        PrefsStore.setActivated(context);
        PrefsStore.saveActivatedType(context, "FG");
        PrefsStore.saveFgSettings(context, new FGModel("7"));
        MyApplication.userAgent = "FG";
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class).putExtra("tab", "settings")).setup();
        HomeActivity home = controller.get();
        ShadowLooper.idleMainLooper();
        // Looper idles on both sides of the click let Home finish setup and then apply the sheet's
        // fragment transaction.
        home.findViewById(R.id.settings_subscribe_button).performClick();
        ShadowLooper.idleMainLooper();
        sheet = (CouponDialog) home.getSupportFragmentManager().findFragmentByTag(CouponDialog.class.getName());
        // Stops the test in setup if the sheet did not open, rather than failing later with a
        // null.
        assertNotNull(sheet);
    }

    @After
    public void tearDown() {
        // a running Home would answer the settings refetch after the test with a notice
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about five seconds, and idles the main looper each
     * time so reply callbacks can run. The loop stops as soon as any toast exists.
     */
    private void redeem(String code) throws InterruptedException {
        ((EditText) sheet.getDialog().findViewById(R.id.edittext_coupon)).setText(code);
        sheet.getDialog().findViewById(R.id.button_activate_coupon).performClick();
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more idle runs work posted after the toast, such as the sheet's dismissal.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aValidCouponIsAcceptedAndClosesTheSheet() throws InterruptedException {
        // An end date far ahead keeps the coupon valid whenever the test runs.
        server.addCoupon("GOLD-1", "2099-01-01");
        redeem("GOLD-1");
        // Acceptance removes the sheet from the fragment manager.
        assertFalse(sheet.isAdded());
    }

    @Test
    public void aWrongCouponIsRefusedAndTheSheetStays() throws InterruptedException {
        redeem("NOPE");
        // A refused code still produces a toast, and the sheet remains added.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isAdded());
    }
}
