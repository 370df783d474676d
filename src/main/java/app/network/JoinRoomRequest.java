/*
 * Sends a join-room call to the chat server and, when the server reports success with occupancy
 * data, posts the new count on the EventBus. joinRoom adds the user and room ids to the object
 * RequestDataBuilder returns, encrypts the whole object as one string, and queues a Volley
 * StringRequest whose body is that text. The response listener decrypts the reply, checks its
 * result code and reads count and roomID from its data object. The tag chosen at construction
 * labels the log lines and the queued request.
 */
package app.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.telnetia.app.chat.model.event.ConnectionEvent;

import java.io.UnsupportedEncodingException;

import app.log.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import app.telemetry.RequestDataBuilder;

import app.util.CryptoUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

public class JoinRoomRequest {
    private final Context context;
    /**
     * Kept as the class name, the same value getDefaultTag returns, when the constructor receives
     * a tag that StringUtils.isBlank rejects.
     */
    private String tag = JoinRoomRequest.class.getName();

    public JoinRoomRequest(final Context context, final String tag) {
        this.context = context;
        if (!StringUtils.isBlank(tag)) {
            this.tag = tag;
        }
    }

    public static String getDefaultTag() {
        return JoinRoomRequest.class.getName();
    }

    public void joinRoom(final String uID, final String roomID) {
        AppLog.info("XMPP: Networking: %s: run ", tag);

        // The endpoint name is appended to the configured chat HTTP base with no separator, so the
        // base must already end where a path can follow, for example with a slash.
        final String url = PrefsStore.getSettings(context).getServerSettingsModel().getChatHttpUrl() + "joinRoom";

        /** creating the param object */
        final JSONObject jsonObject = RequestDataBuilder.buildRequestData(context);
        try {
            // org.json removes the key when put is given a null value, so a null uID or roomID is
            // simply absent from the body.
            jsonObject.put("uID", uID);
            jsonObject.put("roomID", roomID);
        } catch (final JSONException e) {
            // ignored
        }
        AppLog.info("XMPP: Networking: %s: jsonObject = %s", tag, jsonObject);

        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());

        // GET only when the common parameters added nothing and both ids were null.
        final int method = jsonObject.length() == 0 ? Request.Method.GET : Request.Method.POST;
        final Request<String> request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String result) {
                AppLog.info("XMPP: Networking: %s: result = %s", tag, CryptoUtils.decrypt(result));
                if (StringUtils.isBlank(result)) {
                    // No body
                    return;
                }
                try {
                    final JSONObject response = new JSONObject(CryptoUtils.decrypt(result));
                    // Only result 0 is treated as success, and any other code does nothing
                    // further. A reply without a result key, or a data value that is not an object
                    // with count and roomID, throws and reaches the catch below, which only logs.
                    if (response.getInt("result") == 0) { // result 0 - success
                        // operation successful
                        if (response.has("data") && !StringUtils.isBlank(response.getString("data"))) {
                            // need to update the room counter
                            org.greenrobot.eventbus.EventBus.getDefault().post(new ConnectionEvent("BROADCAST__ROOM_OCCUPANTS_UPDATED", response.getJSONObject("data").getString("count"), response.getJSONObject("data").getString("roomID")));
                        }
                    }
                } catch (final Exception exception) {
                    // parsing exception
                    AppLog.info("XMPP: Networking: %s: Exception = %s", tag, exception.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // error
                AppLog.info("XMPP: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
            }
        }) {
            // sending post data / raw
            @Override
            public byte[] getBody() {
                // Volley asks for the body here; the encrypted string goes out as UTF-8 bytes, and
                // a null string means no body.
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

        /** setting the retry policy */
        final DefaultRetryPolicy policy = new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                0, 1.0f);
        // Default timeout and zero retries: one attempt, and a failure goes to the error listener.
        request.setRetryPolicy(policy);

        // The same tag is set on the request and passed to RequestManager, so every request from
        // this instance shares one grouping key.
        request.setTag(tag);
        RequestManager.getInstance(context).addRequest(request, tag);
    }
}
