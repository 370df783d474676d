/*
 * Sends a favourite add, delete or reorder to the server's submitFavourite endpoint and, when the
 * server accepts it, mirrors the change into the local live or show database. The body is the
 * shared request data plus category, fav_data and operation, encoded with CryptoUtils. There is no
 * success listener: the reply is decoded and handled entirely inside parseNetworkResponse.
 * Outcomes reach the UI only through EventBus, as a RefreshFavourite after an add or delete, or a
 * ToastMessage on an error.
 */
package db;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.telnetia.app.db.LiveData;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.fragments.FragmentConstants;
import com.telnetia.app.models.event.RefreshFavourite;
import com.telnetia.app.models.event.ToastMessage;
import com.telnetia.app.shows.db.ShowData;
import com.telnetia.app.shows.db.ShowDatabase;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import app.log.AppLog;
import app.util.CryptoUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;
import app.telemetry.RequestDataBuilder;

public class FavouriteSubmitter {

    private final Context context;
    /**
     * Used when the constructor receives an empty tag; it labels log lines and the queued request.
     */
    private String tag = FavouriteSubmitter.class.getName();

    public FavouriteSubmitter(Context context, String tag) {
        this.context = context;
        if (StringUtils.isEmpty(tag)) {
            return;
        }
        this.tag = tag;
    }

    public static String getClassName() {
        return FavouriteSubmitter.class.getName();
    }

    /**
     * category selects the local table ("live_fav" or "show_fav"). favData is parsed with that
     * model's fromJson. operation is matched as "add", "delete" or "reorder".
     */
    public void submitFavourite(String category, String favData, String operation) {
        String body;

        AppLog.info("Dev_test: Networking: %s: run ", tag);

        String url = PrefsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "submitFavourite";
        JSONObject jsonBody = RequestDataBuilder.buildRequestData(context);

        try {
            jsonBody.put("category", category);
            jsonBody.put("fav_data", favData);
            jsonBody.put("operation", operation);
        } catch (JSONException ignored) {
        }

        body = CryptoUtils.encode(jsonBody.toString());

        // 0 = GET, 1 = POST
        int requestMethod = jsonBody.length() == 0 ? 0 : 1;

        // Logs the plain JSON before it is encoded.
        AppLog.info("Dev_test: Networking: %s: run %s", tag, jsonBody.toString());

        // The success listener is null, so all reply handling happens in parseNetworkResponse,
        // which Volley runs on its network thread; the database writes below therefore run off the
        // main thread.
        StringRequest submitRequest = new StringRequest(requestMethod, url, null,
                error -> {
                    // Reached for transport failures, HTTP error statuses and the ParseError
                    // returned further down.
                    EventBus.getDefault().post(new ToastMessage(context.getResources().getString(2131952238)));
                    AppLog.info("Dev_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
                }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    return body == null ? null : body.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                    return null;
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                AppLog.info("Dev_test: Networking: %s: onResponse statusCode = %s", tag, response.statusCode);

                try {
                    // Decodes the bytes as UTF-8 regardless of any charset in the response
                    // headers.
                    parsed = new String(response.data, "UTF-8");
                    AppLog.info("Dev_test: Networking: %s: result = %s", tag, CryptoUtils.decode(parsed));

                    // An empty body posts the generic toast but still returns a success response
                    // to Volley.
                    if (StringUtils.isEmpty(parsed)) {
                        AppLog.info("Dev_test: Networking: %s: onResponse = %s", tag, "result: empty");
                        EventBus.getDefault().post(new ToastMessage(context.getResources().getString(2131952238)));
                    } else {
                        try {
                            String currentLang;

                            final JSONObject jsonObject = new JSONObject(Objects.requireNonNull(CryptoUtils.decode(parsed)));

                            // The message is read before the result is checked, so a reply without
                            // a "message" object lands in the catch even when its result signals
                            // success.
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                currentLang = jsonObject.getJSONObject("message").getString("ar");
                            } else {
                                currentLang = jsonObject.getJSONObject("message").getString("en");
                            }

                            // Both 0 and 1 are accepted as success; any other result shows the
                            // server's message instead of changing local data.
                            if (jsonObject.getInt("result") == 0 || jsonObject.getInt("result") == 1) {

                                // A null operation makes this string switch throw; the catch below
                                // turns that into the generic toast.
                                switch (operation) {
                                    case "add":
                                        // A null category posts a toast. Categories other than the
                                        // two known ones change nothing locally but still post
                                        // RefreshFavourite.
                                        if (category == null) {
                                            EventBus.getDefault().post(new ToastMessage(context.getResources().getString(2131952238)));
                                        } else {
                                            if (category.equals("live_fav")) {
                                                LiveData liveData = LiveData.fromJson(favData);

                                                // Inserts only when the channel is not already in
                                                // the favourite topic, placing it after the current
                                                // maximum order; for example, a maximum of 4 gives
                                                // order 5.
                                                if (!LiveDatabase.getInstance(context).liveDao().isLiveInTopic(liveData.getIdLive(), FragmentConstants.FAVOURITE_TOPIC)) {
                                                    liveData.setOrderId(LiveDatabase.getInstance(context).liveDao().getMaxOrder(FragmentConstants.FAVOURITE_TOPIC) + 1);
                                                    LiveDatabase.getInstance(context).liveDao().insert(liveData);
                                                }
                                            } else if (category.equals("show_fav")) {
                                                ShowData showData = ShowData.fromJson(favData);
                                                // Checked under the "fav" key so that a repeated add
                                                // does not insert the same show twice.
                                                if (!ShowDatabase.getInstance(context).showDao().exists("fav", showData.getId())) {
                                                    ShowDatabase.getInstance(context).showDao().insert(showData);
                                                }
                                            }
                                            EventBus.getDefault().post(new RefreshFavourite(true, false, category));
                                        }
                                        break;
                                    case "delete":
                                        if (category == null) {
                                            EventBus.getDefault().post(new ToastMessage(context.getResources().getString(2131952238)));
                                        } else {
                                            if (category.equals("live_fav")) {
                                                LiveData liveData = LiveData.fromJson(favData);
                                                // Deletes only when the channel is present, so a
                                                // repeated delete leaves the table as it is.
                                                if (LiveDatabase.getInstance(context).liveDao().isLiveInTopic(liveData.getIdLive(), FragmentConstants.FAVOURITE_TOPIC)) {
                                                    LiveDatabase.getInstance(context).liveDao().removeFromFavorites(liveData.getIdLive(), FragmentConstants.FAVOURITE_TOPIC);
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
                                    // Reorder is accepted with no local change and no refresh
                                    // event.
                                    case "reorder":
                                        break;
                                }

                            } else {
                                // Shows the server's localized message when one is present, and
                                // falls back to the generic string when it is empty.
                                if (StringUtils.isEmpty(currentLang)) {
                                    EventBus.getDefault().post(new ToastMessage(context.getResources().getString(2131952238)));
                                } else {
                                    EventBus.getDefault().post(new ToastMessage(currentLang));
                                }
                            }
                        } catch (Exception unused) {
                            AppLog.info("Dev_test: Networking: %s: onResponse Exception = %s", tag, unused.getMessage());
                            EventBus.getDefault().post(new ToastMessage(context.getResources().getString(2131952238)));
                        }
                    }

                    // Returns the still-encoded text, with cache headers parsed from the response.
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));

                } catch (UnsupportedEncodingException e) {
                    AppLog.info("Dev_test: Networking: %s: onErrorResponse = %s", tag, e.getMessage());
                    EventBus.getDefault().post(new ToastMessage(context.getResources().getString(2131952238)));
                    // Returning an error result sends this ParseError on to the error listener.
                    return Response.error(new ParseError(e));
                }
            }
        };

        // Zero retries with a backoff multiplier of 1, so the submission is attempted only once.
        submitRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
        submitRequest.setTag(tag);
        RequestManager.getInstance(context).addRequest(submitRequest, tag);

    }

}
