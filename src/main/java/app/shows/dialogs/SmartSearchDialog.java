/*
 * Bottom sheet that resolves links for a show. onCreateView sends an AnalyzeSearchRequest with the
 * show id. A successful reply is either a JSON array of shows, in which case the first is merged
 * with this show and opened, or text containing the "myWebDoubleRedirect_" marker. The marker
 * starts a two-stage redirect: a WebView loads the stripped value, its result goes to
 * AnalyzeSearchDoubleRedirectRequest, and DoubleRedirectCallback finishes the flow. A failure
 * dismisses the sheet and shows a snackbar. Dismissing cancels any pending first-stage request.
 */
package app.shows.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.R;
import com.telnetia.app.shows.db.ShowData;
import com.telnetia.app.shows.db.ShowDatabase;

import app.util.NavigationHelper;
import app.util.SnackbarHelper;
import app.util.StringUtils;
import app.util.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.network2.LiveDoubleRedirectWebView;

import app.network3.AnalyzeSearchDoubleRedirectRequest;
import app.network3.AnalyzeSearchRequest;

import app.log.AppLog;

public class SmartSearchDialog extends BottomSheetDialogFragment {
    /**
     * Package-visible so DoubleRedirectCallback can merge the fetched show with it.
     */
    ShowData show;
    private LiveDoubleRedirectWebView doubleRedirectLoader;
    /**
     * Package-visible. It is set just before the second request is sent, and
     * DoubleRedirectCallback treats a non-null value as its go-ahead.
     */
    AnalyzeSearchDoubleRedirectRequest redirectFetcher;

    /**
     * The key is the stripped initial value from startDoubleRedirect, parsed here as a JSON object
     * with a "url" field.
     */
    private void onDoubleRedirectResult(String key, String fetchResult, String fetchContent) {
        AppLog.info("Dev_test: EpisodesFragment: getData: KEY_DOUBLE_REDIRECT 1: url = %s", fetchContent);
        // When the first stage did not report "success", nothing is sent and the sheet stays open.
        if (doubleRedirectLoader != null && fetchResult.equals("success")) {
            String url = "";
            try {
                JSONObject modelResult = new JSONObject(key);
                // A missing or blank "url", or a parse failure, leaves url as "", and the second
                // request is still sent with it.
                if (!StringUtils.isBlank(modelResult.getString("url"))) {
                    url = modelResult.getString("url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            redirectFetcher = new AnalyzeSearchDoubleRedirectRequest(getContext(), AnalyzeSearchDoubleRedirectRequest.getClassName());
            redirectFetcher.requestAnalyzeSearchDoubleRedirect(url, fetchContent, new DoubleRedirectCallback(this));
        }
    }

    private void startDoubleRedirect(String url) {
        // Strips the marker prefix. For example, "myWebDoubleRedirect_{...}" becomes "{...}",
        // which is both what the WebView loads and what onDoubleRedirectResult later parses.
        final String extractedInitialUrl = url.replace("myWebDoubleRedirect_", "");
        // The WebView lives in this fragment's view, so nothing starts without one.
        if (getView() == null) {
            return;
        }
        WebView webView = getView().findViewById(R.id.shows_webView);
        doubleRedirectLoader = new LiveDoubleRedirectWebView(getContext(),
                (fetchResult, fetchContent) -> onDoubleRedirectResult(extractedInitialUrl, fetchResult, fetchContent),
                webView, extractedInitialUrl);
        doubleRedirectLoader.load();
    }

    private void onFetchResult(String fetchResult, String fetchContent) {
        // The search result can arrive after the fragment has detached, so it is dropped in that
        // case.
        if (getContext() == null || getActivity() == null) {
            return;
        }
        if (fetchResult.equals("success")) {
            handleLinks(fetchContent);
        } else {
            if (getActivity() != null && getContext() != null) {
                dismissAllowingStateLoss();
                // On failure, fetchContent is used directly as the snackbar message.
                SnackbarHelper.showSnackbar(fetchContent, getActivity(), 0);
            }
        }
    }

    private void handleLinks(String data) {
        // The redirect marker is checked before the blank and array checks, so any reply
        // containing it takes the redirect path.
        if (data.contains("myWebDoubleRedirect_")) {
            startDoubleRedirect(data);
        } else if (!StringUtils.isBlank(data) && ShowData.fromJsonArray(data).size() > 0) {
            // The original show is saved to the database before the merged show is opened and the
            // sheet dismissed.
            ShowDatabase.getInstance(getContext()).getShowDao().updateShow(show);
            ShowData newShow = ShowData.fromJsonArray(data).get(0);
            NavigationHelper.openLive(getContext(), ShowData.toLiveModel(ShowData.mergeShowInfo(newShow, show)));
            dismissAllowingStateLoss();
        } else {
            if (getActivity() != null && getContext() != null) {
                dismissAllowingStateLoss();
                SnackbarHelper.showSnackbar(getContext().getResources().getString(R.string.message_links_not_found), getActivity(), 0);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Same expansion setup as the other bottom sheets: fully expanded, with the collapsed
        // state skipped.
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = (com.google.android.material.bottomsheet.BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setSkipCollapsed(true);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_smart_search, container, false);
        if (getContext() == null || getActivity() == null) {
            return view;
        }
        Bundle arguments = getArguments();
        // show is set only when "KEY_DATA" is present.
        if (arguments != null && arguments.getString("KEY_DATA") != null) {
            show = ShowData.fromJson(arguments.getString("KEY_DATA"));
        }
        //SETUP TITLE TEXTVIEW
        TextView titleTextView = view.findViewById(R.id.title_text_view);
        titleTextView.setText(show.getName());
        //ANALYZE THE SHOW AND HANDLE THE RESULT
        AnalyzeSearchRequest fetcher = new AnalyzeSearchRequest(getContext(), AnalyzeSearchRequest.getClassName());
        // The callback funnels into onFetchResult, which rechecks attachment before acting.
        fetcher.requestAnalyzeSearch(show.getId(), new AnalyzeSearchRequest.AnalyzeSearchCallback() {
            @Override
            public void onResult(String fetchResult, String fetchContent) {
                onFetchResult(fetchResult, fetchContent);
            }
        });
        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancels by the class-name tag only the first-stage search request. Any WebView or
        // double-redirect request keeps running.
        RequestManager.getInstance(getContext()).cancelRequest(AnalyzeSearchRequest.getClassName());
    }
}
