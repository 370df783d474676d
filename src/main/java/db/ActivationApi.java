/*
 * Builds the activation request from the shared request data plus the code, encrypts it, and posts
 * it once to the configured server URL through the app's request queue under the caller's tag. The
 * decrypted reply becomes the callback's three strings. It counts as success only when its result
 * is 0 and its data is non-blank. Any other reply that parses passes on the server's message in
 * Arabic or English, chosen by device language. A reply that fails to parse, or a network error,
 * yields a stock retry or no-internet string.
 */
package db;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.telnetia.app.R;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import app.log.AppLog;
import app.telemetry.RequestDataBuilder;
import app.util.CryptoUtils;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

/**
 * FG activation: sends the code to server_url + "activate". The callback gets "success" with the
 * server's message and the activated code, or "error" with a message to show.
 */
public class ActivationApi {

    private final Context context;
    /**
     * Handed unchanged to RequestManager.addRequest; a null or blank tag is passed through as is.
     */
    private final String tag;

    public ActivationApi(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    /**
     * Returns the class name, not the tag this instance was built with.
     */
    public static String getTag() {
        return ActivationApi.class.getName();
    }

    public void activate(String code, final ActivationCallback callback) {
        String url = PrefsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "activate";
        JSONObject jsonObject = RequestDataBuilder.buildRequestData(context);
        try {
            // If the code can't be added, the failure is only logged and the request still goes
            // out without a "code" field.
            jsonObject.put("code", code);
        } catch (Exception e) {
            AppLog.info("ActivationApi: %s", e.getMessage());
        }
        // Encrypted once, before the request exists; getBody returns the UTF-8 bytes of this same
        // string on every call.
        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());
        StringRequest request = new StringRequest(Request.Method.POST, url, result -> {
            String lang = Locale.getDefault().getLanguage().equals("ar") ? "ar" : "en";
            try {
                JSONObject response = new JSONObject(CryptoUtils.decrypt(result));
                // The message is read before the result is checked, so a reply lacking message.ar
                // or message.en throws and ends as the stock retry error, even when result is 0.
                String message = response.getJSONObject("message").getString(lang);
                // Example: {"result":0,"data":""} gives "error" with the server's message, while
                // result 0 with data "X1" gives "success" and "X1".
                if (response.getInt("result") == 0 && !StringUtils.isBlank(response.optString("data"))) {
                    callback.onResult("success", message, response.getString("data"));
                } else {
                    callback.onResult("error", message, "");
                }
            } catch (Exception e) {
                callback.onResult("error", context.getString(R.string.message_try_again), "");
            }
        }, error -> callback.onResult("error", context.getString(NetworkUtils.isOnline(context)
                ? R.string.message_try_again : R.string.message_no_internet), "")) {
            @Override
            public byte[] getBody() {
                return requestBody.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Zero retries, so a failed activation is reported at once rather than posted again.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
        RequestManager.getInstance(context).addRequest(request, tag);
    }

    /**
     * result is "success" or "error"; data is empty on every error path.
     */
    public interface ActivationCallback {
        void onResult(String result, String msg, String data);
    }
}
