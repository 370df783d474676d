/*
 * Posts a chat message from one id to another to the sendChatMessage endpoint. The text is
 * URL-encoded before it joins the object RequestDataBuilder returns, and the whole object is then
 * encrypted. No listeners are attached, so delivery is not confirmed here, and resending is left
 * to the retry policy.
 */
package app.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.log.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import app.telemetry.RequestDataBuilder;

import app.util.CryptoUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

public class SendChatMessageRequest {
    private final Context context;
    private String tag = SendChatMessageRequest.class.getName();

    public SendChatMessageRequest(final Context context, final String tag) {
        this.context = context;
        if (!StringUtils.isBlank(tag)) {
            this.tag = tag;
        }
    }

    public static String getDefaultTag() {
        return SendChatMessageRequest.class.getName();
    }

    public void sendChatMessage(final String senderID, final String receiverID, final String message) {
        AppLog.info("XMPP: Networking: %s: run ", tag);

        final String url = PrefsStore.getSettings(context).getServerSettingsModel().getChatHttpUrl() + "sendChatMessage";

        /** creating the param object **/
        final JSONObject jsonObject = RequestDataBuilder.buildRequestData(context);
        try {
            // Sender and receiver are put first, so they stay in the body even if encoding the
            // message fails and its key is skipped.
            jsonObject.put("sender_id", senderID);
            jsonObject.put("receiver_id", receiverID);
            // URLEncoder turns spaces into + and reserved characters into %XX, so "hi there?"
            // becomes "hi+there%3F". message must be non-null, because a NullPointerException is
            // not caught here.
            jsonObject.put("message", URLEncoder.encode(message, "UTF-8"));
        } catch (final JSONException | UnsupportedEncodingException e) {
            // ignored
        }
        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());

        final int method = jsonObject.length() == 0 ? Request.Method.GET : Request.Method.POST;
        // Null listeners: the reply and any error are not handled in this class.
        final Request<String> request = new StringRequest(method, url, null, null) {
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
                10, 1.0f);
        // Allows up to 10 retries after the first attempt, while the other requests make only a
        // single attempt.
        request.setRetryPolicy(policy);

        // adding to the request queue
        request.setTag(tag);
        // Queued under the same tag that was set on the request.
        RequestManager.getInstance(context).addRequest(request, tag);
    }
}
