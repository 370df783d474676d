/*
 * Fetches a list of apps from the main server and reports it to a caller-supplied AppsCallback as
 * ("success", data) or ("error", message). Unlike the other requests here it sends no shared
 * request data: the body object is empty, so the request uses method 0 (GET), with no retries. The
 * response listener decrypts and parses the reply, choosing a server message by locale or a local
 * string resource when the reply cannot be used.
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

import com.android.volley.VolleyLog;

import org.json.JSONObject;

/**
 * OUr Apps Request
 */
public class OurAppsRequest {

    /**
     * Class name unless the constructor gets a non-blank tag; used in logs and as the Volley
     * request tag.
     */
    private String tag = OurAppsRequest.class.getName();
    private final Context context;

    /**
     * OUr Apps Request
     *
     * @param context Context
     * @param tag     tag
     */
    public OurAppsRequest(Context context, String tag) {
        this.context = context;
        if (!StringUtils.isBlank(tag)) {
            this.tag = tag;
        }
    }


    /**
     * @return String
     */
    public static String getClassName() {
        return OurAppsRequest.class.getName();
    }


    /**
     * type is "success" or "error"; data is the reply's data string or a message to display.
     */
    public interface AppsCallback {
        void onResult(String type, String data);
    }


    /**
     * Fetch Our Apps Request
     *
     * @param callback AppsCallback
     */
    public void fetchOurApps(final AppsCallback callback) {

        AppLog.info("Sam_test: Networking: %s: run ", tag);

        // Built from the main server URL, the same stored base that SettingsRequest rewrites when
        // it fails over.
        String url = PrefsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "getOurApps";

        // The body is always a new empty object, without the common parameters, so the first argument below
        // is always 0.
        JSONObject jsonObject = new JSONObject();

        // Even the empty object is encrypted, so getBody returns the encrypted form of {}.
        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());


        com.android.volley.Request<String> jsonObjectRequest = new com.android.volley.toolbox.StringRequest(jsonObject.length() == 0 ? 0 : 1, url,
                new com.android.volley.Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {
                        // Decrypts once for logging; parsing decrypts again.
                        AppLog.info("Sam_test: Networking: %s: result = %s", tag, CryptoUtils.decrypt(response));
                        if (!StringUtils.isBlank(response)) {
                            try {
                                // A null decrypt result or bad JSON throws here and is handled by
                                // the catch below.
                                JSONObject jsonObject = new JSONObject(Objects.requireNonNull(CryptoUtils.decrypt(response)));
                                if (jsonObject.getInt("result") == 0) {
                                    // Result 0 forwards the data field unparsed; every other code
                                    // sends the server message.
                                    callback.onResult("success", jsonObject.getString("data"));
                                } else {
                                    // The ar message is picked for an Arabic default locale, en
                                    // for every other language.
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error", jsonObject.getJSONObject("message").getString("ar"));
                                    } else {
                                        callback.onResult("error", jsonObject.getJSONObject("message").getString("en"));
                                    }
                                }

                            } catch (Exception e) {

                                AppLog.info("Sam_test: Networking: %s: Exception = %s", tag, e.getMessage());
                                // Unreadable replies fall back to the generic try-again text.
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            }

                        }else {
                            // An empty reply yields message_no_internet only when NetworkUtils
                            // reports the device offline, otherwise message_try_again.
                            if(NetworkUtils.isOnline(context)){
                                callback.onResult("error",context.getResources().getString(R.string.message_try_again));
                            }else {
                                callback.onResult("error",context.getResources().getString(R.string.message_no_internet));
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Volley errors always give try-again, regardless of connectivity.
                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                AppLog.info("Sam_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
            }
        }) {


            @Override
            public byte[] getBody() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }


            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Set the retry policy
        jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 0, 1.0F));
        // Add a tag to the request
        jsonObjectRequest.setTag(tag);
        // Get the RequestQueue and add the request to the queue
        RequestManager.getInstance(context).addRequest(jsonObjectRequest, tag);
    }


}
