/*
 * Asks the server to start a password reset for an id and email. Both values are added to the
 * object RequestDataBuilder returns and posted as one encrypted body to passwordResetRequest. The
 * decrypted reply's result code picks success or error, and the server's message in Arabic or
 * English goes to PasswordResetRequestCallback. Blank replies, parse failures and request errors
 * report a string resource instead. Those fallback calls run only while context is non-null,
 * because the text comes from its resources.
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

public class PasswordResetRequest {
    private final Context context;
    /**
     * Replaced by the constructor's tag unless that tag is blank; the default matches
     * getDefaultTag().
     */
    private String tag = PasswordResetRequest.class.getName();

    public PasswordResetRequest(final Context context, final String tag) {
        this.context = context;
        if (!StringUtils.isBlank(tag)) {
            this.tag = tag;
        }
    }

    public static String getDefaultTag() {
        return PasswordResetRequest.class.getName();
    }

    public void requestPasswordReset(final String id, final String email, final PasswordResetRequestCallback callback) {
        AppLog.info("XMPP: Networking: %s: run ", tag);

        // The endpoint name is appended directly to the chat base URL taken from settings.
        final String url = PrefsStore.getSettings(context).getServerSettingsModel().getChatHttpUrl() + "passwordResetRequest";

        /** creating the param object **/
        final JSONObject jsonObject = RequestDataBuilder.buildRequestData(context);
        try {
            // A null id or email removes that key, since org.json drops null values.
            jsonObject.put("id", id);
            jsonObject.put("email", email);
        } catch (final JSONException e) {
            // ignored
        }
        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());

        // POST unless the object ended up with no entries at all.
        final int method = jsonObject.length() == 0 ? Request.Method.GET : Request.Method.POST;
        final Request<String> request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String result) {
                AppLog.info("XMPP: Networking: %s: result = %s", tag, CryptoUtils.decrypt(result));
                // A blank reply gives no-internet when offline and try-again when online. The
                // callback itself has no null check, so one must be supplied.
                if (StringUtils.isBlank(result)) {
                    // No body
                    if (context != null) {
                        if (NetworkUtils.isOnline(context)) {
                            callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                        } else {
                            callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
                        }
                    }
                    return;
                }
                try {
                    // A null decrypt result becomes a NullPointerException here and is handled by
                    // the catch as try-again.
                    final JSONObject response = new JSONObject(Objects.requireNonNull(CryptoUtils.decrypt(result)));
                    // Only result 0 counts as success; a reply without a result key throws and
                    // goes to the catch.
                    if (response.getInt("result") == 0) { // result 0 - success
                        // operation successful
                        if (Locale.getDefault().getLanguage().equals("ar")) {
                            // An Arabic device language reads message.ar; every other language,
                            // for example English or French, reads message.en.
                            callback.onResult("success", response.getJSONObject("message").getString("ar"));
                        } else {
                            callback.onResult("success", response.getJSONObject("message").getString("en"));
                        }
                    } else {
                        // operation failed
                        if (Locale.getDefault().getLanguage().equals("ar")) {
                            callback.onResult("error", response.getJSONObject("message").getString("ar"));
                        } else {
                            callback.onResult("error", response.getJSONObject("message").getString("en"));
                        }
                    }
                } catch (final Exception exception) {
                    // parsing exception
                    AppLog.info("XMPP: Networking: %s: Exception = %s", tag, exception.getMessage());
                    // Parse errors, missing message keys and a null decrypt all end here; with a
                    // null context, nothing is reported.
                    if (context != null) {
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                if (context != null) {
                    // Transport failures and non-2xx statuses report try-again, again only when
                    // context is non-null.
                    callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                }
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
        // Zero retries, so only one attempt is made.
        request.setRetryPolicy(policy);

        // adding to the request queue
        request.setTag(tag);
        RequestManager.getInstance(context).addRequest(request, tag);
    }

    /**
     * result is "success" or "error", and resultMessage is the server's localized text or a string
     * resource.
     */
    public interface PasswordResetRequestCallback {
        public void onResult(final String result, final String resultMessage);
    }
}
