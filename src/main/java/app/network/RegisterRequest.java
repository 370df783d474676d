/*
 * Registers a new account. The id, email, name, password, gender, device and fcm ids, version name
 * and store are added to the object RequestDataBuilder returns, encrypted together and posted to
 * the register endpoint. The decrypted reply's result code selects success or error.
 * RegisterCallback.onResult then receives a status, the server's Arabic or English message and, on
 * success, the reply's data and code values. A blank reply, a parse failure or a request error
 * reports a localized string resource instead; in the blank case, connectivity chooses which one.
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

public class RegisterRequest {
    private final Context context;
    /**
     * Replaced by the constructor's tag unless that tag is blank; the default matches
     * getDefaultTag().
     */
    private String tag = RegisterRequest.class.getName();

    public RegisterRequest(final Context context, final String tag) {
        this.context = context;
        if (!StringUtils.isBlank(tag)) {
            this.tag = tag;
        }
    }

    public static String getDefaultTag() {
        return RegisterRequest.class.getName();
    }

    public void register(final String id, final String email, final String fullName, final String password,
                         final String gender, final String deviceID, final String fcmID,
                         final String versionName, final String store, final RegisterCallback callback) {
        AppLog.info("XMPP: Networking: %s: run ", tag);

        // The endpoint name is appended directly to the chat base URL taken from settings.
        final String url = PrefsStore.getSettings(context).getServerSettingsModel().getChatHttpUrl() + "register";

        /** creating the param object **/
        final JSONObject jsonObject = RequestDataBuilder.buildRequestData(context);
        try {
            // Any null argument removes its key, since org.json drops null values on put.
            jsonObject.put("id", id);
            jsonObject.put("email", email);
            // The fullName argument is sent under the key username.
            jsonObject.put("username", fullName);
            jsonObject.put("password", password);
            jsonObject.put("gender", gender);
            jsonObject.put("device_id", deviceID);
            jsonObject.put("fcm_id", fcmID);
            jsonObject.put("version_name", versionName);
            jsonObject.put("store", store);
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
                // callback is used without a null check on every path, so callers must pass one. A
                // blank reply picks no-internet when offline and try-again otherwise.
                if (StringUtils.isBlank(result)) {
                    // No body
                    if (NetworkUtils.isOnline(context)) {
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again), "", "");
                    } else {
                        callback.onResult("error", context.getResources().getString(R.string.message_no_internet), "", "");
                    }
                    return;
                }
                try {
                    // A null decrypt result becomes a NullPointerException, which the catch
                    // reports as try-again.
                    final JSONObject response = new JSONObject(Objects.requireNonNull(CryptoUtils.decrypt(result)));
                    // Success needs only result 0. If data or code is then missing, getString
                    // throws and the catch reports try-again rather than the server's message.
                    if (response.getInt("result") == 0) { // result 0 - success
                        // operation successful
                        if (Locale.getDefault().getLanguage().equals("ar")) {
                            callback.onResult("success", response.getJSONObject("message").getString("ar"),
                                    response.getString("data"), response.getString("code"));
                        } else {
                            callback.onResult("success", response.getJSONObject("message").getString("en"),
                                    response.getString("data"), response.getString("code"));
                        }
                    } else {// operation failed
                        // Failure passes empty strings for the last two arguments, so callers
                        // should read them only on "success".
                        if (Locale.getDefault().getLanguage().equals("ar")) {
                            callback.onResult("error", response.getJSONObject("message").getString("ar"),
                                    "", "");
                        } else {
                            callback.onResult("error", response.getJSONObject("message").getString("en"),
                                    "", "");
                        }
                    }
                } catch (final Exception exception) {
                    // parsing exception
                    AppLog.info("XMPP: Networking: %s: Exception = %s", tag, exception.getMessage());
                    callback.onResult("error", context.getResources().getString(R.string.message_try_again), "", "");
                }
            }
        }, new Response.ErrorListener() {
            // Transport failures and non-2xx statuses report try-again with empty data and code.
            @Override
            public void onErrorResponse(final VolleyError error) {
                // error
                callback.onResult("error", context.getResources().getString(R.string.message_try_again), "", "");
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
     * The third and fourth parameters receive the reply's data and code on success and empty
     * strings on every error path.
     */
    public interface RegisterCallback {
        public void onResult(final String result, final String resultMessage, final String sessionID, final String uID);
    }
}
