/*
 * Sends an id plus raw_data to the analyzeSearchObjectByDoubleRedirect endpoint and reports the
 * outcome through a callback that takes two strings. The method starts from the shared request
 * fields and adds its own keys. It encrypts the JSON text with CryptoUtils and queues a Volley
 * StringRequest whose overridden getBody supplies that ciphertext. The reply is decrypted and read
 * as an object holding result, data and a message per language, and each listener path ends in an
 * onResult call with type "success" or "error". The tag, fixed in the constructor, labels both the
 * log lines and the queued request.
 */
package app.network3;

import android.content.Context;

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

import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.StringUtils;
import app.util.CryptoUtils;
import app.util.RequestManager;
import app.log.AppLog;
import app.telemetry.RequestDataBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyzeSearchDoubleRedirectRequest {
    /**
     * Starts as the fully qualified class name and is replaced only by a caller-supplied tag that
     * is not blank.
     */
    private String tag = AnalyzeSearchDoubleRedirectRequest.class.getName();
    private final Context ctx;

    public AnalyzeSearchDoubleRedirectRequest(Context ctx, String tag) {
        this.ctx = ctx;
        if (!StringUtils.isBlank(tag))
            this.tag = tag;
    }

    /**
     * Returns the same string the tag field defaults to.
     */
    public static String getClassName() {
        return AnalyzeSearchDoubleRedirectRequest.class.getName();
    }

    /**
     * Returns nothing; the result arrives later, asynchronously, through callback once Volley
     * delivers a reply or an error.
     */
    public void requestAnalyzeSearchDoubleRedirect(final String id, final String raw_data, final AnalyzeSearchDoubleRedirectCallback callback) {
        AppLog.info("Mira_test: Networking: %s: run ", tag);

        // The endpoint name is appended straight onto the configured server URL, so any separator
        // the path needs must already end that URL.
        final String url = PrefsStore.getSettings(ctx).getServerSettingsModel().getServerUrl() + "analyzeSearchObjectByDoubleRedirect";

        // The keys put below go into the same object that carries the shared fields from
        // RequestDataBuilder.
        JSONObject root = RequestDataBuilder.buildRequestData(ctx);
        // A JSONException here is swallowed, so the request still goes out with whatever keys were
        // set.
        try {
            root.put("id", id);
            root.put("raw_data", raw_data);
        } catch (JSONException e) {}

        // The whole JSON text, shared fields included, becomes one encrypted string, and getBody
        // sends that string rather than the JSON.
        final String mRequestBody = CryptoUtils.encrypt(root.toString());
        // With a non-null id or raw_data, root holds at least one key and POST is chosen; for GET,
        // Volley writes no body.
        final int method = root.length() == 0 ? Request.Method.GET : Request.Method.POST;

        Request<String> stringRequest = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is decrypted once for this log line and again for parsing
                        // below.
                        AppLog.info("Mira_test: Networking: %s: result = %s", tag, CryptoUtils.decrypt(response));
                        // A blank reply is never parsed; the else branch picks a message from the
                        // current connectivity instead.
                        if (!StringUtils.isBlank(response)) {
                            try {
                                // requireNonNull turns a null decrypt result into a
                                // NullPointerException, which the catch maps to the try-again
                                // message like any parse error.
                                final JSONObject root = new JSONObject(Objects.requireNonNull(CryptoUtils.decrypt(response)));
                                // Android's getInt also accepts a numeric string such as "0", and
                                // getString returns a nested object or array under data as its
                                // JSON text.
                                if (root.getInt("result") == 0) { //success
                                    callback.onResult("success", root.getString("data"));
                                } else {         //fail
                                    // Only an Arabic default locale picks "ar"; any other
                                    // language, e.g. "fr", gets "en". A missing message object or
                                    // key throws into the catch.
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error", root.getJSONObject("message").getString("ar"));
                                    } else {
                                        callback.onResult("error", root.getJSONObject("message").getString("en"));
                                    }
                                }
                            } catch (Exception e) {
                                // Also catches anything thrown by callback.onResult inside the
                                // try, reporting it as the generic try-again error.
                                AppLog.info("Mira_test: Networking: %s: Exception = %s", tag, e.getMessage());
                                callback.onResult("error", ctx.getResources().getString(R.string.message_try_again));
                            }
                        } else {
                            // An empty reply while online counts as a server failure; offline gets
                            // the no-internet message.
                            if (NetworkUtils.isOnline(ctx)) {
                                callback.onResult("error", ctx.getResources().getString(R.string.message_try_again));
                            } else {
                                callback.onResult("error", ctx.getResources().getString(R.string.message_no_internet));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Every Volley error, whether a timeout, an HTTP error status or a failed
                        // connection, maps to try-again, with no connectivity check.
                        callback.onResult("error", ctx.getResources().getString(R.string.message_try_again));
                        AppLog.info("Mira_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
                    }
                }
        ) {
            @Override
            public byte[] getBody() {
                try {
                    // The ciphertext is sent as UTF-8 bytes, and a null ciphertext means no body.
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    // Java requires every runtime to support UTF-8, so this branch is not reached
                    // in practice.
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // Volley sends this as the Content-Type header of the POST.
                return "application/json; charset=utf-8";
            }
        };

        // Zero retries means a single attempt; with the HttpURLConnection stack, an initial
        // timeout of 0 means waiting without limit.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));

        // The same tag is passed to RequestManager next, and Volley can cancel all requests
        // sharing a tag through cancelAll(tag).
        stringRequest.setTag(tag);

        RequestManager.getInstance(ctx).addRequest(stringRequest, tag);
    }

    /**
     * type is "success" with the data string, or "error" with a message ready to show the user.
     */
    public interface AnalyzeSearchDoubleRedirectCallback {
        void onResult(String type, String msg);
    }
}
