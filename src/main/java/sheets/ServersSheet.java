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

import app.logging.Logger;
import app.search.RedirectLoader;
import app.search.ServerLoader;
import app.settings.Navigator;
import app.settings.RequestManager;
import app.settings.SnackbarHelper;
import app.util.StringUtils;
import db.RedirectWebView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.telnetia.app.shows.db.ShowData;
import com.telnetia.app.shows.db.ShowDatabase;
import com.yalantis.ucrop.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads servers for the show passed as KEY_DATA and opens the player with the first result,
 * possibly after a web double redirect. show and dataLoader are package-private so
 * ServersRedirectCallback can read them.
 */
public class ServersSheet extends BottomSheetDialogFragment {

    ShowData show;

    private RedirectWebView redirectWebView;
    RedirectLoader dataLoader;

    /**
     * RedirectWebView result. It proceeds only while redirectWebView is set and the status is
     * exactly "success". data is the stripped payload, parsed for "url". If parsing fails or url
     * is empty, the load is still issued with an empty redirectUrl.
     */
    private void loadRedirect(String data, String errString, String resultData) {
        Logger.log("Kira_test: EpisodesFragment: getData: KEY_DOUBLE_REDIRECT 1: url = %s", resultData);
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

                // Assigned before load so ServersRedirectCallback finds dataLoader non-null.
                dataLoader = new RedirectLoader(getContext(), RedirectLoader.requestTag());
                dataLoader.load(redirectUrl, resultData, new ServersRedirectCallback(ServersSheet.this));
            }
        }
    }

    private void showWebRedirect(String data) {
        // Strips the marker, e.g. "myWebDoubleRedirect_{...}" becomes "{...}", which loadRedirect
        // later parses as JSON.
        data = data.replace("myWebDoubleRedirect_", "");
        // The WebView belongs to this sheet's layout, so nothing starts once the view is gone.
        if (getView() == null)
            return;
        final WebView webView = getView().findViewById(R.id.webView);
        String finalData = data;
        redirectWebView = new RedirectWebView(getContext(), (errString, resultData) -> loadRedirect(finalData, errString, resultData), webView, data);
        redirectWebView.start();
    }

    /**
     * "success" is the only accepted status. Any other value shows data itself as the snackbar
     * text. dismissAllowingStateLoss lets this run after the activity's state was saved.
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
     * The redirect marker is checked before any list parsing. On a non-empty list, show is
     * inserted into the database and then merged with the first entry for the player.
     */
    private void handleServerData(String data) {
        if (data.contains("myWebDoubleRedirect_")) {
            showWebRedirect(data);
        } else if (!StringUtils.isEmpty(data) && ShowData.listFromJson(data).size() > 0) {
            ShowDatabase.getInstance(getContext())
                    .showDao()
                    .insert(show);
            final ShowData item = ShowData.merge(ShowData.listFromJson(data).get(0), show);
            Navigator.openPlayer(getContext(), ShowData.toPlayerData(item));
            dismiss();
        } else {
            if (getActivity() == null || getContext() == null)
                return;
            dismiss();
            // An empty or unparsable list ends in the no-servers snackbar.
            SnackbarHelper.showSnackbar(getContext().getResources().getString(R.string.snack_no_servers), getActivity(), Snackbar.LENGTH_LONG);
        }
    }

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
                    behavior.O0(true);
                    behavior.P0(BottomSheetBehavior.STATE_EXPANDED);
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
        if (args != null)
            if (args.getString("KEY_DATA") != null) {
                show = ShowData.fromJson(args.getString("KEY_DATA"));
            }
        TextView titleText = view.findViewById(R.id.sheet_title);
        // Requires KEY_DATA; otherwise show is null here.
        titleText.setText(show.getTitle());

        // load servers
        ServerLoader serverLoader = new ServerLoader(getContext(), ServerLoader.requestTag());
        // Tagged with ServerLoader.requestTag() so onDismiss can cancel it.
        serverLoader.load(show.getLink(), new ServerLoader.Callback() {
            @Override
            public void onDataLoaded(String errString, String response) {
                ServersSheet.this.onDataLoaded(errString, response);
            }
        });

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancels only requests with ServerLoader's tag. Redirect loads use
        // RedirectLoader.requestTag().
        RequestManager
                .getInstance(getContext())
                .cancelAll(ServerLoader.requestTag());
    }
}
