package app.network2;

import android.content.Context;

import app.log.AppLog;
import app.util.CryptoUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

import java.io.UnsupportedEncodingException;

import l1.v_2;

import org.json.JSONException;
import org.json.JSONObject;

import params.BaseParams;

/**
 * Log App Info
 */
public class LogAppRequest {

    /**
     * Default tag for logs and queue tagging. A blank constructor argument keeps it.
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

        String url = PrefsStore.getSettings(context).getServerSettingsModel().getLogUrl() + "logApp";

        JSONObject jsonObject = BaseParams.create(context);
        try {
            // A JSONException here is ignored, and the request is still sent.
            jsonObject.put("type", type);
            jsonObject.put("value", value);
        } catch (JSONException ignore) {
        }

        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());

        // No listeners are passed and H is not overridden, so the reply is never read here and
        // logging is fire-and-forget.
        l1.n_2<String> jsonObjectRequest = new m1.o_2(jsonObject.length() == 0 ? 0 : 1, url, null, null) {


            @Override
            public byte[] j() {
                try {
                    // A null body is passed on as null. Every Java platform must support UTF-8, so
                    // the catch is not expected to run.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    v_2.f(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String k() {
                return "application/json; charset=utf-8";
            }
        };

        // Set the retry policy
        jsonObjectRequest.M(new l1.e_2(0, 10, 1.0F));
        // Add a tag to the request
        jsonObjectRequest.O(tag);
        // Get the RequestQueue and add the request to the queue
        RequestManager.getInstance(context).addRequest(jsonObjectRequest, tag);
    }


}
