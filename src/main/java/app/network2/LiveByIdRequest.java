package app.network2;

import android.content.Context;

import app.log.AppLog;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.models.event.RefreshLiveSingle;
import com.telnetia.app.params.RequestParams;
import app.util.CryptoUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Objects;

import l1.e_2;
import l1.k_2;
import l1.m_2;
import l1.n_2;
import l1.p_2;
import l1.u_2;
import l1.v_2;
import m1.o_2;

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

    public void fetch(String strId) {
        AppLog.info("Dev_test: Networking: %s: run ", tag);

        String query = PrefsStore.getSettings(context).getServerConfig().getLiveApiUrl() + "getLiveById";
        JSONObject obj = RequestParams.create(context);
        String s;

        try {
            obj.putOpt("id", new JSONArray(strId));
        } catch (JSONException ignored) {
        }

        s = CryptoUtils.encode(obj.toString());

        // 1 = POST, 0 = GET
        int method = 1;
        if (obj.length() == 0) {
            method = 0;
        }

        AppLog.info("Dev_test: Networking: %s: run %s", tag, obj.toString());

        // Request a string response from the provided URL.
        final String finalReqString = s;

        n_2<String> request = new o_2(method, query,
                null,
                new p_2.a_2() {
                    @Override
                    public void a(u_2 error) {
                        AppLog.info("Dev_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
                    }
                }) {
            @Override
            public String k() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] j() {
                try {
                    return finalReqString == null ? null : finalReqString.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    v_2.f("Unsupported Encoding while trying to get the bytes of %s using %s", finalReqString, "utf-8");
                    return null;
                }
            }

            @Override
            protected p_2<String> H(k_2 response) {
                AppLog.info("Dev_test: Networking: %s: onResponse statusCode = %s", tag, response.a);
                try {
                    String parsed = new String(response.b,"UTF-8");
                    AppLog.info("Dev_test: Networking: %s: result = %s", tag, CryptoUtils.decode(parsed));
                    if (!StringUtils.isBlank(parsed)) {
                        try {
                            JSONObject jsonObject = new JSONObject(Objects.requireNonNull(CryptoUtils.decode(parsed)));
                            if (jsonObject.getInt("result") == 0) {
                                AppLog.info("Dev_test: Networking: %s: onResponse = %s", tag, "OPERATION_SUCCESSED");
                                // save channels
                                LiveModel.saveChannels(context, jsonObject.getString("live"));
                                LiveModel localLiveSingle = null;
                                if (PrefsStore.getLocalSettings(context).getStartupLive() != null) {
                                    localLiveSingle = PrefsStore.getLocalSettings(context).getStartupLive();
                                }
                                ArrayList<LiveModel> arrayList = LiveModel.parseList(jsonObject.getString("live"));

                                if (arrayList.size() > 0) {
                                    for (LiveModel liveSingle : arrayList) {
                                        if (liveSingle != null && !StringUtils.isBlank(liveSingle.getIdLive())) {
                                            // update the stored startup channel
                                            if (localLiveSingle != null && localLiveSingle.getIdLive() != null) {
                                                if (liveSingle.getIdLive().equals(localLiveSingle.getIdLive())) {
                                                    if(localLiveSingle.getIdTopic()!=null)
                                                        liveSingle.setIdTopic(localLiveSingle.getIdTopic());
                                                    PrefsStore.getLocalSettings(context).setStartupLive(liveSingle);
                                                    AppLog.info("Dev_test: Networking: %s: onResponse = %s", tag, "update startup channel");
                                                }
                                            }
                                            if_.c_2.c().n(new RefreshLiveSingle(liveSingle));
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
                            AppLog.info("Dev_test: Networking: %s: onResponse Exception = %s", tag, e.getMessage());
                        }
                    } else {
                        AppLog.info("Dev_test: Networking: %s: onResponse = %s", tag, "result: empty");
                    }
                    return p_2.c(parsed,m1.g_2.e(response));
                } catch (UnsupportedEncodingException e) {
                    AppLog.info("Dev_test: Networking: %s: onErrorResponse = %s", tag, e.getMessage());
                    return p_2.a(new m_2(e));
                }
            }
        };

        request.M(new e_2(
                0,
                0,
                1.0F));
        request.O(tag);
        // Add the request to the RequestQueue.
        RequestManager.getInstance(context).addRequest(request, tag);
    }
}
