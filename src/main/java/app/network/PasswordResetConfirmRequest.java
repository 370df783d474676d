/*
 * Submits a password-reset confirmation, made of the id, email, code and new password, to the
 * passwordResetResponse endpoint and reports the outcome through PasswordResetConfirmCallback. The
 * values are added to the object RequestDataBuilder returns, encrypted as one string and posted
 * through the shared request queue. A parsed reply yields the server's localized message. A blank
 * reply, an unparsable reply or a failed request yields a string resource instead.
 */
package app.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.telnetia.app.R;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Objects;

import app.log.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import app.telemetry.RequestDataBuilder;

import app.util.CryptoUtils;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

public class PasswordResetConfirmRequest {
    private final Context context;
    private String tag = PasswordResetConfirmRequest.class.getName();

    public PasswordResetConfirmRequest(final Context context, final String tag) {
        this.context = context;
        if (!StringUtils.isBlank(tag)) {
            this.tag = tag;
        }
    }

    public static String getDefaultTag() {
        return PasswordResetConfirmRequest.class.getName();
    }

    public void confirmPasswordReset(final String id, final String email, final String code, final String password,
                                     final PasswordResetConfirmCallback callback) {
        AppLog.info("XMPP: Networking: %s: run ", tag);

        // The endpoint is passwordResetResponse, appended directly to the chat base URL from
        // settings.
        final String url = PrefsStore.getSettings(context).getServerSettingsModel().getChatHttpUrl() + "passwordResetResponse";

        /** creating the param object **/
        final JSONObject jsonObject = RequestDataBuilder.buildRequestData(context);
        try {
            // A null argument removes its key rather than sending a JSON null.
            jsonObject.put("id", id);
            jsonObject.put("email", email);
            jsonObject.put("code", code);
            jsonObject.put("password", password);
        } catch (final JSONException e) {
            // ignored
        }
        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());

        // POST unless neither the builder nor the arguments put any entry in the object.
        final int method = jsonObject.length() == 0 ? Request.Method.GET : Request.Method.POST;
        final Request<String> request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String result) {
                AppLog.info("XMPP: Networking: %s: result = %s", tag, CryptoUtils.decrypt(result));
                // callback is used without a null check here and below, so callers must pass one.
                // A blank reply reports no-internet when offline and try-again otherwise.
                if (StringUtils.isBlank(result)) {
                    // No body
                    if (NetworkUtils.isOnline(context)) {
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                    } else {
                        callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
                    }
                    return;
                }
                try {
                    // requireNonNull turns a null decrypt result into a NullPointerException,
                    // which the catch below reports as try-again.
                    final JSONObject response = new JSONObject(Objects.requireNonNull(CryptoUtils.decrypt(result)));
                    // Success needs only result 0. For both outcomes, message.ar or message.en is
                    // shown, chosen by whether the device language is Arabic.
                    if (response.getInt("result") == 0) { // result 0 - success
                        // operation successful
                        if (Locale.getDefault().getLanguage().equals("ar")) {
                            callback.onResult("success", response.getJSONObject("message").getString("ar"));
                        } else {
                            callback.onResult("success", response.getJSONObject("message").getString("en"));
                        }
                    } else {
                        // operation failed
                        if (Locale.getDefault().getLanguage().equals("ar")) {
                            // A failure reply without a message object throws here and is reported
                            // as try-again by the catch.
                            callback.onResult("error", response.getJSONObject("message").getString("ar"));
                        } else {
                            callback.onResult("error", response.getJSONObject("message").getString("en"));
                        }
                    }
                } catch (final Exception exception) {
                    // parsing exception
                    AppLog.info("XMPP: Networking: %s: Exception = %s", tag, exception.getMessage());
                    callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // Any VolleyError, including a non-2xx status, reports try-again; with zero
                // retries this is the first failure.
                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                AppLog.info("XMPP: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
            }
        }) {
            // sending post data / raw
            @Override
            public byte[] getBody() {
                try {
                    // The encrypted string is sent as UTF-8 bytes; null means no body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (final UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // setting the retry policy
        final DefaultRetryPolicy policy = new DefaultRetryPolicy(0,
                0, 1.0f);
        // Zero retries: one attempt only.
        request.setRetryPolicy(policy);

        // adding to the request queue
        request.setTag(tag);
        // Queued under the same tag that was set on the request.
        RequestManager.getInstance(context).addRequest(request, tag);
    }

    /**
     * result is "success" or "error", and resultMessage is text to show, taken either from the
     * server reply or from the app's string resources.
     */
    public interface PasswordResetConfirmCallback {
        public void onResult(final String result, final String resultMessage);
    }
}
