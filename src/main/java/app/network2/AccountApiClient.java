/*
 * Sends one delete-account POST: base request data plus id and password, serialized and passed
 * through CryptoUtils.encrypt, with the reply decoded the same way. Every outcome ends in exactly
 * one callback with "success" or "error" and a message text. Requests are queued in RequestManager
 * under the instance tag.
 */
package app.network2;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.telnetia.app.R;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.AppLog;
import app.telemetry.RequestDataBuilder;
import app.util.CryptoUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

/**
 * Asks the account server to delete the user's account; the text the user typed (the account's
 * password) goes with the user id. The callback gets "success" or "error" and a localized message.
 */
public class AccountApiClient {
    private final Context context;
    /**
     * Used both as the Volley request tag and in log lines; a blank constructor tag keeps the
     * class name.
     */
    private String tag = AccountApiClient.class.getName();

    public AccountApiClient(Context context, String tag) {
        this.context = context;
        if (!StringUtils.isBlank(tag)) {
            this.tag = tag;
        }
    }

    /**
     * Equal to the default tag, not to a custom tag passed to the constructor.
     */
    public static String getRequestTag() {
        return AccountApiClient.class.getName();
    }

    public void deleteAccount(String id, String text, final AccountResponseCallback callback) {
        // "deleteAccount" is appended with no separator, so the stored chat URL must end with one.
        String url = PrefsStore.getSettings(context).getServerSettingsModel().getChatHttpUrl() + "deleteAccount";
        JSONObject params = RequestDataBuilder.buildRequestData(context);
        try {
            params.put("id", id);
            params.put("password", text);
        } catch (JSONException ignored) {
        }
        // The body is encoded once here and returned unchanged by getBody on every send.
        final String requestBody = CryptoUtils.encrypt(params.toString());

        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                // An undecodable reply makes decrypt return null, and requireNonNull throws into
                // the catch below. Result 0 means success and any other value error, both with the
                // server's "ar" or "en" message chosen by the device language.
                JSONObject json = new JSONObject(Objects.requireNonNull(CryptoUtils.decrypt(response)));
                String message = json.getJSONObject("message").getString(Locale.getDefault().getLanguage().equals("ar") ? "ar" : "en");
                callback.onResult(json.getInt("result") == 0 ? "success" : "error", message);
            } catch (Exception e) {
                AppLog.info("Dev_test: Networking: %s: Exception = %s", tag, e.getMessage());
                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
            }
        }, error -> callback.onResult("error", context.getResources().getString(R.string.message_try_again))) {
            @Override
            public byte[] getBody() {
                return requestBody.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // A retry count of 0 means the request is sent once.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
        request.setTag(tag);
        RequestManager.getInstance(context).addRequest(request, tag);
    }

    public interface AccountResponseCallback {
        void onResult(String status, String message);
    }
}
