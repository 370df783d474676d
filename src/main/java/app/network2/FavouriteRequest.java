/*
 * Posts to getFavourites or, when favData is given, syncFavourites, with the category and base
 * request data Base64-encoded through CryptoUtils. The reply is handled in parseNetworkResponse:
 * for "live_fav" the local favourites topic is replaced in the Room database, and a
 * RefreshFavourite event reports success or failure for the category. The success listener is null
 * because all work happens there.
 */
package app.network2;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.telnetia.app.db.LiveData;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.fragments.LiveFragment;
import com.telnetia.app.models.event.RefreshFavourite;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import app.log.AppLog;
import app.telemetry.RequestDataBuilder;
import app.util.CryptoUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

/**
 * Reads the user's favourites of a category from the server (getFavourites), or, with favData (a
 * JSON array of item JSON texts), first adds those to them (syncFavourites). The server's live
 * list replaces the local favourites topic; RefreshFavourite tells the screens.
 */
public class FavouriteRequest {
    private final Context context;
    private String tag = FavouriteRequest.class.getName();

    public FavouriteRequest(Context context, String tag) {
        this.context = context;
        if (!StringUtils.isBlank(tag)) this.tag = tag;
    }

    public static String getClassName() {
        return FavouriteRequest.class.getName();
    }

    public void fetch(final String category, String favData) {
        // A null favData chooses the read-only endpoint; any other value, even "", chooses sync.
        String url = PrefsStore.getSettings(context).getServerSettingsModel().getServerUrl()
                + (favData == null ? "getFavourites" : "syncFavourites");
        JSONObject params = RequestDataBuilder.buildRequestData(context);
        try {
            params.put("category", category);
            if (favData != null) params.put("fav_data", favData);
        } catch (JSONException ignored) {
        }
        final String requestBody = CryptoUtils.encrypt(params.toString());
        // The reply is applied to Room in parseNetworkResponse, off the main thread.
        StringRequest request = new StringRequest(Request.Method.POST, url, null,
                error -> EventBus.getDefault().post(new RefreshFavourite(false, true, category))) {
            @Override
            public byte[] getBody() {
                return requestBody.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                // The bytes are read as UTF-8 whatever charset the response headers give.
                String body = new String(response.data, StandardCharsets.UTF_8);
                try {
                    JSONObject json = new JSONObject(Objects.requireNonNull(CryptoUtils.decrypt(body)));
                    int result = json.getInt("result");
                    // Result codes 0 and 1 count as success; any other value is treated as a
                    // failure.
                    if (result != 0 && result != 1) throw new JSONException("result " + result);
                    // Only the live_fav category is written to the database; other categories just
                    // get the success event.
                    if (category.equals("live_fav")) saveLiveFavourites(json.optJSONArray("data"));
                    EventBus.getDefault().post(new RefreshFavourite(true, false, category));
                } catch (Exception e) {
                    AppLog.info("Dev_test: Networking: %s: Exception = %s", tag, e.getMessage());
                    EventBus.getDefault().post(new RefreshFavourite(false, true, category));
                }
                // Success is returned even after a failure, so Volley does not call the error
                // listener and each reply posts exactly one event; the null cache entry keeps the
                // reply out of Volley's cache.
                return com.android.volley.Response.success(body, null);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(tag);
        RequestManager.getInstance(context).addRequest(request, tag);
    }

    /** The server keeps the user's order; the first item gets the highest order id. */
    private void saveLiveFavourites(JSONArray data) throws JSONException {
        // The topic is emptied first, so a reply without a data array leaves no live favourites.
        LiveDatabase.getInstance(context).liveDao().removeAllFavorites(LiveFragment.FAVOURITE_TOPIC_ID);
        int count = data == null ? 0 : data.length();
        for (int i = 0; i < count; i++) {
            LiveData live = LiveData.fromJson(data.get(i).toString());
            live.setIdTopic(LiveFragment.FAVOURITE_TOPIC_ID);
            // With 3 items the order ids are 3, 2, 1, so the first item of the reply sorts
            // highest.
            live.setOrderId(count - i);
            LiveDatabase.getInstance(context).liveDao().insert(live);
        }
    }
}
