/*
 * Downloads the app settings from the current main server and stores them in PrefsStore, posting
 * RefreshSettings when they changed. The request is queued with a retry policy allowing up to 1000
 * retries, and the reply is handled inside parseNetworkResponse. When Volley reports an error, the
 * error listener fails over: it points the stored server URL at the next main server not yet
 * marked checked, saves the settings and calls fetchSettings again. Failures therefore walk
 * through the server list until every entry is checked.
 */
package app.network2;

import android.content.Context;

import app.log.AppLog;
import app.util.CryptoUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

import com.telnetia.app.models.data.settings.MainServerModel;
import com.telnetia.app.models.data.settings.ServerSettingsModel;
import com.telnetia.app.models.data.settings.SettingsModel;
import com.telnetia.app.models.event.RefreshSettings;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Objects;

import com.android.volley.VolleyLog;

import org.json.JSONObject;

import app.telemetry.RequestDataBuilder;

/**
 * Settings Request
 */
public class SettingsRequest {

    /**
     * Class name unless the constructor gets a non-blank tag; used in logs and as the Volley
     * request tag.
     */
    private String tag = SettingsRequest.class.getName();
    private final Context context;

    /**
     * Settings Request
     *
     * @param context Context
     * @param tag     tag
     */
    public SettingsRequest(Context context, String tag) {
        this.context = context;
        if (!StringUtils.isBlank(tag)) {
            this.tag = tag;
        }
    }


    /**
     * @return String
     */
    public static String getClassName() {
        return SettingsRequest.class.getName();
    }


    /**
     * Fetch Settings Request
     */
    public void fetchSettings() {

        AppLog.info("Sam_test: Networking: %s: run ", tag);

        // The URL is read from stored settings on every call, which lets the failover below
        // redirect the next fetch by saving a new server URL.
        String url = PrefsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "getSettings";


        JSONObject jsonObject = RequestDataBuilder.buildRequestData(context);

        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());


        com.android.volley.Request<String> jsonObjectRequest = new com.android.volley.toolbox.StringRequest(jsonObject.length() == 0 ? 0 : 1, url, null,
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {

                        AppLog.info("Sam_test: Networking: %s: NEWNEW: onErrorResponse = %s",
                                tag, error.getMessage());

                        AppLog.info("Sam_test: Networking: %s: NEWNEW: MAIN_SERVER = %s",
                                tag, PrefsStore.getSettings(context).getServerSettingsModel().getServerUrl());


                            // Settings are read afresh so the failover edits and saves the stored
                            // copy.
                            SettingsModel settings = PrefsStore.getSettings(context);

                            if (settings != null) {
                                List<MainServerModel> mainServerModelArraylist = settings.getMainServerModelArraylist();

                                if (mainServerModelArraylist != null) {

                                    // Switch to the first server not tried yet and retry
                                    for (int i = 0; i < mainServerModelArraylist.size(); i++) {
                                        // The first unchecked entry wins; with [A checked, B
                                        // unchecked, C unchecked], one failure switches to B and
                                        // marks it, a second switches to C, and a third finds none
                                        // and sends nothing more.
                                        if (!mainServerModelArraylist.get(i).isChecked()) {
                                            ServerSettingsModel serverSettingsModel = settings.getServerSettingsModel();
                                            serverSettingsModel.setServerUrl(mainServerModelArraylist.get(i).getUrl());
                                            settings.setServerSettingsModel(serverSettingsModel);

                                            // Marking the entry checked keeps later failures from
                                            // choosing it again and is what ends the chain.
                                            mainServerModelArraylist.get(i).setChecked(true);
                                            settings.setMainServerModelArraylist(mainServerModelArraylist);

                                            // Saving has to come before the new fetch, since
                                            // fetchSettings builds its URL from PrefsStore.
                                            PrefsStore.saveSettings(context, SettingsModel.toJson(settings));

                                            // A fresh instance with the default tag, whatever tag
                                            // this one used.
                                            new SettingsRequest(context, SettingsRequest.getClassName()).fetchSettings();

                                            // Only one server is tried per failure; the next one
                                            // waits for that request's own error.
                                            break;

                                        }
                                    }


                                }
                            }

                    }
                }) {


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
                    // The decrypted reply is logged before the blank check.
                    AppLog.info("Sam_test: %s: result = %s", tag, CryptoUtils.decrypt(jsonString));
                    if (!StringUtils.isBlank(jsonString)) {
                        try {

                            JSONObject jsonObject = new JSONObject(Objects.requireNonNull(CryptoUtils.decrypt(jsonString)));

                            // Only result 0 is acted on; other codes and any exception leave
                            // stored settings as they are.
                            if (jsonObject.getInt("result") == 0) {

                                //Old Data
                                SettingsModel modelOld = PrefsStore.getSettings(context);
                                // Old and new settings both go through SettingsModel.toJson, so
                                // they compare as strings produced the same way.
                                String oldData = SettingsModel.toJson(modelOld);

                                //New Data
                                SettingsModel modelNew = SettingsModel.fromJson(jsonObject.getJSONObject("settings").toString());
                                String newData = SettingsModel.toJson(modelNew);

                                // Settings are saved and RefreshSettings posted only on a
                                // difference; identical settings cause no write or event.
                                if (!newData.equals(oldData)) {
                                    PrefsStore.saveSettings(context, newData);
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshSettings());
                                }

                                AppLog.info("Sam_test: Networking: %s: New Data = %s", tag, !newData.equals(oldData));
                            }
                        } catch (Exception e) {
                            AppLog.info("Sam_test: Networking: %s: onResponse Exception = %s", tag, e.getMessage());
                        }
                    }


                    // Success is returned whether or not the settings were applied.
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
        jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 1000, 1.0F));
        // Add a tag to the request
        jsonObjectRequest.setTag(tag);
        // Get the RequestQueue and add the request to the queue
        RequestManager.getInstance(context).addRequest(jsonObjectRequest, tag);
    }


}
