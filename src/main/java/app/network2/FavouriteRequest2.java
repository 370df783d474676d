/*
 * submitFavourite packs category, favourite data and operation into the shared payload, encrypts
 * it and queues a single-attempt Volley request. No success listener is given, so all reply
 * handling lives in parseNetworkResponse, which Volley runs on a network dispatcher thread; the
 * local database reads and writes therefore happen off the main thread. Only a server result of 0
 * or 1 changes local data, and only for the "add" and "delete" operations. Failures at any stage
 * post the same generic sync-error toast.
 */
package app.network2;

import android.content.Context;

import app.log.AppLog;
import app.util.CryptoUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

import com.telnetia.app.R;
import com.telnetia.app.db.LiveData;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.fragments.LiveFragment;
import com.telnetia.app.models.event.RefreshFavourite;
import com.telnetia.app.models.event.ToastMessage;
import com.telnetia.app.shows.db.ShowData;
import com.telnetia.app.shows.db.ShowDatabase;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import app.telemetry.RequestDataBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs one favourite change with the server and, once the server accepts it, mirrors the change
 * into the local live or show database. There is no caller callback: outcomes surface only as
 * ToastMessage or RefreshFavourite objects passed to EventBus.getDefault().post.
 */
public class FavouriteRequest2 {

    private final Context context;
    /**
     * Serves as the Volley tag and the log label; it stays the class name unless the constructor
     * receives a non-blank tag.
     */
    private String tag = FavouriteRequest2.class.getName();

    public FavouriteRequest2(Context context, String tag) {
        this.context = context;

        if (!StringUtils.isBlank(tag)) this.tag = tag;
    }

    public static String getClassName() {
        return FavouriteRequest2.class.getName();
    }

    /**
     * category selects the local store ("live_fav" or "show_fav"), and favData is the item JSON
     * that LiveData or ShowData.fromJson parses. operation is matched against "add", "delete" and
     * "reorder"; any other string leaves local data untouched and posts nothing.
     */
    public void submitFavourite(final String category, final String favData, final String operation) {
        AppLog.info("Dev_test: Networking: %s: run ", tag);

        String url = PrefsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "submitFavourite";

        // Adds the three fields to the common payload; a JSONException is swallowed and the
        // request is sent with whatever was added.
        JSONObject params = RequestDataBuilder.buildRequestData(context);
        try {
            params.put("category", category);
            params.put("fav_data", favData);
            params.put("operation", operation);
        } catch (JSONException ignored) {
        }

        final String requestBody = CryptoUtils.encrypt(params.toString());
        // GET is chosen only for a payload with no keys; with these fields present the encrypted
        // body goes out as POST.
        int method = (params.length() == 0 ? Request.Method.GET : Request.Method.POST);

        AppLog.info("Dev_test: Networking: %s: run %s", tag, params.toString());

        // The success listener is null because parseNetworkResponse both parses and acts on the
        // reply, so its side effects happen before Volley delivers anything.
        StringRequest stringRequest = new StringRequest(method, url, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new ToastMessage(context.getResources().getString(R.string.message_error_sync_fav)));
                        AppLog.info("Dev_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
                    }
                }) {
            @Override
            public byte[] getBody() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            // Volley calls this for each HTTP response that reaches parsing. It decodes the raw
            // bytes itself and returns success with the raw string whether or not the sync worked,
            // except when UTF-8 decoding fails.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                AppLog.info("Dev_test: Networking: %s: onResponse statusCode = %s", tag, response.statusCode);

                String jsonString;
                try {
                    jsonString = new String(response.data, "UTF-8");
                    AppLog.info("Dev_test: Networking: %s: result = %s", tag, CryptoUtils.decrypt(jsonString));

                    // An empty body counts as a failed sync and only posts the generic toast.
                    if (StringUtils.isBlank(jsonString)) {
                        AppLog.info("Dev_test: Networking: %s: onResponse = %s", tag, "result: empty");
                        EventBus.getDefault().post(new ToastMessage(context.getResources().getString(R.string.message_error_sync_fav)));

                    } else {
                        try {
                            JSONObject json = new JSONObject(Objects.requireNonNull(CryptoUtils.decrypt(jsonString)));

                            // The message is read before the result check, so a reply missing
                            // message.ar or message.en throws and ends in the generic toast even
                            // when the result would have been accepted.
                            String message;
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                message = json.getJSONObject("message").getString("ar");
                            } else {
                                message = json.getJSONObject("message").getString("en");
                            }

                            // Both 0 and 1 count as accepted by the server; for example, result 2
                            // falls to the else branch and shows the server's message.
                            if (json.getInt("result") == 0 || json.getInt("result") == 1) {


                                // A null operation throws from the switch and is caught below as a
                                // generic sync error.
                                switch (operation) {
                                    // A reorder needs no local change here.
                                    case "reorder":
                                        break;
                                    case "add":
                                        if (category == null) {
                                            EventBus.getDefault().post(new ToastMessage(context.getResources().getString(R.string.message_error_sync_fav)));

                                        } else {
                                            if (category.equals("live_fav")) {
                                                LiveData liveData = LiveData.fromJson(favData);
                                                // Inserts only when the channel is not already in
                                                // the favourite topic, appending it after the
                                                // current ones: with 3 favourites, the new entry
                                                // gets order id 4.
                                                if (!LiveDatabase.getInstance(context).liveDao().isLiveInTopic(liveData.getIdLive(), LiveFragment.FAVOURITE_TOPIC_ID)) {
                                                    liveData.setOrderId(LiveDatabase.getInstance(context).liveDao().countByTopic(LiveFragment.FAVOURITE_TOPIC_ID) + 1);
                                                    LiveDatabase.getInstance(context).liveDao().insert(liveData);
                                                }

                                            } else if (category.equals("show_fav")) {
                                                ShowData showData = ShowData.fromJson(favData);
                                                // Shows are keyed by the "fav" list and their id; an
                                                // existing entry is left as it is, so a repeated add
                                                // does not duplicate it.
                                                if (!ShowDatabase.getInstance(context).showDao().exists("fav", showData.getId())) {
                                                    ShowDatabase.getInstance(context).showDao().insert(showData);
                                                }
                                            }

                                            // Posted for any non-null category, including values
                                            // that match neither branch, so listeners refresh even
                                            // when nothing was written.
                                            EventBus.getDefault().post(new RefreshFavourite(true, false, category));
                                        }

                                        break;
                                    case "delete":
                                        if (category == null) {
                                            EventBus.getDefault().post(new ToastMessage(context.getResources().getString(R.string.message_error_sync_fav)));

                                        } else {
                                            if (category.equals("live_fav")) {
                                                LiveData liveData = LiveData.fromJson(favData);
                                                // Removes only if present, so deleting an item that
                                                // is already gone locally changes nothing but still
                                                // posts the refresh event.
                                                if (LiveDatabase.getInstance(context).liveDao().isLiveInTopic(liveData.getIdLive(), LiveFragment.FAVOURITE_TOPIC_ID)) {
                                                    LiveDatabase.getInstance(context).liveDao().removeFromFavorites(liveData.getIdLive(), LiveFragment.FAVOURITE_TOPIC_ID);
                                                }

                                            } else if (category.equals("show_fav")) {
                                                ShowData showData = ShowData.fromJson(favData);
                                                if (ShowDatabase.getInstance(context).showDao().exists("fav", showData.getId())) {
                                                    ShowDatabase.getInstance(context).showDao().delete("fav", showData.getId());
                                                }
                                            }

                                            EventBus.getDefault().post(new RefreshFavourite(true, false, category));
                                        }

                                        break;
                                }

                            } else {
                                // When the server rejects the change, its message is shown, or the
                                // generic sync-error text if that message is blank.
                                if (StringUtils.isBlank(message)) {
                                    EventBus.getDefault().post(new ToastMessage(context.getResources().getString(R.string.message_error_sync_fav)));

                                } else {
                                    EventBus.getDefault().post(new ToastMessage(message));
                                }
                            }

                        } catch (Exception e) {
                            AppLog.info("Dev_test: Networking: %s: onResponse Exception = %s", tag, e.getMessage());
                            EventBus.getDefault().post(new ToastMessage(context.getResources().getString(R.string.message_error_sync_fav)));
                        }
                    }

                    // Returns the raw, still encrypted body together with cache headers parsed
                    // from the response.
                    return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));

                } catch (UnsupportedEncodingException e) {
                    AppLog.info("Dev_test: Networking: %s: onErrorResponse = %s", tag, e.getMessage());
                    EventBus.getDefault().post(new ToastMessage(context.getResources().getString(R.string.message_error_sync_fav)));
                    // Returning a ParseError makes Volley route this response to the error
                    // listener above.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Zero initial timeout and zero retries give a single attempt, with no resend after a
        // failure.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // The same tag goes on the request and to RequestManager, so this sync can be found or
        // cancelled by tag.
        stringRequest.setTag(tag);
        RequestManager.getInstance(context).addRequest(stringRequest, tag);
    }

}
