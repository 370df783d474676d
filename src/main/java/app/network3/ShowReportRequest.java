/*
 * Reports an episode to the reportShow endpoint without reading any reply. The shared request
 * fields plus "episode" are encrypted with CryptoUtils and sent as the body of a Volley
 * StringRequest. Unlike the other request classes shown here, it allows up to ten retries.
 */
package app.network3;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;

import com.android.volley.toolbox.StringRequest;

import app.util.PrefsStore;
import app.util.StringUtils;
import app.util.CryptoUtils;
import app.util.RequestManager;
import app.log.AppLog;
import app.telemetry.RequestDataBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowReportRequest {
    private final Context ctx;
    /**
     * The class name unless a tag that is not blank is passed in.
     */
    private String tag = ShowReportRequest.class.getName();

    public ShowReportRequest(Context ctx, String tag) {
        this.ctx = ctx;
        if (!StringUtils.isBlank(tag))
            this.tag = tag;
    }

    /**
     * Returns immediately, and the caller learns nothing about whether the report arrived.
     */
    public void reportShow(final String episode) {
        AppLog.info("Mira_test: Networking: %s: run ", tag);

        final String url = PrefsStore.getSettings(ctx).getServerSettingsModel().getServerUrl() + "reportShow";

        JSONObject root = RequestDataBuilder.buildRequestData(ctx);
        try {
            // A JSONException from this put is ignored, and the report is sent without "episode".
            root.put("episode", episode);
        } catch (JSONException e) {
        }

        // The encrypted text of the whole object is the body.
        final String mRequestBody = CryptoUtils.encrypt(root.toString());
        final int method = root.length() == 0 ? Request.Method.GET : Request.Method.POST;

        // Fire-and-forget: neither the response nor errors are handled
        Request<String> stringRequest = new StringRequest(method, url, null, null) {
            @Override
            public byte[] getBody() {
                try {
                    // Sends the ciphertext as UTF-8, or no body when it is null.
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Allows up to ten retries of failures that Volley treats as retryable, such as timeouts;
        // multiplier 1.0 keeps the 0 timeout at 0 on each attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 10, 1.0F));

        stringRequest.setTag(tag);

        RequestManager.getInstance(ctx).addRequest(stringRequest, tag);
    }
}
