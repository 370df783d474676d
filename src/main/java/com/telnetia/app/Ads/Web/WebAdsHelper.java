/*
 * Puts web ads into the UI in two ways: addNativeAdToRecyclerView parses an ad string and inserts
 * the model once into an adapter's list, and addNativeAdToView loads the ad url into a new WebView
 * that is not yet in any layout. AdWebViewClient moves that WebView into the target FrameLayout
 * when a page finishes and routes navigations, while MyWebChromeClient handles script-opened
 * windows. Both clients read the model's target: for "browser", http and https links after the
 * first navigation go to an external app through ACTION_VIEW; for other targets everything stays
 * in WebViews.
 */
package com.telnetia.app.Ads.Web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.log.AppLog;
import app.util.StringUtils;

public class WebAdsHelper {

    /**
     * Inserts at most one WebAdModel per list; a position past the end falls back to 0, so with 3
     * items position 5 inserts at index 0 while position 3 appends. Exceptions, such as from a
     * negative position, are only logged.
     */
    public static void addNativeAdToRecyclerView(Context context, List<Object> items, RecyclerView.Adapter adapter, int position, String web) {
        if(context == null) {
            return;
        }

        try {

            WebAdModel web_adModel = WebAdModel.fromString(web);
            // fromString never gives null, so this rejects its empty failure result, and
            // incomplete ads, by their blank fields.
            if(web_adModel == null || StringUtils.isBlank(web_adModel.getUrl()) || StringUtils.isBlank(web_adModel.getImage()) || StringUtils.isBlank(web_adModel.getTitle())) {
                return;
            }
            if(items == null) {
                return;
            }

            //view has already been added
            for(int i = 0; i < items.size(); i++) {
                if(items.get(i) instanceof WebAdModel) {
                    return;
                }
            }

            if(items.size() < position) {
                position = 0;
            }

            items.add(position, web_adModel);
            adapter.notifyItemInserted(position);
        } catch (Throwable e) {
            AppLog.info("mira_test: WebAdsHelper :addNativeAdToRecyclerView: error = %s", e.getMessage());
        }
    }

    /**
     * Holds where a finished page goes: the FrameLayout viewId, looked up in containerView when
     * one is given, otherwise in activity.
     */
    private static class AdWebViewClient extends WebViewClient {
        Activity activity;
        Context context;
        int viewId;
        View containerView;
        WebAdModel adModel;

        AdWebViewClient(Context context, Activity activity, WebAdModel adModel, int viewId, View containerView) {
            this.activity = activity;
            this.context = context;
            this.viewId = viewId;
            this.adModel = adModel;
            this.containerView = containerView;
        }

        // the first navigation stays inside the WebView
        boolean ignoreFirstUrl = true;
        @Override
        public boolean shouldOverrideUrlLoading(WebView web, String url) {
            // For non-browser targets every navigation is loaded in this same WebView; returning
            // true stops the default handling.
            if(adModel == null || adModel.getTarget() == null || !adModel.getTarget().equals("browser")) {
                web.loadUrl(url);
                return true;
            }

            if(ignoreFirstUrl) {
                ignoreFirstUrl = false;
                return false;
            }

            // NEW_TASK is required because context may not be an Activity; NO_HISTORY keeps the
            // opened page out of the back stack.
            if ( url.startsWith("http://") || url.startsWith("https://") ) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(context != null) {
                    context.startActivity(intent);
                }
                return true;
            }

            // Other schemes are loaded in this WebView itself.
            web.loadUrl(url);
            return true;
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            if (Build.VERSION.SDK_INT >= 23) {
                AppLog.info("Mira_test: WebAdsHelper: onPageCommitVisible: web = %s", url);
            }

            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            AppLog.info("Mira_test: WebAdsHelper: onPageFinished: web = %s", url);

            if (adModel == null) {
                return;
            }

            // onPageFinished can run again for later pages; detaching first avoids addView
            // throwing because the WebView already has a parent.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }

            // Sizes come straight from the model in pixels; a failed parse gives 0 by 0.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adModel.getWidth(), adModel.getHeight());

            // With neither containerView nor activity, the page loads but is never attached;
            // removeAllViews keeps only this ad in the frame.
            if (containerView == null) {
                if (activity != null) {
                    FrameLayout frameLayout = activity.findViewById(viewId);
                    frameLayout.removeAllViews();
                    frameLayout.addView(view, layoutParams);
                }
            } else {
                FrameLayout frameLayout = containerView.findViewById(viewId);
                frameLayout.removeAllViews();
                frameLayout.addView(view, layoutParams);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppLog.info("Mira_test: WebAdsHelper: onPageStarted: web = %s", url);

            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onReceivedHttpError(
                WebView view,
                WebResourceRequest request,
                WebResourceResponse errorResponse) {
            // The error callbacks only log on API 23 and above, then keep the default handling.
            if (Build.VERSION.SDK_INT >= 23) {
                AppLog.info("Mira_test: WebAdsHelper: onReceivedHttpError: web = %s", errorResponse.getReasonPhrase());
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (Build.VERSION.SDK_INT >= 23) {
                AppLog.info("Mira_test: WebAdsHelper: onReceivedError: web = %s", description);
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (Build.VERSION.SDK_INT >= 23) {
                AppLog.info("Mira_test: WebAdsHelper: onReceivedError: web = %s", error.getDescription());
            }
            super.onReceivedError(view, request, error);
        }
        /**
         * The default handling cancels the load on an SSL error.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (Build.VERSION.SDK_INT >= 23) {
                AppLog.info("Mira_test: WebAdsHelper: onReceivedSslError: web = %s", error.toString());
            }
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Called for script-opened windows because addNativeAdToView enables multiple windows and
     * automatic window opening.
     */
    private static class MyWebChromeClient extends WebChromeClient {
        Context context;
        WebAdModel webAdModel;
        AdWebViewClient myBrowser;

        MyWebChromeClient(Context context, WebAdModel webAdModel, AdWebViewClient myBrowser) {
            this.context = context;
            this.webAdModel = webAdModel;
            this.myBrowser = myBrowser;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // For non-browser targets the new window gets a WebView that shares myBrowser and this
            // client, returned through the WebViewTransport; when its page finishes, myBrowser
            // moves it into the ad frame in place of the original.
            if(webAdModel == null || webAdModel.getTarget() == null || !webAdModel.getTarget().equals("browser")) {
                WebView webView = new WebView(view.getContext());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.setWebViewClient(myBrowser);
                webView.setWebChromeClient(this);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(webView);
                resultMsg.sendToTarget();
                return true;
            }

            // For browser targets this hidden WebView only forwards http and https requests to an
            // external app.
            WebView externalToSystemView = new WebView(view.getContext());
            externalToSystemView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                    // Below API 21, or for other schemes, it returns false and the hidden WebView
                    // loads the url itself.
                    if (Build.VERSION.SDK_INT >= 21) {
                        if (request.getUrl().toString().startsWith("http://") || request.getUrl().toString().startsWith("https://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if(context != null) {
                                context.startActivity(intent);
                            }
                            return true;
                        }
                    }

                    return false;
                }
            });
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(externalToSystemView);
            resultMsg.sendToTarget();
            return true;
        }
    }

    /**
     * Takes the ad as a raw string for fromString or as a parsed WebAdModel; any other type, or
     * null, does nothing. AdWebViewClient.onPageFinished later attaches the WebView; exceptions
     * are only logged.
     */
    public static void addNativeAdToView(Context context, Activity activity, int frameId, Object web, View containerView) {
        try {
            WebAdModel webAdModel = null;
            if(web instanceof String) {
                webAdModel = WebAdModel.fromString((String)web);
            } else if(web instanceof WebAdModel) {
                webAdModel = (WebAdModel)web;
            }

            if(webAdModel == null) {
                return;
            }

            AppLog.info("Mira_test: WebAdsHelper: addNativeAdToView: web = %s", webAdModel.getUrl());

            WebView webView = new WebView(context);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            if (Build.VERSION.SDK_INT >= 17) {
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }

            AdWebViewClient myBrowser = new AdWebViewClient(context, activity, webAdModel, frameId, containerView);
            webView.setWebViewClient(myBrowser);
            // The same AdWebViewClient instance goes to the chrome client so pop-up WebViews share
            // it.
            webView.setWebChromeClient(new MyWebChromeClient(context, webAdModel, myBrowser));
            webView.loadUrl(webAdModel.getUrl());

        } catch (Throwable e) {
            AppLog.info("mira_test: WebAdsHelper :addNativeAdToView: error = %s", e.getMessage());
        }
    }

}
