/*
 * Sends a coupon code to the configured server's validateCoupon endpoint and reports the outcome
 * through a CouponCallback. The body is the shared request data plus the code, passed through
 * CryptoUtils.encode. Replies are passed through CryptoUtils.decode before their JSON is read.
 * Empty replies, parse failures and network errors all end in an onResult call with "error" and a
 * string resource. A reply with result 0 gives "success" with a message chosen by the device
 * language.
 */
package db;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import app.log.AppLog;
import app.util.CryptoUtils;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;
import app.telemetry.RequestDataBuilder;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponValidator {

    private final Context context;
    /**
     * Used when the constructor receives an empty tag; the same value labels the log lines and the
     * queued request.
     */
    private String tag = CouponValidator.class.getName();

    public CouponValidator(Context context, String tag) {
        this.context = context;
        if (StringUtils.isEmpty(tag)) {
            return;
        }
        this.tag = tag;
    }

    public static String getClassName() {
        return CouponValidator.class.getName();
    }

    public void validateCoupon(final String coupon, CouponCallback callback) {
        String body;

        AppLog.info("Dev_test: Networking: %s: run ", tag);

        // The endpoint name is appended directly to the stored base URL, with no separator added.
        String url = PrefsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "validateCoupon";
        JSONObject jsonBody = RequestDataBuilder.buildRequestData(context);

        try {
            // If the put fails, the exception is ignored and the request is still sent without the
            // code.
            jsonBody.put("code", coupon);
        } catch (JSONException ignored) {
        }

        body = CryptoUtils.encode(jsonBody.toString());

        // 0 = GET, 1 = POST
        int requestMethod = jsonBody.length() == 0 ? 0 : 1;

        StringRequest couponRequest = new StringRequest(requestMethod, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.info("Dev_test: Networking: %s: result = %s", tag, CryptoUtils.decode(response));

                        if (!StringUtils.isEmpty(response)) {
                            try {
                                final JSONObject jsonObject = new JSONObject(Objects.requireNonNull(CryptoUtils.decode(response)));

                                // Only result 0 counts as success, and any other integer is an
                                // error. The message is the "ar" entry for an Arabic locale and
                                // "en" otherwise, and on success the "data" string is passed as
                                // the subscription.
                                if (jsonObject.getInt("result") == 0) {
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("success", jsonObject.getJSONObject("message").getString("ar"), jsonObject.getString("data"));
                                    } else {
                                        callback.onResult("success", jsonObject.getJSONObject("message").getString("en"), jsonObject.getString("data"));
                                    }
                                } else {
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error", jsonObject.getJSONObject("message").getString("ar"), "");
                                    } else {
                                        callback.onResult("error", jsonObject.getJSONObject("message").getString("en"), "");
                                    }

                                }

                            } catch (Exception unused) {
                                AppLog.info("Dev_test: Networking: %s: Exception = %s", tag, unused.getMessage());
                                callback.onResult("error", context.getResources().getString(2131952354), "");
                            }
                        } else {
                            // An empty reply is reported with the generic message when the device
                            // is online and with a separate string resource when it is offline.
                            if (NetworkUtils.isOnline(context)) {
                                callback.onResult("error", context.getResources().getString(2131952354), "");
                            } else {
                                callback.onResult("error", context.getResources().getString(2131952278), "");
                            }
                        }
                    }
                }, error -> {
                    // Volley routes transport failures and HTTP error statuses here, so onResponse
                    // is not called for them.
                    callback.onResult("error", context.getResources().getString(2131952354), "");
                    AppLog.info("Dev_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
                }) {

            @Override
            public byte[] getBody() {
                try {
                    // Sends the encoded text as UTF-8 bytes, or no body when it is null.
                    return body == null ? null : body.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            body, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Zero retries with a backoff multiplier of 1, so the request is attempted only once.
        couponRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
        couponRequest.setTag(tag);
        RequestManager.getInstance(context).addRequest(couponRequest, tag);
    }

    /**
     * result is "success" or "error". subscription holds the server's "data" string on success and
     * is empty otherwise.
     */
    public interface CouponCallback {
        void onResult(String result, String message, String subscription);
    }
}
