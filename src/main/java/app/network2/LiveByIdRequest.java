/*
 * Asks the live server for one or more channels by id and applies the answer directly. It stores
 * the returned channel list, refreshes the saved startup channel if it is among them, and posts a
 * RefreshLiveSingle event for each channel. No listener is handed back to the caller; all response
 * handling runs in parseNetworkResponse. Volley calls that method on its network thread rather
 * than the main thread, so the preference writes and EventBus posts happen there. The request is
 * tagged and queued through RequestManager like the other calls in this package.
 */
package app.network2;

import android.content.Context;

import app.log.AppLog;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.models.event.RefreshLiveSingle;
import app.telemetry.RequestDataBuilder;
import app.util.CryptoUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Objects;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveByIdRequest {
    private final Context context;
    private String tag = LiveByIdRequest.class.getName();

    public LiveByIdRequest(Context context, String tag) {
        this.context = context;
        if (!StringUtils.isBlank(tag)) this.tag = tag;
    }

    public static String getClassName() {
        return LiveByIdRequest.class.getName();
    }

    /**
     * strId must be the text of a JSON array, e.g. "[\"12\",\"40\"]"; anything else throws inside
     * the try and the request is sent without an id.
     */
    public void fetch(String strId) {
        AppLog.info("Dev_test: Networking: %s: run ", tag);

        String query = PrefsStore.getSettings(context).getServerSettingsModel().getLiveUrl() + "getLiveById";
        JSONObject obj = RequestDataBuilder.buildRequestData(context);
        String s;

        try {
            obj.putOpt("id", new JSONArray(strId));
        } catch (JSONException ignored) {
        }

        s = CryptoUtils.encode(obj.toString());

        // 1 = POST, 0 = GET
        int method = 1;
        // With "id" set the payload is non-empty and the request is a POST; GET is used only when
        // both the common fields and the id are absent.
        if (obj.length() == 0) {
            method = 0;
        }

        AppLog.info("Dev_test: Networking: %s: run %s", tag, obj.toString());

        // Request a string response from the provided URL.
        final String finalReqString = s;

        // The success listener is null because parseNetworkResponse does all the work, and the
        // error listener only logs, so a failed request has no effect beyond the log line.
        Request<String> request = new StringRequest(method, query,
                null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.info("Dev_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    return finalReqString == null ? null : finalReqString.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", finalReqString, "utf-8");
                    return null;
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                AppLog.info("Dev_test: Networking: %s: onResponse statusCode = %s", tag, response.statusCode);
                try {
                    // Decoded as UTF-8 regardless of any charset named in the response headers.
                    String parsed = new String(response.data,"UTF-8");
                    AppLog.info("Dev_test: Networking: %s: result = %s", tag, CryptoUtils.decode(parsed));
                    if (!StringUtils.isBlank(parsed)) {
                        try {
                            JSONObject jsonObject = new JSONObject(Objects.requireNonNull(CryptoUtils.decode(parsed)));
                            // Result 0 carries the channel list under "live"; 1 means the call
                            // succeeded with nothing to return, and any other code is only logged.
                            if (jsonObject.getInt("result") == 0) {
                                AppLog.info("Dev_test: Networking: %s: onResponse = %s", tag, "OPERATION_SUCCESSED");
                                // save channels
                                LiveModel.saveChannels(context, jsonObject.getString("live"));
                                // Read once before the loop, so each returned channel is compared
                                // with the startup channel as it was saved before this response
                                // arrived.
                                LiveModel localLiveSingle = null;
                                if (PrefsStore.getLocalSettings(context).getLiveModel() != null) {
                                    localLiveSingle = PrefsStore.getLocalSettings(context).getLiveModel();
                                }
                                ArrayList<LiveModel> arrayList = LiveModel.parseList(jsonObject.getString("live"));

                                if (arrayList.size() > 0) {
                                    for (LiveModel liveSingle : arrayList) {
                                        // Entries with no id are skipped entirely: they neither
                                        // update the startup channel nor produce an event.
                                        if (liveSingle != null && !StringUtils.isBlank(liveSingle.getIdLive())) {
                                            // update the stored startup channel
                                            if (localLiveSingle != null && localLiveSingle.getIdLive() != null) {
                                                // The fresh server copy replaces the saved startup
                                                // channel but keeps its stored topic id. For
                                                // example, a saved channel "7" with topic "3" and a
                                                // server channel "7" give a saved channel "7" with
                                                // topic "3" and the server's other fields.
                                                if (liveSingle.getIdLive().equals(localLiveSingle.getIdLive())) {
                                                    if(localLiveSingle.getIdTopic()!=null)
                                                        liveSingle.setIdTopic(localLiveSingle.getIdTopic());
                                                    // Local settings are read again here, so the save
                                                    // writes back the latest stored copy with only the
                                                    // live model replaced.
                                                    com.telnetia.app.models.data.LocalSettingsModel localSettings = PrefsStore.getLocalSettings(context);
                                                    localSettings.setLiveModel(liveSingle);
                                                    PrefsStore.saveLocalSettings(context, localSettings);
                                                    AppLog.info("Dev_test: Networking: %s: onResponse = %s", tag, "update startup channel");
                                                }
                                            }
                                            org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshLiveSingle(liveSingle));
                                            AppLog.info("Dev_test: Networking: %s: onResponse = %s", tag, liveSingle.getIdLive());
                                        }
                                    }
                                }
                            } else {
                                if (jsonObject.getInt("result") == 1) {
                                    AppLog.info("Dev_test: Networking: %s: onResponse = %s", tag, "OPERATION_SUCCESSED_NO_DATA");
                                } else {
                                    AppLog.info("Dev_test: Networking: %s: onResponse = %s", tag, "result code not deined");
                                }
                            }
                        } catch (Exception e) {
                            // Any parsing or storage failure is logged and swallowed; the method
                            // still returns success below.
                            AppLog.info("Dev_test: Networking: %s: onResponse Exception = %s", tag, e.getMessage());
                        }
                    } else {
                        AppLog.info("Dev_test: Networking: %s: onResponse = %s", tag, "result: empty");
                    }
                    // Success is returned even when the body was empty or could not be handled, so
                    // the error listener fires only for network failures or the encoding error
                    // below.
                    return Response.success(parsed,com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    AppLog.info("Dev_test: Networking: %s: onErrorResponse = %s", tag, e.getMessage());
                    return Response.error(new ParseError(e));
                }
            }
        };

        // No retries; a failed attempt is dropped after logging.
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                1.0F));
        request.setTag(tag);
        // Add the request to the RequestQueue.
        RequestManager.getInstance(context).addRequest(request, tag);
    }
}
