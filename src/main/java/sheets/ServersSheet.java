/*
 * Builds a bottom sheet that looks up servers for a show and opens the player with the first
 * result. onCreateView reads the show from KEY_DATA, shows its title and starts an
 * AnalyzeSearchRequest whose answer goes to onDataLoaded and then handleServerData. A payload with
 * the myWebDoubleRedirect_ marker instead loads a LiveDoubleRedirectWebView in the layout's
 * WebView. Its callback runs loadRedirect, which sends an AnalyzeSearchDoubleRedirectRequest
 * answered by ServersRedirectCallback. A failed search or an empty result closes the sheet with a
 * snackbar.
 */
package sheets;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.AppLog;
import app.network3.AnalyzeSearchDoubleRedirectRequest;
import app.network3.AnalyzeSearchRequest;
import app.util.NavigationHelper;
import app.util.RequestManager;
import app.util.SnackbarHelper;
import app.util.StringUtils;
import app.network2.LiveDoubleRedirectWebView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.telnetia.app.shows.db.ShowData;
import com.telnetia.app.shows.db.ShowDatabase;
import com.telnetia.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ServersSheet extends BottomSheetDialogFragment {

    /**
     * Package-private so ServersRedirectCallback can merge it into the redirect result.
     */
    ShowData show;

    /**
     * Assigned in showWebRedirect just before load is called; loadRedirect acts only while it is
     * set.
     */
    private LiveDoubleRedirectWebView redirectWebView;
    /**
     * Package-private; ServersRedirectCallback ignores results while this is null.
     */
    AnalyzeSearchDoubleRedirectRequest dataLoader;

    /**
     * data is the server payload with the marker removed and is parsed as a JSON object with a url
     * field; errString and resultData come from the web view callback. Only "success" goes on: a
     * non-empty url becomes the first request argument and resultData the second. A JSON error or
     * a missing url leaves redirectUrl empty, and the request is still sent. Any other errString
     * returns without closing the sheet.
     */
    private void loadRedirect(String data, String errString, String resultData) {
        AppLog.info("Kira_test: EpisodesFragment: getData: KEY_DOUBLE_REDIRECT 1: url = %s", resultData);
        if (redirectWebView != null) {
            if (errString.equals("success")) {
                String redirectUrl = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (!StringUtils.isEmpty(jsonObject.getString("url")))
                        redirectUrl = jsonObject.getString("url");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                dataLoader = new AnalyzeSearchDoubleRedirectRequest(getContext(), AnalyzeSearchDoubleRedirectRequest.getClassName());
                dataLoader.requestAnalyzeSearchDoubleRedirect(redirectUrl, resultData, new ServersRedirectCallback(ServersSheet.this));
            }
        }
    }

    private void showWebRedirect(String data) {
        // String.replace removes every occurrence of the marker, not just a leading one. For
        // example, "myWebDoubleRedirect_X" becomes "X", which the web view loads and loadRedirect
        // later parses.
        data = data.replace("myWebDoubleRedirect_", "");
        if (getView() == null)
            return;
        final WebView webView = getView().findViewById(R.id.webView);
        // The lambda needs an effectively final copy of the reassigned parameter.
        String finalData = data;
        redirectWebView = new LiveDoubleRedirectWebView(getContext(), (errString, resultData) -> loadRedirect(finalData, errString, resultData), webView, data);
        redirectWebView.load();
    }

    /**
     * errorString "success" means data is the server payload; any other value means data is the
     * message shown in the snackbar.
     */
    private void onDataLoaded(String errorString, String data) {
        if (getContext() == null || getActivity() == null) return;
        if (errorString.equals("success")) {
            handleServerData(data);
        } else {
            if (getActivity() == null || getContext() == null)
                return;
            this.dismissAllowingStateLoss();
            SnackbarHelper.showSnackbar(data, getActivity(), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * The marker test comes first, so a redirect payload is never parsed as a list. For a
     * non-empty array, the show is inserted into ShowDatabase, then entry 0 is merged with it and
     * opened in the player. An empty string or an empty array leads to the no-servers snackbar.
     */
    private void handleServerData(String data) {
        if (data.contains("myWebDoubleRedirect_")) {
            showWebRedirect(data);
        } else if (!StringUtils.isEmpty(data) && ShowData.fromJsonArray(data).size() > 0) {
            ShowDatabase.getInstance(getContext())
                    .showDao()
                    .insert(show);
            final ShowData item = ShowData.merge(ShowData.fromJsonArray(data).get(0), show);
            NavigationHelper.openLive(getContext(), ShowData.toPlayerData(item));
            dismissAllowingStateLoss();
        } else {
            if (getActivity() == null || getContext() == null)
                return;
            dismissAllowingStateLoss();
            SnackbarHelper.showSnackbar(getContext().getResources().getString(R.string.snack_no_servers), getActivity(), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Expands fully when shown and skips the collapsed state.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater lf = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = lf.inflate(R.layout.show_servers, container, false);

        if (getContext() == null || getActivity() == null) return view;

        // title
        Bundle args = getArguments();
        // show is assigned only when KEY_DATA is present; the title and the request below read it
        // straight away.
        if (args != null)
            if (args.getString("KEY_DATA") != null) {
                show = ShowData.fromJson(args.getString("KEY_DATA"));
            }
        TextView titleText = view.findViewById(R.id.sheet_title);
        titleText.setText(show.getTitle());

        // load servers
        AnalyzeSearchRequest serverLoader = new AnalyzeSearchRequest(getContext(), AnalyzeSearchRequest.getClassName());
        // Tagged with AnalyzeSearchRequest.getClassName() so onDismiss can cancel it.
        serverLoader.requestAnalyzeSearch(show.getId(), new AnalyzeSearchRequest.AnalyzeSearchCallback() {
            @Override
            public void onResult(String errString, String response) {
                ServersSheet.this.onDataLoaded(errString, response);
            }
        });

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancels only requests with AnalyzeSearchRequest's tag. Redirect loads use
        // AnalyzeSearchDoubleRedirectRequest.getClassName().
        RequestManager
                .getInstance(getContext())
                .cancelRequest(AnalyzeSearchRequest.getClassName());
    }
}
