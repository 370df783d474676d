/*
 * Sends a word and an optional smart-search text, together with the shared request data, to the
 * "searchShows" endpoint and returns the result through SearchCallback as "success" or "error"
 * plus a text. The constructor fixes the context and the tag. search builds and encodes the body
 * and queues a Volley request through RequestManager. The response listener accepts result codes 0
 * and 1. It maps every other code, an exception or an empty reply to an error message.
 */
package app.network3;

import android.content.Context;

import com.telnetia.app.R;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Objects;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import com.android.volley.toolbox.StringRequest;

import app.log.AppLog;
import app.telemetry.RequestDataBuilder;
import app.util.CryptoUtils;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchShows {

    /**
     * Default label for logs, the request tag and the RequestManager key; the constructor replaces
     * it only with a non-blank value.
     */
    private String tag = SearchShows.class.getName();
    private final Context context;

    public SearchShows(Context mContext, String value) {

        context = mContext;
        if (!StringUtils.isBlank(value)) {
            tag = value;
        }
    }

    public static String getClassName() {
        return SearchShows.class.getName();
    }

    public interface SearchCallback {

        void onResult(String status, String result);
    }

    public void search(String word, String fullTextSearch, SearchCallback callback) {

        AppLog.info("Mira_test: Networking: %s: run ", tag);

        // The base URL from saved settings is concatenated directly with "searchShows", so it must
        // end with a path separator.
        final String server_url = PrefsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "searchShows";

        // The request starts from the shared request data, so the search fields below are added
        // alongside the common fields.
        JSONObject requestParams = RequestDataBuilder.buildRequestData(context);

        try {
            requestParams.put("word", word);
            // A blank smart-search text leaves the smart_search key out entirely.
            if (!StringUtils.isBlank(fullTextSearch)) {
                requestParams.put("smart_search", fullTextSearch);
            }
        } catch (JSONException e) {
        }

        // The encoded string is computed once and captured by getBody below.
        final String params = CryptoUtils.encode(requestParams.toString());
        // The URL fills the format's only placeholder, so this line logs the full endpoint
        // address.
        AppLog.info("Mira_test: Networking: %s: getServer_url ", server_url);

        // Counts every key, including those from the common parameters. With org.json, putting a null value
        // removes the key rather than storing it.
        int method = requestParams.length() == 0 ? 0 : 1;
        Request<String> request = new StringRequest(method, server_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                AppLog.info("Mira_test: Networking: %s: result = %s", tag, CryptoUtils.decode(response));
                if (!StringUtils.isBlank(response)) {

                    try {
                        // A null decode, unparsable JSON or a missing key throws, and the catch
                        // answers with the try-again text.
                        JSONObject jsonObject = new JSONObject(Objects.requireNonNull(CryptoUtils.decode(response)));
                        if (jsonObject.getInt("result") == 0) {
                            callback.onResult("success", jsonObject.getString("data"));
                        } else  if (jsonObject.getInt("result") == 1) {
                            callback.onResult("success", jsonObject.getString("data"));
                        } else  {
                            // An Arabic device language reads message.ar; all other languages read
                            // message.en.
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("ar"));
                            } else {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("en"));
                            }
                        }
                    } catch (Exception e) {
                        AppLog.info("Mira_test: Networking: %s: Exception = %s", tag, e.getMessage());
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                    }
                } else {
                    // For a blank reply, the error text depends on connectivity: try-again when
                    // online, no-internet when offline.
                    if (NetworkUtils.isOnline(context)) {
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                    } else {
                        callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, including timeouts and HTTP error codes, gives the caller
                // the same try-again text.
                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                AppLog.info("Mira_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
            }
        }) {

            @Override
            public byte[] getBody() {

                try {
                    // A null encoded string sends no body; otherwise the UTF-8 bytes of the
                    // encoded text are sent.
                    return params == null ? null : params.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {

                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", params, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // No retries are made: one failed attempt reaches the error listener directly.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        request.setTag(tag);
        RequestManager.getInstance(context).addRequest(request, tag);
    }
}
