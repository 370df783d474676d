/*
 * Shows a full-height bottom sheet with a close button and a WebView that loads the url argument.
 * An inner WebViewClient shares the progress bar field with the fragment. It shows the bar when it
 * takes over a navigation and hides it when a page finishes. When the main frame fails, it
 * replaces the page with a centred offline message.
 */
package app.dialogs2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.R;

import java.util.Objects;

/**
 * @package app.dialogs2
 */
public class WebViewDialog extends BottomSheetDialogFragment {

    /**
     * Set in onCreateView and read by PageWebViewClient. It stays null when the view is built
     * while detached, and each client method checks for that.
     */
    private                 ProgressBar progressBar;
    /**
     * Replaced only when the arguments hold a non-null url.
     */
    private                 String url = "";

    /**
     * @param view
     *
     */
    private void onCloseClicked(final View view) {

        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // Expands the sheet to full height once shown, if its container exists.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);

                if (bottomSheet != null) {

                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                                                 behavior.setSkipCollapsed(true); // for full screen
                                                 behavior.setState(BottomSheetBehavior.STATE_EXPANDED);// for full screen
                }
            }
        });
        return dialog;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        /**
         * inflate layout
         */
        final View          view                  = ((LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_web_view, container, false);

        /**
         * quit when detached
         */
        if(Objects.isNull(this.getContext()) || Objects.isNull(this.getActivity())) {

            // Returned bare, so no URL is loaded and the close button has no handler.
            return view;
        }
        /**
         * init views
         */
        final Bundle args = this.getArguments();

        if (args != null && args.getString("url") != null) {

            this.url = args.getString("url");
        }

        // The bar's starting visibility comes from the layout, and onPageFinished hides it only if
        // it is VISIBLE at that moment.
        progressBar             =  view.findViewById(R.id.progress_bar);

        final WebView webView = view.findViewById(R.id.webView);
                      webView.getSettings().setLoadsImagesAutomatically(true);
                      // JavaScript is turned on for loaded pages, and the SuppressLint annotation
                      // on this method silences the lint warning for this call.
                      webView.getSettings().setJavaScriptEnabled(true);
                      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                      webView.getSettings().setUseWideViewPort(true);
                      webView.getSettings().setLoadWithOverviewMode(true);
                      webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                      // DOM storage and the database API are enabled, with the database path set
                      // to the app's files directory followed by /databases.
                      webView.getSettings().setDomStorageEnabled(true);
                      webView.getSettings().setDatabaseEnabled(true);
                      webView.getSettings().setDatabasePath(getContext().getFilesDir().getAbsolutePath() + "/databases");
                      // Starts loading the argument URL, or the field's initial value when no url
                      // argument was given.
                      webView.loadUrl(this.url);
                      // Installs the client that drives the progress bar and the offline page for
                      // this view.
                      webView.setWebViewClient(new PageWebViewClient());

        final ImageButton ok_button = view.findViewById(R.id.ok_button);
                          ok_button.setOnClickListener(closeView -> onCloseClicked(closeView));
                          ok_button.requestFocus();

        return view;
    }

    /**
     * @package app.dialogs2
     */
    private class PageWebViewClient extends WebViewClient {

        /**
         * The check below amounts to: bar is null or not VISIBLE. For example, a bar already GONE
         * from an earlier page returns untouched, while a VISIBLE one becomes GONE.
         */
        @Override
        public void onPageFinished(final WebView view, final String url) {

            /**
             * nothing to do without a visible progress bar
             */
            if (Objects.isNull(WebViewDialog.this.progressBar) || Objects.nonNull(WebViewDialog.this.progressBar) && WebViewDialog.this.progressBar.getVisibility() != View.VISIBLE){

                return;
            }

            /**
             * hide progress bar
             */
            WebViewDialog.this.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(final WebView webView, final WebResourceRequest request, final WebResourceError error) {

            // This overload also fires for failed subresources, not only the main page. Only a
            // main frame failure replaces the whole page with the message below.
            super.onReceivedError(webView, request, error);

            if (!request.isForMainFrame()) {

                return;
            }

            /**
             * clear initial content
             */
            webView.loadUrl("about:blank");

            /**
             * show a centered offline message
             */
            String message = " <div style = 'display:flex; position:absolute; top:0; bottom:0; right:0; left:0; '>\n" +
                             "      <div id = 'div_you_want_centered' style = 'margin:auto;'> \n" +
                             "           <h1>Please check your internet connection</h1>\n" +
                             "      </div>\n" +
                             " </div>";

            // The offline HTML is loaded with no base URL and no history URL, replacing the blank
            // page requested just before.
            webView.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
        }

        /**
         * Returning true tells WebView the app handled the navigation, so the explicit loadUrl is
         * what opens each followed link, inside this same view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            /**
             * load url
             */
            webView.loadUrl(url);

            /**
             * nothing to do without a progress bar or when it is already visible
             */
            if (Objects.isNull(WebViewDialog.this.progressBar) || Objects.nonNull(WebViewDialog.this.progressBar) && WebViewDialog.this.progressBar.getVisibility() == View.VISIBLE){

                // The load started above proceeds either way. Returning true still claims the
                // navigation even when the bar is left as it is.
                return true;
            }

            /**
             * show progress bar while the new page loads
             */
            WebViewDialog.this.progressBar.setVisibility(View.VISIBLE);
            // The bar stays visible until the next onPageFinished hides it.
            return true;
        }
    }
}
