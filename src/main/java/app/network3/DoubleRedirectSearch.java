package app.network3;

import android.content.Context;

import com.telnetia.app.R;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Objects;

import l1.e_2;
import l1.n_2;
import l1.p_2;
import l1.u_2;
import l1.v_2;

import m1.o_2;

import app.log.AppLog;
import app.params.BaseParams;
import app.util.JsonRequest;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one search to the searchShowsByDoubleRedirect endpoint and always answers through the
 * callback with status "success" or "error" plus a text.
 */
public class DoubleRedirectSearch {

    private String tag = DoubleRedirectSearch.class.getName();
    private final Context context;

    /**
     * A blank value keeps the class name as tag. The tag labels every log line and is handed to
     * RequestManager with the request.
     */
    public DoubleRedirectSearch(Context mContext, String value) {

        context = mContext;
        if (!StringUtils.isBlank(value)) {
            tag = value;
        }
    }

    public static String getClassName() {
        return DoubleRedirectSearch.class.getName();
    }

    public interface SearchCallback {

        void onResult(String status, String result);
    }

    public void search(String word, String fullTextSearch, String rawData, SearchCallback callback) {

        AppLog.info("Mira_test: Networking: %s: run ", tag);

        final String server_url = PrefsStore.getSettings(context).getConfig().getServerUrl() + "searchShowsByDoubleRedirect";

        JSONObject requestParams = BaseParams.build(context);

        // A JSONException here is swallowed, so the request still goes out with whichever keys
        // were already added.
        try {
            requestParams.put("word", word);
            if (!StringUtils.isBlank(fullTextSearch)) {
                requestParams.put("smart_search", fullTextSearch);
            }
            requestParams.put("raw_data", rawData);
        } catch (JSONException e) {
        }

        final String params = JsonRequest.encode(requestParams.toString());

        // Counts every key, including those from BaseParams. With org.json, putting a null value
        // removes the key rather than storing it.
        int method = requestParams.length() == 0 ? 0 : 1;
        n_2<String> request = new o_2(method, server_url, new p_2.b_2<String>() {

            @Override
            public void a(String response) {

                AppLog.info("Mira_test: Networking: %s: result = %s", tag, JsonRequest.decode(response));
                if (!StringUtils.isBlank(response)) {

                    try {
                        // requireNonNull turns a null decode into an exception, which lands in the
                        // catch below.
                        JSONObject jsonObject = new JSONObject(Objects.requireNonNull(JsonRequest.decode(response)));
                        // Only result 0 is success. getString hands back a non-string "data", such
                        // as an object or array, as its JSON text.
                        if (jsonObject.getInt("result") == 0) {
                            callback.onResult("success", jsonObject.getString("data"));
                        } else  {
                            // Arabic device locales get the "ar" message and all others get "en".
                            // A missing message key falls to the catch.
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("ar"));
                            } else {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("en"));
                            }
                        }
                    } catch (Exception e) {
                        // This also catches anything thrown by the callback above, which then runs
                        // a second time with the retry message.
                        AppLog.info("Mira_test: Networking: %s: Exception = %s", tag, e.getMessage());
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                    }
                } else {
                    // An empty body is reported as no-internet only when the device is offline.
                    if (NetworkUtils.isOnline(context)) {
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                    } else {
                        callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
                    }
                }
            }
        }, new p_2.a_2() {

            @Override
            public void a(u_2 error) {
                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                AppLog.info("Mira_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
            }
        }) {

            @Override
            public byte[] j() {

                try {
                    return params == null ? null : params.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {

                    v_2.f("Unsupported Encoding while trying to get the bytes of %s using %s", params, "utf-8");
                    return null;
                }
            }

            @Override
            public String k() {
                return "application/json; charset=utf-8";
            }
        };

        request.M(new e_2(0, 0, 1f));
        request.O(tag);
        RequestManager.getInstance(context).addRequest(request, tag);
    }
}
