/*
 * Sends an id, two URL strings and a user-agent string to the server's getLiveByDoubleRedirect
 * endpoint and reports the outcome through ResultListener. fetch builds the payload on top of
 * RequestDataBuilder's common fields and passes it through CryptoUtils.encode. It then queues a
 * single-attempt Volley request under the instance tag. The response body is passed through
 * CryptoUtils.decode and parsed as JSON, and every outcome ends in a deliver call with "success"
 * or "error": a server result, a parse failure, an empty body or a network error.
 */
package app.network2;

import android.content.Context;

import com.telnetia.app.R;
import app.log.AppLog;
import app.telemetry.RequestDataBuilder;
import app.util.CryptoUtils;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Objects;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveByDoubleRedirectRequest {
    private final Context context;

    /**
     * Falls back to the class name when the constructor gets a blank tag; the tag labels log lines
     * and is also the key the request is queued under in RequestManager.
     */
    private String tag = LiveByDoubleRedirectRequest.class.getName();


    public LiveByDoubleRedirectRequest(Context context, String tag) {
        this.context = context;
        if (!StringUtils.isBlank(tag)) this.tag = tag;
    }

    public static String getClassName() {
        return LiveByDoubleRedirectRequest.class.getName();
    }

    /**
     * url2 is sent under the key "agent" and userAgent under "raw_data", so callers must pass the
     * arguments in this order.
     */
    public void fetch(String id, String url1, String url2, String userAgent, ResultListener listener) {
        AppLog.info("Dev_test: Networking: %s: run ", tag);

        String query = PrefsStore.getSettings(context).getServerSettingsModel().getRedirectUrl() + "getLiveByDoubleRedirect";
        JSONObject obj = RequestDataBuilder.buildRequestData(context);
        String reqString;
        // A JSONException here is swallowed and the request goes out with whatever fields were
        // added; org.json's put with a null value removes the key rather than storing null.
        try {
            obj.put("id", id);
            obj.put("url", url1);
            obj.put("agent", url2);
            obj.put("raw_data", userAgent);
        } catch (JSONException ignored) {
        }

        reqString = CryptoUtils.encode(obj.toString());
        AppLog.info("Dev_test: Networking: %s: run_to_test: %s", tag, reqString);

        // 1 = POST, 0 = GET
        int method = 1;
        // After the puts the payload is normally non-empty, so POST is chosen; GET happens only
        // when RequestDataBuilder yields no fields and every argument is null, since each null put
        // leaves no key.
        if (obj.length() == 0) {
            method = 0;
        }

        // Request a string response from the provided URL.
        final String finalReqString = reqString;
        Request<String> request = new StringRequest(method, query,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response1) {
                        AppLog.info("Dev_test: Networking: %s: result = %s", tag, CryptoUtils.decode(response1));
                        if (!StringUtils.isBlank(response1)) {
                            try {
                                JSONObject json = new JSONObject(Objects.requireNonNull(CryptoUtils.decode(response1)));
                                // A result of 0 hands back the "data" string; any other code
                                // delivers the server's message in Arabic when the device language
                                // is "ar" and in English otherwise, e.g. result 2 on an English
                                // device delivers message.en.
                                if (json.getInt("result") == 0)
                                    listener.deliver("success", json.getString("data"));
                                else {
                                    if (Locale.getDefault().getLanguage().equals("ar"))
                                        listener.deliver("error", json.getJSONObject("message").getString("ar"));
                                    else
                                        listener.deliver("error", json.getJSONObject("message").getString("en"));
                                }
                            } catch (Exception e) {
                                // Reached when decode returns null (requireNonNull throws), the
                                // text is not JSON, or result, data or the chosen message key is
                                // missing; the caller then sees the generic try-again text.
                                AppLog.info("Dev_test: Networking: %s: Exception = %s", tag, e.getMessage());
                                listener.deliver("error", context.getResources().getString(R.string.message_try_again));
                            }
                        } else {
                            // An empty body is split by connectivity so the user sees a
                            // no-internet message instead of a generic retry message.
                            if (NetworkUtils.isOnline(context))
                                listener.deliver("error", context.getResources().getString(R.string.message_try_again));
                            else
                                listener.deliver("error", context.getResources().getString(R.string.message_no_internet));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.deliver("error", context.getResources().getString(R.string.message_try_again));
                        AppLog.info("Dev_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // Without a payload the request carries no body; UTF-8 is a charset every Java
                    // platform must support, so the catch is not expected to run.
                    return finalReqString == null ? null : finalReqString.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", finalReqString, "utf-8");
                    return null;
                }
            }
        };

        // Zero retries, so one failed attempt goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                1.0F));

        // Set the tag on the request.
        request.setTag(tag);

        // Add the request to the RequestQueue.
        RequestManager.getInstance(context).addRequest(request,tag);
    }

    public interface ResultListener {
        void deliver(String result, String response);
    }

}
