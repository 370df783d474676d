/*
 * Sends one fire-and-forget log record, a type and a value added to the shared request data, to
 * the log server. The body is encrypted and POSTed when the JSON has any key. No listener is
 * attached, so the reply and any error are ignored, and the retry policy allows up to 10 retries.
 */
package app.network2;

import android.content.Context;

import app.log.AppLog;
import app.util.CryptoUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

import java.io.UnsupportedEncodingException;

import com.android.volley.VolleyLog;

import org.json.JSONException;
import org.json.JSONObject;

import app.telemetry.RequestDataBuilder;

/**
 * Log App Info
 */
public class LogAppRequest {

    /**
     * Class name unless the constructor receives a non-blank tag; also used as the Volley request
     * tag.
     */
    private String tag = LogAppRequest.class.getName();
    private final Context context;

    /**
     * Log App Info
     *
     * @param context Context
     * @param tag     tag
     */
    public LogAppRequest(Context context, String tag) {
        this.context = context;
        if (!StringUtils.isBlank(tag)) {
            this.tag = tag;
        }
    }


    /**
     * Log App Info
     */
    public void logApp(String type,String value) {

        AppLog.info("Sam_test: Networking: %s: run ", tag);

        // Uses the log base URL from stored settings, read again on every call.
        String url = PrefsStore.getSettings(context).getServerSettingsModel().getLogUrl() + "logApp";

        JSONObject jsonObject = RequestDataBuilder.buildRequestData(context);
        try {
            // A null type or value removes that key rather than storing null.
            jsonObject.put("type", type);
            jsonObject.put("value", value);
        } catch (JSONException ignore) {
        }

        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());

        // With null listeners, whatever the server answers is dropped.
        com.android.volley.Request<String> jsonObjectRequest = new com.android.volley.toolbox.StringRequest(jsonObject.length() == 0 ? 0 : 1, url, null, null) {


            @Override
            public byte[] getBody() {
                try {
                    // A null result from encrypt sends no body.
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
        jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 10, 1.0F));
        // Add a tag to the request
        jsonObjectRequest.setTag(tag);
        // Get the RequestQueue and add the request to the queue
        RequestManager.getInstance(context).addRequest(jsonObjectRequest, tag);
    }


}
