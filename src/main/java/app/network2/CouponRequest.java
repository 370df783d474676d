/*
 * Sends a coupon code to the server and reports the outcome through a three-string callback.
 * validateCoupon builds the shared request payload and adds the code. It encrypts the payload and
 * queues a single-attempt Volley string request through RequestManager. The listener decrypts the
 * reply and maps it to "success" or "error", with a message in Arabic or English chosen by the
 * device language. Transport failures, unreadable replies and empty bodies also end in "error",
 * carrying a localized resource string instead of a server message.
 */
package app.network2;

import android.content.Context;

import app.log.AppLog;
import app.util.CryptoUtils;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

import com.telnetia.app.R;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Objects;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import app.telemetry.RequestDataBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponRequest {

    private final Context context;
    /**
     * Serves as the Volley tag for queued requests and as the label in log lines; it defaults to
     * the class name and is replaced only by a non-blank constructor argument.
     */
    private String tag = CouponRequest.class.getName();

    /**
     * result is "success" or "error" and message is user-facing text; data carries the server's
     * data field on success and is "" on every error path.
     */
    public interface CouponCallback {
        void onResult(String result, String message, String data);
    }

    public CouponRequest(Context context, String tag) {
        this.context = context;

        if (!StringUtils.isBlank(tag)) this.tag = tag;
    }

    /**
     * Returns the same name the tag field defaults to, so callers can build a matching tag without
     * an instance.
     */
    public static String getClassName() {
        return CouponRequest.class.getName();
    }

    public void validateCoupon(String word, final CouponCallback callback) {
        AppLog.info("Dev_test: Networking: %s: run ", tag);

        // Coupon calls go to the settings' server_url, like the search and favourite requests.
        String url = PrefsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "validateCoupon";

        // Starts from the common request payload and adds the coupon under "code"; a JSONException
        // here is swallowed, leaving the payload without the code.
        JSONObject params = RequestDataBuilder.buildRequestData(context);
        try {
            params.put("code", word);
        } catch (JSONException ignored) {
        }

        final String requestBody = CryptoUtils.encrypt(params.toString());
        // GET is chosen only if the payload has no keys at all; once the code is added the request
        // goes as POST, carrying the encrypted body from getBody.
        int method = (params.length() == 0 ? Request.Method.GET : Request.Method.POST);

        StringRequest stringRequest = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.info("Dev_test: Networking: %s: result = %s", tag, CryptoUtils.decrypt(response));

                        if (!StringUtils.isBlank(response)) {
                            try {
                                // Decrypts before parsing; a null decrypt result makes
                                // requireNonNull throw, which lands in the catch below like
                                // malformed JSON or a missing key.
                                JSONObject json = new JSONObject(Objects.requireNonNull(CryptoUtils.decrypt(response)));

                                // result 0 means the coupon is accepted and data is passed
                                // through; any other value is an error whose text comes from the
                                // server.
                                if (json.getInt("result") == 0) {
                                    // Device language "ar" picks message.ar; any other language,
                                    // e.g. "fr", falls back to message.en.
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("success", json.getJSONObject("message").getString("ar"), json.getString("data"));
                                    } else {
                                        callback.onResult("success", json.getJSONObject("message").getString("en"), json.getString("data"));
                                    }
                                } else {
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error", json.getJSONObject("message").getString("ar"), "");
                                    } else {
                                        callback.onResult("error", json.getJSONObject("message").getString("en"), "");
                                    }
                                }
                            } catch (Exception e) {
                                AppLog.info("Dev_test: Networking: %s: Exception = %s", tag, e.getMessage());
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again), "");
                            }
                        } else {
                            // A blank body is reported as a generic retry prompt when the device
                            // is online, or as a no-internet message otherwise.
                            if (NetworkUtils.isOnline(context)) {
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again), "");
                            } else {
                                callback.onResult("error", context.getResources().getString(R.string.message_no_internet), "");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport and HTTP failures reach here, and the user only sees the
                        // generic try-again text, never the Volley error.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again), "");
                        AppLog.info("Dev_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
                    }
                }) {
            @Override
            public byte[] getBody() {
                try {
                    // Sends the encrypted payload as UTF-8 bytes; a null encrypt result sends no
                    // body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Zero initial timeout and zero retries: Volley makes one attempt, and a failure goes
        // straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Tagging lets queued requests be found and cancelled by tag; RequestManager receives the
        // same tag.
        stringRequest.setTag(tag);
        RequestManager.getInstance(context).addRequest(stringRequest, tag);
    }

}
