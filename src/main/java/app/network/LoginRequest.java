/*
 * Performs the login call. The credentials, device and app details are added to the object
 * RequestDataBuilder returns, encrypted together and posted to the login endpoint through the
 * shared request queue. The decrypted reply is reduced to a LoginCallback.onResult call that
 * carries a status string, a message and, on success, the reply's data and code values. Network
 * errors and unparsable replies report the localized try-again text. A blank reply reports
 * no-internet when offline and try-again otherwise. A null callback is allowed, and the outcome is
 * then only logged or dropped.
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

import app.log.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import app.telemetry.RequestDataBuilder;

import app.util.CryptoUtils;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

public class LoginRequest {
    private final Context context;
    /**
     * Replaced by the constructor's tag unless that tag is blank; the default equals
     * getDefaultTag().
     */
    private String tag = LoginRequest.class.getName();

    public LoginRequest(final Context context, final String tag) {
        this.context = context;
        if (!StringUtils.isBlank(tag)) {
            this.tag = tag;
        }
    }

    public static String getDefaultTag() {
        return LoginRequest.class.getName();
    }

    public void login(final String id, final String password, final String deviceID,
                      final String fcmID, final String versionName, final String store,
                      final LoginCallback callback) {
        AppLog.info("XMPP: Networking: %s: run ", tag);

        final String url = PrefsStore.getSettings(context).getServerSettingsModel().getChatHttpUrl() + "login";

        /* creating the param object */
        final JSONObject jsonObject = RequestDataBuilder.buildRequestData(context);
        try {
            // org.json drops the key for a null value, so any null argument is left out of the
            // body instead of being sent as null.
            jsonObject.put("id", id);
            jsonObject.put("password", password);
            jsonObject.put("device_id", deviceID);
            jsonObject.put("fcm_id", fcmID);
            jsonObject.put("version_name", versionName);
            jsonObject.put("store", store);
        } catch (final JSONException e) {
            // ignored
        }

        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());

        // length() counts the builder's entries plus the non-null arguments, so this is POST
        // unless the whole object is empty.
        final int method = jsonObject.length() == 0 ? Request.Method.GET : Request.Method.POST;
        final Request<String> request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String result) {
                // Logs receipt only; the body is decrypted after the blank check below.
                AppLog.info("XMPP: Networking: %s: result received", tag);
                // A blank reply is split by connectivity: offline gives message_no_internet,
                // online gives message_try_again, and the last two arguments are empty strings.
                if (StringUtils.isBlank(result)) {
                    // No body
                    if (NetworkUtils.isOnline(context)) {
                        if (callback != null) {
                            callback.onResult("error", context.getResources().getString(R.string.message_try_again), "", "");
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult("error", context.getResources().getString(R.string.message_no_internet), "", "");
                        }
                    }
                    return;
                }
                try {
                    final JSONObject response = new JSONObject(CryptoUtils.decrypt(result));
                    // Success needs all three conditions: result 0, a data key, and non-blank
                    // data. For example, result 0 with data "" falls to the else branch and shows
                    // the server's message as an error.
                    if (response.getInt("result") == 0 && response.has("data")
                            && !StringUtils.isBlank(response.getString("data"))) { // result 0 - success
                        // operation successful
                        if (Locale.getDefault().getLanguage().equals("ar")) {
                            // The message object holds texts per language: an Arabic device
                            // language reads "ar", and any other, for example French, reads "en".
                            if (callback != null) {
                                // Data and code are read from the top level of the reply and
                                // passed as the third and fourth arguments.
                                callback.onResult("success", response.getJSONObject("message").getString("ar"),
                                        response.getString("data"), response.getString("code"));
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult("success", response.getJSONObject("message").getString("en"),
                                        response.getString("data"), response.getString("code"));
                            }
                        }
                    } else {// operation failed
                        // A failed result still reads message.ar or message.en; if message is
                        // absent, the lookup throws and the catch reports try-again instead.
                        if (Locale.getDefault().getLanguage().equals("ar")) {
                            if (callback != null) {
                                callback.onResult("error", response.getJSONObject("message").getString("ar"),
                                        "", "");
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult("error", response.getJSONObject("message").getString("en"),
                                        "", "");
                            }
                        }
                    }
                } catch (final Exception exception) {
                    // parsing exception
                    AppLog.info("XMPP: Networking: %s: Exception = %s", tag, exception.getMessage());
                    // Reached by any exception from decrypting or parsing, or from a key missing
                    // in the reads above.
                    if (callback != null) {
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again), "", "");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // error
                if (callback != null) {
                    // Volley calls this for transport failures and non-2xx statuses. With the
                    // zero-retry policy below, the first failure lands here.
                    callback.onResult("error", context.getResources().getString(R.string.message_try_again), "", "");
                }
                AppLog.info("XMPP: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
            }
        }) {
            // sending post data / raw
            @Override
            public byte[] getBody() {
                try {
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
        // Zero retries mean a single attempt, so one failure goes straight to the error listener.
        request.setRetryPolicy(policy);

        // adding to the request queue
        request.setTag(tag);
        // Queued under the instance tag, which was also set on the request just above.
        RequestManager.getInstance(context).addRequest(request, tag);
    }

    /**
     * result is "success" or "error", and resultMessage is text ready to show. The last two
     * parameters carry the reply's data and code on success and empty strings on every error path.
     */
    public interface LoginCallback {
        public void onResult(final String result, final String resultMessage, final String sessionID, final String uID);
    }
}
