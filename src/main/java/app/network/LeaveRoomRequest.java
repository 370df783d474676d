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

/**
 * Fire-and-forget leaveRoom call on the rooms URL; no result reaches the caller.
 */
public class LeaveRoomRequest {
    private final Context context;
    private String tag = LeaveRoomRequest.class.getName();

    public LeaveRoomRequest(Context context, final String tag) {
        this.context = context;
        if (!StringUtils.isBlank(tag)) {
            this.tag = tag;
        }
    }

    public static String getDefaultTag() {
        return LeaveRoomRequest.class.getName();
    }

    public void leaveRoom(final String uID) {
        AppLog.info("XMPP: Networking: %s: run ", tag);
        // request url
        final String url = PrefsStore.getSettings(context).getServerSettingsModel().getChatHttpUrl() + "leaveRoom";

        // creating the param object
        final JSONObject jsonObject = RequestDataBuilder.buildRequestData(context);
        try {
            jsonObject.put("uID", uID);
        } catch (final JSONException e) {
            // ignored
        }
        // The whole parameter object, the common parameters included, is encrypted into one string.
        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());

        // GET only if the common parameters is empty and uID is null, since a null put adds no key.
        final int method = jsonObject.length() == 0 ? Request.Method.GET : Request.Method.POST;
        // Null listeners: the response and any error are both ignored.
        final Request<String> request = new StringRequest(method, url, null, null) {
            // sending post data / raw
            @Override
            public byte[] getBody() {
                try {
                    // UTF-8 bytes of the encrypted text; null when encrypt returned null.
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
        // No retries, so a lost leave is never resent.
        request.setRetryPolicy(policy);

        // adding to the request queue
        request.setTag(tag);
        RequestManager.getInstance(context).addRequest(request, tag);
    }
}
