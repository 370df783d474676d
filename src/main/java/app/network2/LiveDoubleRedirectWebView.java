/*
 * Loads a page described by a JSON instruction in a caller-supplied WebView and hands its HTML
 * back through ResultListener. load reads url, optional data, headers, returnFrom, returnTo and
 * acceptSSL, configures JavaScript and display settings, starts a GET or POST, and installs
 * RedirectWebViewClient. After each finished page the client injects a script that calls
 * HtmlBridge.processHTML with the document markup. processHTML delivers either the full HTML or
 * what KeyFormatter.extract returns for the two markers. The active flag, cleared by stop, gates
 * every delivery.
 */
package app.network2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telnetia.app.R;
import com.telnetia.app.format.KeyFormatter;
import app.log.AppLog;
import app.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveDoubleRedirectWebView {

    private static final String TAG = "s8.e";

    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final ResultListener listener;
    private final String json;
    private final WebView webView;
    /**
     * Only the exact string "1" lets onReceivedSslError proceed; the default "0" and any other
     * value cancel.
     */
    private String acceptSsl = "0";
    private String returnFrom;
    private String returnTo;
    /**
     * Set in the constructor and cleared only by stop; once it is false, no path calls the
     * listener.
     */
    private boolean active;

    public LiveDoubleRedirectWebView(Context context, ResultListener listener, WebView webView, String json) {
        this.context = context;
        this.listener = listener;
        this.webView = webView;
        this.json = json;
        this.active = true;
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility", "AddJavascriptInterface"})
    public void load() {
        // Without a context or a view nothing happens and the listener is never called.
        if (context == null || webView == null) return;

        try {
            JSONObject joPost = new JSONObject(json);

            // A missing "url" key throws and is reported as an error below, but a url that is
            // present and blank returns silently with no callback.
            if (!StringUtils.isBlank(joPost.getString("url"))) {
                String url = joPost.getString("url");
                String body = null;
                JSONObject headers;
                Map<String, String> headerMap = new HashMap<>();

                if (!StringUtils.isBlank(joPost.optString("data"))) {
                    body = joPost.getString("data");
                }
                // optString only checks that the headers key holds something non-empty; a value
                // that is not a JSON object makes getJSONObject throw, and the whole load then
                // fails with an error.
                if (!StringUtils.isBlank(joPost.optString("headers"))) {
                    headers = joPost.getJSONObject("headers");
                    for (Iterator<String> iterator = headers.keys(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        // A header whose value cannot be read as a string is logged and skipped
                        // rather than failing the load.
                        try {
                            headerMap.put(key, headers.getString(key));
                        } catch (JSONException e) {
                            AppLog.info("Dev_test: Networking: %s: getHeaders error = %s", TAG, e.getMessage());
                        }
                    }
                }
                if (!StringUtils.isBlank(joPost.optString("returnFrom"))) {
                    returnFrom = joPost.getString("returnFrom");
                }
                if (!StringUtils.isBlank(joPost.optString("returnTo"))) {
                    returnTo = joPost.getString("returnTo");
                }
                if (!StringUtils.isBlank(joPost.optString("acceptSSL"))) {
                    acceptSsl = joPost.getString("acceptSSL");
                }

                webView.getSettings().setJavaScriptEnabled(true);
                // The name "HTMLOUT" must match the window.HTMLOUT call injected in
                // onPageFinished.
                webView.addJavascriptInterface(new HtmlBridge(), "HTMLOUT");
                webView.getSettings().setSupportMultipleWindows(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setDefaultTextEncodingName("utf-8");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                }

                // Headers are sent only on the GET path, because postUrl takes no header map; a
                // POST goes out with just the body bytes, encoded in the platform default charset.
                if (body == null) {
                    webView.loadUrl(url, headerMap);
                } else {
                    webView.postUrl(url, body.getBytes());
                }

                webView.setWebViewClient(new RedirectWebViewClient());
            }
        } catch (JSONException e) {
            AppLog.info("Dev_test: GetLiveByDoubleRedirect1WebView: JSONException error = %s", e.getMessage());
            if (active)
                listener.deliver("error", context.getResources().getString(R.string.message_try_again));
        }
    }

    /**
     * Clearing active first means any callback that arrives during or after stopping is ignored.
     */
    public void stop() {
        active = false;
        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl("");
        }
    }

    public interface ResultListener {
        void deliver(String result, String response);
    }

    class HtmlBridge {
        @JavascriptInterface
        public void processHTML(String html) {
            AppLog.info("Dev_test: GetLiveByDoubleRedirect1WebView: html = %s", html);
            if (active) {
                AppLog.info("Dev_test: GetLiveByDoubleRedirect1WebView run: html = %s", html);
                if (!StringUtils.isBlank(returnFrom) && !StringUtils.isBlank(returnTo))
                    listener.deliver("success", KeyFormatter.extract(html, returnFrom, returnTo));
                else
                    listener.deliver("success", html);
            }
        }
    }

    private class RedirectWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            AppLog.info("Dev_test: GetLiveByDoubleRedirect1WebView: url = %s", url);
            // The markup sent is the html element's innerHTML wrapped in a literal head tag pair,
            // not the full outer document.
            webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // A failed subresource leaves the page itself loading.
            if (!request.isForMainFrame()) return;
            if (active) {
                // A main-frame failure sends the WebResourceError's toString text as the error
                // message.
                if (error != null) {
                    listener.deliver("error", error.toString());
                    AppLog.info("Dev_test: Networking: %s: onErrorResponse code = %s", TAG, error.toString());
                } else
                    listener.deliver("error", context.getResources().getString(R.string.message_try_again));
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError er) {
            if (acceptSsl.equals("1")) {
                handler.proceed();
            } else {
                handler.cancel();
                if (active)
                    listener.deliver("error", context.getResources().getString(R.string.message_try_again));
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps every navigation inside this WebView, so each new page also reaches
            // onPageFinished and is reported.
            view.loadUrl(url);
            return true;
        }
    }
}
