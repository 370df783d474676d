/*
 * Fetches the live entries for one type and topic from the live server and keeps the local
 * database in step with them. fetchLiveByTopic adds type and topic to the shared request data,
 * encrypts the result and queues it through RequestManager with no retries. The reply is decrypted
 * and handled inside parseNetworkResponse, which replaces the cached rows only when the list
 * differs. Every outcome is announced by posting a RefreshLiveByTopic event on the default
 * EventBus rather than through a response listener, and each failure posts flags (false, true).
 */
package app.network2;

import android.content.Context;

import app.log.AppLog;
import app.util.CryptoUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

import com.telnetia.app.db.LiveData;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.models.event.RefreshLiveByTopic;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Objects;

import com.android.volley.VolleyLog;

import org.json.JSONException;
import org.json.JSONObject;

import app.telemetry.RequestDataBuilder;

/**
 * Live by topic Request
 */
public class LiveByTopicRequest {

    private String tag = LiveByTopicRequest.class.getName();
    private final Context context;

    /**
     * Live by topic Request
     *
     * @param context Context
     * @param tag     tag
     */
    public LiveByTopicRequest(Context context, String tag) {
        this.context = context;
        // A null or blank tag keeps the class-name default, so an instance always has a usable log
        // prefix and Volley request tag.
        if (!StringUtils.isBlank(tag)) {
            this.tag = tag;
        }
    }


    /**
     * @return String
     */
    public static String getClassName() {
        return LiveByTopicRequest.class.getName();
    }


    /**
     * Fetch Live By Topic Request
     *
     * @param type  type
     * @param topic topic
     */
    public void fetchLiveByTopic(final String type, final String topic) {

        AppLog.info("Sam_test: Networking: %s: run ", tag);

        // The base URL is read from stored settings on every call, so a base changed in PrefsStore
        // applies to the next fetch; the endpoint name is appended directly.
        String url = PrefsStore.getSettings(context).getServerSettingsModel().getLiveUrl() + "getLiveByTopic";

        JSONObject jsonObject = RequestDataBuilder.buildRequestData(context);
        try {
            // JSONObject.put with a null value removes the key instead of storing it, so a null
            // type or topic is simply absent from the body; a JSONException is ignored and the
            // request goes out without that field.
            jsonObject.put("type", type);
            jsonObject.put("topic", topic);
        } catch (JSONException ignore) {
        }

        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());

        // Method 0 is Volley GET and 1 is POST, so a body object with at least one key is POSTed.
        // The response listener is null because all handling happens in parseNetworkResponse.
        com.android.volley.Request<String> jsonObjectRequest = new com.android.volley.toolbox.StringRequest(jsonObject.length() == 0 ? 0 : 1, url, null,
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        // Network and HTTP failures arrive here and post the same failure flags
                        // used in parseNetworkResponse.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshLiveByTopic(type, topic, false, true));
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
            protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                // Volley calls this on its network thread before delivery, so the synchronous
                // database work below runs off the main thread; the status code is logged but not
                // checked.
                AppLog.info("Sam_test: Networking: %s: onResponse statusCode = %s", tag, response.statusCode);
                //Get data
                try {
                    String jsonString = new String(response.data, "UTF-8");
                    if (!StringUtils.isBlank(jsonString)) {
                        try {
                            // A null from decrypt makes requireNonNull throw, and malformed JSON
                            // or a missing result key throws JSONException; both reach the catch
                            // below and post a failure event.
                            JSONObject jsonObject = new JSONObject(Objects.requireNonNull(CryptoUtils.decrypt(jsonString)));

                            if (jsonObject.getInt("result") == 0) {

                                // Cached rows and server rows go through the same
                                // LiveModel.listToJson, so equal contents in the same order give
                                // equal strings; an unchanged list of three entries compares equal
                                // and leaves the database untouched.
                                String oldList = LiveModel.listToJson((ArrayList) LiveDatabase.getInstance(context).liveDao().searchByTypeAndTopic(type, topic));
                                String newList = LiveModel.listToJson(LiveModel.parseList(jsonObject.getString("live")));

                                if (!newList.equals(oldList)) {
                                    AppLog.info("Sam_test: Networking: %s: onResponse = %s", tag, "New data");
                                    ArrayList<LiveData> dataList = LiveData.fromJsonArray(jsonObject.getString("live"));
                                    // Deleting the topic's rows before insertAll keeps entries
                                    // missing from the new list from surviving beside the new
                                    // ones.
                                    LiveDatabase.getInstance(context).liveDao().deleteLivesByTopic(type, topic);
                                    LiveDatabase.getInstance(context).liveDao().insertAll(dataList);
                                    // Flags (true, false) report changed data; the no-change
                                    // branch below posts (false, false).
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshLiveByTopic(type, topic, true, false));
                                } else {
                                    AppLog.info("Sam_test: Networking: %s: onResponse = %s", tag, "No new data");
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshLiveByTopic(type, topic, false, false));
                                }

                            } else if (jsonObject.getInt("result") == 1) {
                                // Result 1 clears every cached entry for this type and topic and
                                // reports it as changed data.
                                LiveDatabase.getInstance(context).liveDao().deleteLivesByTopic(type, topic);
                                org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshLiveByTopic(type, topic, true, false));
                            } else {
                                AppLog.info("Sam_test: Networking: %s: onResponse = %s", tag, "result code not deined");
                                org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshLiveByTopic(type, topic, false, true));
                            }
                        } catch (Exception e) {
                            AppLog.info("Sam_test: Networking: %s: onResponse Exception = %s", tag, e.getMessage());
                            org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshLiveByTopic(type, topic, false, true));
                        }
                    } else {
                        AppLog.info("Sam_test: Networking: %s: onResponse = %s", tag, "result: empty");
                        org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshLiveByTopic(type, topic, false, true));
                    }
                    // Volley gets a success whatever result code the payload held; the events
                    // posted above carry the real outcome.
                    return com.android.volley.Response.success(jsonString, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    AppLog.info("Sam_test: Networking: %s: onErrorResponse = %s", tag, e.getMessage());
                    org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshLiveByTopic(type, topic, false, true));
                    return com.android.volley.Response.error(new com.android.volley.ParseError(e));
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
