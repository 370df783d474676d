/*
 * Opens the report dialogs from a bare FragmentActivity and checks the purchase sheet they show.
 * Its plan blocks are present, the twelve-month price reads as unknown, and neither opening the
 * sheet nor tapping a plan marks the app as purchased.
 */
package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telnetia.app.R;
import com.telnetia.app.billing.BillingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The premium sheet lists its three plans; with no store here nothing is priced or purchased. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseBottomSheetTest {
    @Test
    public void theUpgradeRowOpensThePlansAndTheUserIsNotPremium() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReportDialogs.show(activity, activity.getSupportFragmentManager());
        // Runs the pending main-looper work so the fragment transaction commits and the sheet's
        // view exists before the lookup.
        ShadowLooper.idleMainLooper();
        // The sheet is looked up by its class name used as tag. A null result would fail at
        // getView below.
        PurchaseBottomSheet sheet = (PurchaseBottomSheet) activity.getSupportFragmentManager().findFragmentByTag(PurchaseBottomSheet.class.getName());
        assertNotNull(sheet.getView().findViewById(R.id.oneMonthBlock));
        assertNotNull(sheet.getView().findViewById(R.id.sixMonthBlock));
        // The price shown is the unknown-price string, since no billing store answers in this
        // test.
        assertEquals(activity.getString(R.string.purchase_price_unknown), ((TextView) sheet.getView().findViewById(R.id.month12price)).getText().toString());
        assertFalse(BillingUtils.isPurchased(activity));

        // a plan tap closes the sheet; with no store nothing gets bought
        sheet.getView().findViewById(R.id.oneMonthBlock).performClick();
        // Lets the click's dismissal, and any work it posts, run before the purchase state is read
        // again.
        ShadowLooper.idleMainLooper();
        assertFalse(BillingUtils.isPurchased(activity));
    }
}
