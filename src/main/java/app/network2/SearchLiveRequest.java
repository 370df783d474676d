/*
 * Runs a live-channel search for a word against the server and hands the caller a SearchLive built
 * from the reply. searchLive encrypts the shared payload plus the word and queues a single-attempt
 * Volley request. The listener decrypts the reply and, on success, maps each element of its live
 * array to a LiveModel with Gson while collecting names in a parallel list. Result 1 is reported
 * as a successful search with no hits. Every other outcome reports "error" with a localized
 * message and an empty SearchLive().
 */
package app.network2;

import android.content.Context;

import app.log.AppLog;
import app.util.CryptoUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

import com.telnetia.app.R;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.models.event.SearchLive;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import app.telemetry.RequestDataBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLiveRequest {

    private final Context context;
    private String tag = SearchLiveRequest.class.getName();

    /**
     * result is "success" or "error"; on success the message is the literal "success".
     * searchResult is never null, since every error path passes new SearchLive().
     */
    public interface SearchCallback {
        void onResult(String result, String message, SearchLive searchResult);
    }

    public SearchLiveRequest(Context context, String tag) {
        this.context = context;

        // A blank or null tag keeps the class-name default used for Volley tagging and logs.
        if (!StringUtils.isBlank(tag)) this.tag = tag;
    }

    public static String getClassName() {
        return SearchLiveRequest.class.getName();
    }

    public void searchLive(String word, final SearchCallback callback) {
        AppLog.info("Dev_test: Networking: %s: run ", tag);

        String url = PrefsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "searchLive";

        // Adds the search word under "word" to the common payload; a JSONException is ignored and
        // the request goes out without it.
        JSONObject params = RequestDataBuilder.buildRequestData(context);
        try {
            params.put("word", word);
        } catch (JSONException ignored) {
        }

        final String requestBody = CryptoUtils.encrypt(params.toString());
        // GET is chosen only for an empty payload; otherwise the encrypted body is sent as POST.
        int method = (params.length() == 0 ? Request.Method.GET : Request.Method.POST);

        StringRequest stringRequest = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.info("Dev_test: Networking: %s: result = %s", tag, CryptoUtils.decrypt(response));

                        if (!StringUtils.isBlank(response)) {
                            try {
                                // A null decrypt result makes requireNonNull throw into the catch
                                // below, the same path as malformed JSON.
                                JSONObject json = new JSONObject(Objects.requireNonNull(CryptoUtils.decrypt(response)));

                                // result 0 carries matches in the "live" field.
                                if (json.getInt("result") == 0) {

                                    // A new Gson is created per response. Each array element is
                                    // re-serialized and mapped to LiveModel, so models and names
                                    // stay index-aligned: elements A and B give models [A, B] and
                                    // names ["A", "B"].
                                    Gson jsonMapper = new Gson();
                                    // Reading with getString and then parsing accepts "live"
                                    // whether the server sends a JSON array or a string holding
                                    // one; a value that is not an array throws into the catch.
                                    JSONArray array = new JSONArray(json.getString("live"));
                                    ArrayList<LiveModel> liveModels = new ArrayList<>();
                                    List<String> nameList = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        LiveModel msgModel = jsonMapper.fromJson(array.getJSONObject(i).toString(), LiveModel.class);
                                        liveModels.add(msgModel);
                                        nameList.add(msgModel.getName());
                                    }

                                    callback.onResult("success", "success", new SearchLive(liveModels, nameList));

                                } else if (json.getInt("result") == 1) {
                                    // Result 1 means no matches; it is reported as success with
                                    // two empty lists, so callers can tell it apart from an error.
                                    callback.onResult("success", "success", new SearchLive(new ArrayList<>(), new ArrayList<>()));
                                } else {
                                    // Device language "ar" picks message.ar; any other language
                                    // uses message.en.
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error", json.getJSONObject("message").getString("ar"), new SearchLive());
                                    } else {
                                        callback.onResult("error", json.getJSONObject("message").getString("en"), new SearchLive());
                                    }
                                }
                            } catch (Exception e) {
                                // Decryption, JSON or Gson failures all end in the generic
                                // try-again message with an empty result.
                                AppLog.info("Dev_test: Networking: %s: Exception = %s", tag, e.getMessage());
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again), new SearchLive());
                            }
                        } else {
                            // A blank body is reported as try-again when the device is online and
                            // as no-internet when it is not.
                            if (app.util.NetworkUtils.isOnline(context)) {
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again), new SearchLive());
                            } else {
                                callback.onResult("error", context.getResources().getString(R.string.message_no_internet), new SearchLive());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport and HTTP failures give the same generic message and an empty
                        // SearchLive.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again), new SearchLive());
                        AppLog.info("Dev_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
                    }
                }) {
            @Override
            public byte[] getBody() {
                try {
                    // Sends the encrypted payload as UTF-8 bytes, or no body if encryption
                    // returned null.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Zero initial timeout and zero retries mean a failed attempt is not resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Tagging lets pending searches be found or cancelled by tag through the shared request
        // queue.
        stringRequest.setTag(tag);
        RequestManager.getInstance(context).addRequest(stringRequest, tag);
    }

}
