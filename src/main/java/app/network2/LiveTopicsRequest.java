/*
 * Fetches the live topic list for one type and mirrors it into the topic table of the local
 * database. fetchLiveTopics sends the encrypted shared request data plus the type and queues the
 * request with no retries and no listeners, so all work happens in parseNetworkResponse on
 * Volley's network thread. When the list changed, stored topics for that type are replaced, an
 * application-wide loaded flag is set and a RefreshLiveTopics event is posted. Result 1 empties
 * the stored data and posts EmptyLiveTopics with a server message. Unchanged data, other result
 * codes and parse failures post nothing.
 */
package app.network2;

import android.content.Context;

import app.log.AppLog;
import app.util.CryptoUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

import com.telnetia.app.MyApplication;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.db.TopicData;
import com.telnetia.app.models.data.TopicModel;
import com.telnetia.app.models.event.EmptyLiveTopics;
import com.telnetia.app.models.event.RefreshLiveTopics;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import com.android.volley.VolleyLog;

import org.json.JSONException;
import org.json.JSONObject;

import app.telemetry.RequestDataBuilder;

/**
 * Live Topics Request
 */
public class LiveTopicsRequest {

    /**
     * Class name unless the constructor gets a non-blank tag; used as log prefix and Volley
     * request tag.
     */
    private String tag = LiveTopicsRequest.class.getName();
    private final Context context;

    /**
     * Live Topics Request
     *
     * @param context Context
     * @param tag     tag
     */
    public LiveTopicsRequest(Context context, String tag) {
        this.context = context;
        if (!StringUtils.isBlank(tag)) {
            this.tag = tag;
        }
    }


    /**
     * @return String
     */
    public static String getClassName() {
        return LiveTopicsRequest.class.getName();
    }


    /**
     * Fetch Live Topics Request
     */
    public void fetchLiveTopics(final String type) {

        AppLog.info("Sam_test: Networking: %s: run ", tag);

        String url = PrefsStore.getSettings(context).getServerSettingsModel().getLiveUrl() + "getliveTopics";

        JSONObject jsonObject = RequestDataBuilder.buildRequestData(context);
        try {
            jsonObject.put("type", type);
        } catch (JSONException ignore) {
        }

        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());

        // Both listeners are null, so a network error or the ParseError returned below reaches no
        // caller; method 1 (POST) is used whenever the body has a key.
        com.android.volley.Request<String> jsonObjectRequest = new com.android.volley.toolbox.StringRequest(jsonObject.length() == 0 ? 0 : 1, url, null, null) {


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
                //Get data
                try {
                    String jsonString = new String(response.data, "UTF-8");
                    // The payload is decrypted once just for this log line and again for parsing
                    // below.
                    AppLog.info("Sam_test: Networking: %s: result = %s", tag,CryptoUtils.decrypt(jsonString) );
                    if (!StringUtils.isBlank(jsonString)) {
                        try {
                            JSONObject jsonObject = new JSONObject(Objects.requireNonNull(CryptoUtils.decrypt(jsonString)));
                            if (jsonObject.getInt("result") == 0) {

                                // Stored topics for the type and the server list go through the
                                // same TopicModel.listToJson, so only a real difference in content
                                // or order counts as new data.
                                String oldList = TopicModel.listToJson((ArrayList) LiveDatabase.getInstance(context).topicDao().get(type));
                                ArrayList<TopicModel> dataList = TopicModel.parseList(jsonObject.getString("live_topics"));
                                String newList = TopicModel.listToJson(dataList);
                                if (!newList.equals(oldList)) {
                                    AppLog.info("Sam_test: Networking: %s: onResponse = %s", tag,"New data");
                                    ArrayList<TopicData> topicsList = TopicData.fromJsonArray(jsonObject.getString("live_topics"));

                                    // Old topics of this type are removed before the insert so
                                    // dropped topics disappear; rows of other types are untouched.
                                    LiveDatabase.getInstance(context).topicDao().deleteByType(type);

                                    for (TopicData data : topicsList) {
                                        // Each row is stamped with the requested type, which is
                                        // what get(type) and deleteByType(type) select on.
                                        data.setType(type);
                                    }

                                    LiveDatabase.getInstance(context).topicDao().insert(topicsList);

                                    // Exactly "tv" sets tvTopicsLoaded and every other type sets
                                    // initialized; both are set only on this changed-data path,
                                    // not when the list is unchanged.
                                    if(type.equals("tv")){
                                        MyApplication.tvTopicsLoaded = true;
                                    }else {
                                        MyApplication.initialized = true;
                                    }

                                    // The event carries the TopicModel list parsed from the same
                                    // payload, not the stored entities.
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshLiveTopics(type, dataList));

                                } else {
                                    AppLog.info("Sam_test: Networking: %s: onResponse = %s", tag,"No new data");
                                }

                            } else if (jsonObject.getInt("result") == 1) {
                                // Result 1 drops only this type's topics but clears the whole live
                                // table, entries of other types included.
                                LiveDatabase.getInstance(context).topicDao().deleteByType(type);
                                LiveDatabase.getInstance(context).liveDao().removeAll();

                                String message = "";
                                // An Arabic default locale picks the ar message and any other
                                // language the en one; a missing key throws and is only logged.
                                if (Locale.getDefault().getLanguage().equals("ar")) {
                                    message = jsonObject.getJSONObject("message").getString("ar");
                                } else {
                                    message = jsonObject.getJSONObject("message").getString("en");
                                }
                                org.greenrobot.eventbus.EventBus.getDefault().post(new EmptyLiveTopics(type, message));
                            }
                        } catch (Exception e) {
                            // Errors are only logged and no event is posted, so nothing reports
                            // the failed fetch.
                            AppLog.info("Sam_test: Networking: %s: onResponse Exception = %s", tag, e.getMessage());
                        }
                    }
                    // Success is returned whatever happened above.
                    return com.android.volley.Response.success(jsonString, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    AppLog.info("Sam_test: Networking: %s: onErrorResponse = %s", tag, e.getMessage());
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
