package com.telnetia.app.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.florent37.expansionpanel.ExpansionHeader;
import com.github.florent37.expansionpanel.ExpansionLayout;
import com.telnetia.app.M3uPlayer.model.XtreamModel;
import com.telnetia.app.M3uPlayer.model.event.M3uDownloaded;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.StartActivity;
import com.telnetia.app.models.data.FGModel;

import gh.c_2;
import gh.m_2;

import java.io.File;
import java.net.URLConnection;
import java.util.Objects;

import lh.a_2;

import q1.d_2;

import app.dialogs.DialogLauncher;
import app.auth.ui.RegistrationDialogFragment;

import app.settings.AnalyticsLogger;
import app.settings.Navigator;
import app.settings.ActivityHelper;
import app.settings.RequestManager;
import app.settings.NetworkUtils;
import app.settings.PrefsHelper;
import db.ActivationApi;
import playlist.PlaylistApi;

public class ActivateFragment extends Fragment {

    private EditText activationCodeField, urlField, nameField, usernameField, passwordField, serverField;
    private boolean xtreamMode = false;
    private d_2 progressDialog;
    private String playlistUrl, playlistName;
    private ExpansionHeader textHeader, urlHeader, xtreamHeader;
    private com.github.florent37.expansionpanel.ExpansionLayout textLayout, urlLayout, xtreamLayout;
    private Button activateButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558829, container, false);
        if (getActivity() != null && getContext() != null) {
            PrefsHelper.prepareActivation(getContext());
            activationCodeField = view.findViewById(R.id.activationCodeField);
            view.findViewById(R.id.activateWithCode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    xtreamMode = false;
                    activateWithCode();
                }
            });
            view.findViewById(R.id.introduceCode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogLauncher.showMessage(getContext(), getActivity().getSupportFragmentManager(), getResources().getString(2131952254), getResources().getString(2131952253));
                }
            });
            view.findViewById(R.id.connectionChecker).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogLauncher.showMessage(getContext(), getActivity().getSupportFragmentManager(), getResources().getString(2131952257), getResources().getString(2131952256));
                }
            });
            view.findViewById(R.id.devices).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogLauncher.showMessage(getContext(), getActivity().getSupportFragmentManager(), getResources().getString(2131952260), getResources().getString(2131952259));
                }
            });
            urlField = view.findViewById(R.id.urlField);
            view.findViewById(R.id.activateWithUrl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    xtreamMode = false;
                    activateWithUrl();
                }
            });
            usernameField = view.findViewById(R.id.usernameField);
            passwordField = view.findViewById(R.id.passwordField);
            serverField = view.findViewById(R.id.serverField);
            nameField = view.findViewById(R.id.nameField);
            view.findViewById(R.id.activateWithXtream).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    xtreamMode = true;
                    activateWithXtream();
                }
            });
            activateButton = view.findViewById(R.id.activate);
            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        RegistrationDialogFragment.newInstance(getContext(), true, true).show(getActivity().getSupportFragmentManager(), getActivity().getClass().getSimpleName());
                    }
                }
            });
        }

        textHeader = view.findViewById(R.id.textHeader);
        urlHeader = view.findViewById(R.id.urlHeader);
        xtreamHeader = view.findViewById(R.id.xtreamHeader);

        textLayout = view.findViewById(R.id.textLayout);
        urlLayout = view.findViewById(R.id.urlLayout);
        xtreamLayout = view.findViewById(R.id.xtreamLayout);
        textLayout.addListener(new com.github.florent37.expansionpanel.ExpansionLayout.Listener() {
            @Override
            public void onExpansionChanged(com.github.florent37.expansionpanel.ExpansionLayout expansionLayout, boolean expanded) {
                if (expanded) {
                    activationCodeField.requestFocus();
                    textHeader.setNextFocusDownId(R.id.activationCodeField);
                    ActivityHelper.showKeyboard(getActivity());
                }else {
                    textHeader.setNextFocusDownId(R.id.urlHeader);
                    ActivityHelper.hideKeyboard(getActivity());
                }
            }
        });
        urlLayout.addListener(new com.github.florent37.expansionpanel.ExpansionLayout.Listener() {
            @Override
            public void onExpansionChanged(com.github.florent37.expansionpanel.ExpansionLayout expansionLayout, boolean expanded) {
                if (expanded) {
                    urlField.requestFocus();
                    urlHeader.setNextFocusDownId(R.id.urlField);
                    ActivityHelper.showKeyboard(getActivity());
                }else {
                    urlHeader.setNextFocusDownId(R.id.xtreamHeader);
                    ActivityHelper.hideKeyboard(getActivity());
                }
            }
        });
        urlHeader.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (textLayout.isExpanded()) {
                        urlHeader.setNextFocusUpId(R.id.activateWithCode);
                    }else {
                        urlHeader.setNextFocusUpId(R.id.textHeader);
                    }
                }
            }
        });
        xtreamLayout.addListener(new com.github.florent37.expansionpanel.ExpansionLayout.Listener() {
            @Override
            public void onExpansionChanged(com.github.florent37.expansionpanel.ExpansionLayout expansionLayout, boolean expanded) {
                if (expanded) {
                    usernameField.requestFocus();
                    xtreamHeader.setNextFocusDownId(R.id.usernameField);
                    ActivityHelper.showKeyboard(getActivity());
                }else {
                    xtreamHeader.setNextFocusDownId(R.id.activate);
                    ActivityHelper.hideKeyboard(getActivity());
                }
            }
        });
        xtreamHeader.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (urlLayout.isExpanded()) {
                        xtreamHeader.setNextFocusUpId(R.id.activateWithUrl);
                    }else {
                        xtreamHeader.setNextFocusUpId(R.id.urlHeader);
                    }
                }
            }
        });
        activateButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (xtreamLayout.isExpanded()) {
                        activateButton.setNextFocusUpId(R.id.activateWithXtream);
                    }else {
                        activateButton.setNextFocusUpId(R.id.xtreamHeader);
                    }
                }
            }
        });

        return view;
    }

    private void activateWithCode() {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        if (activationCodeField.getText().toString().isEmpty()) {
            return;
        }

        if (!NetworkUtils.isConnected(getContext())) {
            if (getActivity() != null && isAdded()) {
                Toast.makeText(getContext(), getResources().getString(2131952278), Toast.LENGTH_LONG).show();
            }
            return;
        }

        showProgress();

        AnalyticsLogger.logEvent(getContext(), "ACTIVATE_FG", activationCodeField.getText().toString());

        String code = activationCodeField.getText().toString().replaceAll("\\s+", "").trim();

        ActivationApi api = new ActivationApi(getContext(), ActivationApi.getTag());
        api.activate(code, new ActivationApi.ActivationCallback() {
            @Override
            public void onResult(String result, String msg, String data) {
                if (getContext() == null || getActivity() == null) {
                    return;
                }

                if (result.equals("success")) {
                    dismissProgress();
                    PrefsHelper.clearActivation(getContext());
                    PrefsHelper.setActivationType(getContext(), "FG");
                    PrefsHelper.saveFGModel(getContext(), new FGModel(data));
                    MyApplication.activationType = "FG";
                    Intent intent = new Intent(getContext(), StartActivity.class);
                    startActivity(intent);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }else {
                    if (getActivity() != null && isAdded()) {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                        dismissProgress();
                    }
                }
            }
        });
    }

    private void activateWithUrl() {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        if (urlField.getText().toString().isEmpty()) {
            return;
        }

        if (!NetworkUtils.isConnected(getContext())) {
            if (getActivity() != null && isAdded()) {
                Toast.makeText(getContext(), getResources().getString(2131952278), Toast.LENGTH_LONG).show();
            }
            return;
        }

        showProgress();

        AnalyticsLogger.logEvent(getContext(), "ACTIVATE_M3uUrl", urlField.getText().toString());

        playlistName = "kai";

        playlistUrl = urlField.getText().toString();
        if (!playlistUrl.startsWith("http")) {
            playlistUrl = "http://" + playlistUrl;
        }
        PlaylistApi playlistApi = new PlaylistApi(getContext(), PlaylistApi.getTag());
        playlistApi.download(playlistUrl);
    }

    private void activateWithXtream() {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        if (usernameField.getText().toString().isEmpty()) {
            return;
        }
        if (passwordField.getText().toString().isEmpty()) {
            return;
        }
        if (serverField.getText().toString().isEmpty()) {
            return;
        }
        if (!nameField.getText().toString().isEmpty()) {
            playlistName = nameField.getText().toString();
        }else {
            playlistName = "kai";
        }

        if (!NetworkUtils.isConnected(getContext())) {
            if (getActivity() != null && isAdded()) {
                Toast.makeText(getContext(), getResources().getString(2131952278), Toast.LENGTH_LONG).show();
            }
            return;
        }

        showProgress();

        String server = serverField.getText().toString();
        if (!server.startsWith("http")) {
            server = "http://" + server;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length()-1);
        }
        playlistUrl = "http://api.example/android/androidApi.php?url=" + server + "/&mode=live&username=" + usernameField.getText().toString() + "&password=" + passwordField.getText().toString();

        AnalyticsLogger.logEvent(getContext(), "ACTIVATE_XTREAM", server + "---" + playlistName);

        PlaylistApi playlistApi = new PlaylistApi(getContext(), PlaylistApi.getTag());
        playlistApi.download(playlistUrl);
    }

    private void handleM3uDownloaded(M3uDownloaded m3uDownloaded) {
        if (m3uDownloaded.isSuccess()) {
            dismissProgress();
            PrefsHelper.clearActivation(getContext());
            if (xtreamMode) {
                PrefsHelper.setActivationType(getContext(), "Xtream");
                MyApplication.activationType = "Xtream";
            }else {
                PrefsHelper.setActivationType(getContext(), "M3uUrl");
                MyApplication.activationType = "M3uUrl";
            }
            PrefsHelper.saveXtreamModel(getContext(), new XtreamModel(playlistUrl, playlistName, true, true));
            if (getActivity() != null && isAdded()) {
                Toast.makeText(getContext(), m3uDownloaded.getMessage(), Toast.LENGTH_LONG).show();
            }
            Navigator.openStart(getContext(), getActivity());
        }else {
            if (getActivity() != null && isAdded()) {
                Toast.makeText(getContext(), m3uDownloaded.getMessage(), Toast.LENGTH_LONG).show();
                dismissProgress();
            }
        }
    }

    private void showProgress() {
        if (getActivity() == null) {
            return;
        }
        if (progressDialog == null) {
            try {
                if (getActivity() != null && isAdded()) {
                    progressDialog = new d_2(getActivity(), 5);
                    progressDialog.i().a(com.ironsource.sdk.mediation.R.color.colorPrimary);
                    progressDialog.i().c(sg.bigo.ads.R.color.black);
                    progressDialog.s(getResources().getString(2131952190));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }catch (Throwable e) {
                a_2.a("mira_test: ActivateFragment: error = %s", e.getMessage());
            }
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (getActivity() != null && isAdded()) {
                progressDialog.hide();
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    // Returns the file extension of a content or file URI; on failure falls back to a type guessed from the name.
    public static String getMimeType(Context context, String url) {
        String extension = "";
        try {
            Uri uri = Uri.parse(url);
            switch (uri.getScheme()) {
                case ContentResolver.SCHEME_CONTENT:
                    extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
                    break;
                default:
                    extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(Objects.requireNonNull(uri.getPath()))).toString());
                    break;
            }
        }catch (Throwable e) {
            a_2.a("Mira_test: ActivateFragment: getMimeType: error = %s", e.getMessage());
            try {
                extension = URLConnection.guessContentTypeFromName(url);
            }catch (Throwable e1) {
                a_2.a("Mira_test: ActivateFragment: guessContentTypeFromName: error = %s", e.getMessage());
                extension = "";
            }
        }
        return extension;
    }

    @m_2
    public void onMessageEvent(M3uDownloaded m3uDownloaded) {
        if (getActivity() == null || getContext() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> handleM3uDownloaded(m3uDownloaded));
    }

    @Override
    public void onStart() {
        super.onStart();
        c_2.c().p(this);
    }

    @Override
    public void onStop() {
        RequestManager.getInstance(getContext()).cancelAll(ActivationApi.getTag());
        c_2.c().r(this);
        super.onStop();
    }

}
