/*
 * Reports one user on behalf of another. The reporter and reported ids are added to the object
 * RequestDataBuilder returns, encrypted and posted to the report endpoint. No listeners are
 * attached, so the server's reply is neither decrypted nor checked here, and the only local trace
 * is the start log line.
 */
package app.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

import app.log.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import app.telemetry.RequestDataBuilder;

import app.util.CryptoUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

public class ReportRequest {
    private final Context context;
    /**
     * Replaced by the constructor's tag unless that tag is blank; the default matches
     * getDefaultTag().
     */
    private String tag = ReportRequest.class.getName();

    public ReportRequest(final Context context, final String tag) {
        this.context = context;
        if (!StringUtils.isBlank(tag)) {
            this.tag = tag;
        }
    }

    public static String getDefaultTag() {
        return ReportRequest.class.getName();
    }

    public void report(final String reporter, final String reported) {
        AppLog.info("XMPP: Networking: %s: run ", tag);

        final String url = PrefsStore.getSettings(context).getServerSettingsModel().getChatHttpUrl() + "report";

        /** creating the param object **/
        final JSONObject jsonObject = RequestDataBuilder.buildRequestData(context);
        try {
            // A null id removes its key, because org.json drops null values on put.
            jsonObject.put("reporter", reporter);
            jsonObject.put("reported", reported);
        } catch (final JSONException e) {
            // ignored
        }
        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());

        // GET only if the common parameters is empty and both ids are null.
        final int method = jsonObject.length() == 0 ? Request.Method.GET : Request.Method.POST;
        // Both listener arguments are null, so neither the reply nor an error reaches any code in
        // this class.
        final Request<String> request = new StringRequest(method, url, null, null) {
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
        // Zero retries, so a failed report is not sent again.
        request.setRetryPolicy(policy);

        // adding to the request queue
        request.setTag(tag);
        // Queued under the same tag that was set on the request.
        RequestManager.getInstance(context).addRequest(request, tag);
    }
}
