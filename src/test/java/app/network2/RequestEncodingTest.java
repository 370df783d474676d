/*
 * Sends coupon checks through CouponRequest to the local ApiServer. The code has to survive the
 * app's request encoding both ways. A registered non-ASCII code must come back as success with its
 * end date. An unregistered old code must come back as an expiry error.
 */
package app.network2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telnetia.app.Launcher;
import app.util.PrefsStore;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubs.server.ApiServer;

/** The request encoding (app.util.CryptoUtils) both ways between a request class and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestEncodingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void start() {
        server = ApiServer.start(0);
        Launcher.pointSettingsAt(context, server.baseUrl());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void couponCodeTravelsEncodedAndTheDecodedReplyCarriesItsEndDate() throws Exception {
        // LocalDate.toString gives the ISO form, for example 2025-05-31, which the reply must echo
        // exactly.
        String end = LocalDate.now().plusDays(30).toString();
        // The umlauts make the code non-ASCII, so a wrong character encoding in either direction
        // changes it and the lookup fails.
        server.addCoupon("SPRING-ÄÖ", end);
        List<String> replies = new ArrayList<>();

        // Each reply is recorded as "result|message|data" for exact comparison.
        new CouponRequest(context, null).validateCoupon("SPRING-ÄÖ", (result, message, data) -> replies.add(result + "|" + message + "|" + data));
        ApiRequestsTest.await(() -> replies.size() == 1);
        new CouponRequest(context, null).validateCoupon("OLD2020", (result, message, data) -> replies.add(result + "|" + message + "|" + data));
        ApiRequestsTest.await(() -> replies.size() == 2);

        assertEquals("success|Coupon activated|" + end, replies.get(0));
        // The trailing empty field shows the error reply carries empty data, not null, since null
        // would print as "null".
        assertEquals("error|This coupon has expired|", replies.get(1));
    }
}
