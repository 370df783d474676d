/*
 * Wraps a channel id in the shared request data, encodes it with CryptoUtils, and posts it once to
 * the redirect server URL from settings. The decoded reply's result code is turned into one of
 * three listener outcomes. Result 0 passes the data string, result 1 passes an empty string, and
 * any other code passes the server's message in Arabic or English. A reply that doesn't parse, or
 * a network failure, passes a stock retry or no-internet string.
 */
package streams;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.telnetia.app.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;

import app.log.AppLog;
import app.telemetry.RequestDataBuilder;
import app.util.CryptoUtils;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

/**
 * Resolves a channel of agent "all_streams_redirect" on the redirect server
 * (getLiveByAllStreamsRedirect): "success" with the channel JSON, "success_no_data" when the
 * server has no stream for it (result 1), else "error" with a message.
 */
public class AllStreamsRedirectRequest {
    private final Context context;
    /**
     * Defaults to the class name; the constructor replaces it only with a non-blank tag. The same
     * value names the log line, the request tag and the queue tag.
     */
    private String tag = AllStreamsRedirectRequest.class.getName();

    public AllStreamsRedirectRequest(Context context, String tag) {
        this.context = context;
        if (!StringUtils.isBlank(tag)) this.tag = tag;
    }

    public static String getTag() {
        return AllStreamsRedirectRequest.class.getName();
    }

    public void request(String liveId, ResultListener listener) {
        String query = PrefsStore.getSettings(context).getServerSettingsModel().getRedirectUrl() + "getLiveByAllStreamsRedirect";
        JSONObject obj = RequestDataBuilder.buildRequestData(context);
        try {
            // A failure here is ignored, and the request is then sent without an "id".
            obj.put("id", liveId);
        } catch (JSONException ignored) {
        }
        final String reqString = CryptoUtils.encode(obj.toString());
        Request<String> request = new StringRequest(Request.Method.POST, query, response -> {
            // The reply is decoded a second time just to log it; the parse below decodes it again.
            AppLog.info("Dev_test: Networking: %s: result = %s", tag, CryptoUtils.decode(response));
            try {
                // requireNonNull turns a null decode into an exception, which ends as the stock
                // retry error.
                JSONObject json = new JSONObject(Objects.requireNonNull(CryptoUtils.decode(response)));
                // Example: {"result":2,"message":{"en":"Not found"}} on an English device gives
                // "error" with "Not found". A missing data or message key throws instead.
                if (json.getInt("result") == 0)
                    listener.onResult("success", json.getString("data"));
                else if (json.getInt("result") == 1)
                    listener.onResult("success_no_data", "");
                else
                    listener.onResult("error", json.getJSONObject("message").getString(Locale.getDefault().getLanguage().equals("ar") ? "ar" : "en"));
            } catch (Exception e) {
                listener.onResult("error", context.getResources().getString(R.string.message_try_again));
            }
        }, error -> listener.onResult("error", context.getResources().getString(
                NetworkUtils.isOnline(context) ? R.string.message_try_again : R.string.message_no_internet))) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // The body is null when encoding yielded null.
                return reqString == null ? null : reqString.getBytes(StandardCharsets.UTF_8);
            }
        };
        // Zero retries, so the lookup is attempted once.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
        // The request carries the tag itself and is also queued under it.
        request.setTag(tag);
        RequestManager.getInstance(context).addRequest(request, tag);
    }

    public interface ResultListener {
        void onResult(String result, String message);
    }
}
