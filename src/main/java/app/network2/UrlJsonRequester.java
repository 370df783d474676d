/*
 * Performs an HTTP request described by a JSON instruction and returns the response text, or a
 * marked part of it, through ResultListener. run reads url, optional data, headers, returnFrom,
 * returnTo and acceptSSL. It may replace the process-wide HttpsURLConnection trust settings, then
 * queues a Volley StringRequest: a GET without a body, or a POST with one. When both markers are
 * set, successful bodies go through KeyFormatter.extract. HTTP error statuses are reported as
 * "success" with the status code, and other failures as "error".
 */
package app.network2;

import android.content.Context;

import com.telnetia.app.R;
import com.telnetia.app.format.KeyFormatter;
import app.log.AppLog;
import app.util.NetworkUtils;
import app.util.RequestManager;
import app.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlJsonRequester {

    private final Context context;
    private String tag = UrlJsonRequester.class.getName();
    /**
     * These fields persist between calls: a later run whose JSON omits returnFrom or returnTo
     * reuses the value from an earlier run on the same instance.
     */
    private String returnFrom;
    private String returnTo;

    public UrlJsonRequester(Context context, String tag) {
        this.context = context;
        if (!StringUtils.isBlank(tag)) this.tag = tag;
    }

    public static String getClassName() {
        return UrlJsonRequester.class.getName();
    }

    /**
     * A json string that is not an object, or that lacks "url", is reported as an error; a blank
     * url produces no callback at all.
     */
    public void run(String json, ResultListener listener) {
        AppLog.info("Dev_test: Networking: %s: run ", tag);

        try {
            JSONObject joPost = new JSONObject(json);

            if (!StringUtils.isBlank(joPost.getString("url"))) {
                String url = joPost.getString("url");
                String body = null;
                JSONObject headers = null;

                if (!StringUtils.isBlank(joPost.optString("data"))) {
                    body = joPost.getString("data");
                }
                // optString only confirms that something non-empty is there; a headers value that
                // is not a JSON object throws, and the whole run reports an error.
                if (!StringUtils.isBlank(joPost.optString("headers"))) {
                    headers = joPost.getJSONObject("headers");
                }
                if (!StringUtils.isBlank(joPost.optString("returnFrom"))) {
                    returnFrom = joPost.getString("returnFrom");
                }
                if (!StringUtils.isBlank(joPost.optString("returnTo"))) {
                    returnTo = joPost.getString("returnTo");
                }
                // Only the exact value "1" enters this branch, so inside it acceptSsl is always
                // "1": neither trust check ever throws and the hostname verifier returns true for
                // any host.
                if ("1".equals(joPost.optString("acceptSSL"))) {
                    String acceptSsl = joPost.getString("acceptSSL");

                    TrustManager[] trustAllCerts2 = new TrustManager[]{new X509TrustManager() {
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }

                        public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType) throws CertificateException {
                            if (!acceptSsl.equals("1")) {
                                throw new CertificateException("");
                            }
                        }

                        public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType) throws CertificateException {
                            if (!acceptSsl.equals("1")) {
                                throw new CertificateException("");
                            }
                        }
                    }};

                    // Installed process-wide for HttpsURLConnection
                    SSLContext sc;
                    // Nothing in this class restores the previous defaults, so they stay in effect
                    // for later HttpsURLConnection use in the process, even after runs without
                    // acceptSSL.
                    try {
                        sc = SSLContext.getInstance("TLS");
                        sc.init(null, trustAllCerts2, new java.security.SecureRandom());
                        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                            public boolean verify(String arg0, SSLSession arg1) {
                                return acceptSsl.equals("1");
                            }
                        });
                    } catch (KeyManagementException | NoSuchAlgorithmException e) {
                        // If the TLS setup fails, the stack trace is printed and the request still
                        // goes ahead with the existing defaults.
                        e.printStackTrace();
                    }

                }

                // 0 = GET, 1 = POST
                int method = 0;
                // The body decides the verb: data "{\"q\":1}" makes a POST, while a missing or
                // blank data makes a GET with no body.
                if (!StringUtils.isBlank(body)) {
                    method = 1;
                }

                final JSONObject finalHeaders = headers;
                final String finalBody = body;

                Request<String> request = new StringRequest(method, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                AppLog.info("Dev_test: Networking: %s: result = %s", tag, response);
                                if (!StringUtils.isBlank(response)) {
                                    // Extraction happens only when both markers are set; if either
                                    // is missing, the whole response is delivered.
                                    if (!StringUtils.isBlank(returnFrom) && !StringUtils.isBlank(returnTo))
                                        listener.deliver("success", KeyFormatter.extract(response, returnFrom, returnTo));
                                    else
                                        listener.deliver("success", response);
                                } else {
                                    // An empty body reports no-internet when offline and try-again
                                    // otherwise.
                                    if (NetworkUtils.isOnline(context))
                                        listener.deliver("error", context.getResources().getString(R.string.message_try_again));
                                    else
                                        listener.deliver("error", context.getResources().getString(R.string.message_no_internet));
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // An HTTP error reply is treated as a usable answer: a 404, for
                                // example, delivers ("success", "404"). Only failures with no
                                // response at all, such as a timeout or no connection, deliver
                                // "error".
                                if (error != null && error.networkResponse != null) {
                                    listener.deliver("success", Integer.toString(error.networkResponse.statusCode));
                                    AppLog.info("Dev_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
                                    AppLog.info("Dev_test: Networking: %s: onErrorResponse code = %s", tag, error.networkResponse.statusCode);
                                } else {
                                    listener.deliver("error", context.getResources().getString(R.string.message_try_again));
                                }
                            }
                        }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        // Rebuilt on every call from the JSON headers; a value that cannot be read
                        // is logged and that header is dropped.
                        Map<String, String> headers = new HashMap<>();
                        if (finalHeaders != null) {
                            for (Iterator<String> iterator = finalHeaders.keys(); iterator.hasNext(); ) {
                                try {
                                    String key = iterator.next();
                                    headers.put(key, finalHeaders.getString(key));
                                } catch (JSONException e) {
                                    AppLog.info("Dev_test: Networking: %s: getHeaders error = %s", tag, e.getMessage());
                                }
                            }
                        }
                        return headers;
                    }


                    @Override
                    public String getBodyContentType() {
                        // The JSON content type is declared even when the body is arbitrary text
                        // or the request is a GET.
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    public byte[] getBody() {
                        try {
                            // A null body means the request has no body.
                            return finalBody == null ? null : finalBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", finalBody, "utf-8");
                            AppLog.info("Unsupported Encoding while trying to get the bytes of %s using %s", finalBody, "utf-8");
                            return null;
                        }
                    }
                };

                // A 3000 ms timeout and no retries, so a slow server ends in the error listener
                // after one attempt.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        3000,
                        0,
                        1.0F));

                // Set the tag on the request.
                request.setTag(tag);

                // Add the request to the RequestQueue.
                RequestManager.getInstance(context).addRequest(request,tag);
            }
        } catch (JSONException e) {
            // Covers malformed instruction JSON and a missing "url"; the caller gets the try-again
            // message.
            AppLog.info("Dev_test: Networking: %s: JSONException error = %s", tag, e.getMessage());
            listener.deliver("error", context.getResources().getString(R.string.message_try_again));
        }
    }

    public interface ResultListener {
        void deliver(String result, String response);
    }

}
