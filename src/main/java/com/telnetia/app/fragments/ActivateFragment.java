/*
 * Activates the app in one of three ways. An activation code goes to ActivationApi. A playlist
 * URL, or Xtream credentials turned into a playlist URL, is downloaded by M3uLoader. The code path
 * gets its answer in a callback. The two playlist paths finish only when an M3uDownloaded event
 * arrives through EventBus, which this fragment receives only between onStart and onStop. The
 * fields xtreamMode, playlistUrl and playlistName carry the chosen mode, URL and name from the
 * button click to that event handler. A shared progress dialog opens before each request and
 * closes on failure or success, and on success the activation state is stored in PrefsStore and
 * the start screen opens.
 */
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.net.URLConnection;
import java.util.Objects;

import app.log.AppLog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import app.dialogs.DialogLauncher;
import app.dialogs.AuthDialogFragment;

import app.m3u.M3uLoader;
import app.util.KeyboardUtils;
import app.util.NavigationHelper;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.SettingStore;
import db.ActivationApi;

public class ActivateFragment extends Fragment {

    /**
     * These input fields are bound only when an activity and context exist at view creation; the
     * activate methods read them without null checks, so they depend on that binding.
     */
    private EditText activationCodeField, urlField, nameField, usernameField, passwordField, serverField;
    /**
     * Set by each activation button just before its request; handleM3uDownloaded reads it to store
     * either "Xtream" or "M3uUrl" as the activation type.
     */
    private boolean xtreamMode = false;
    /**
     * Non-null while a dialog exists; showProgress reuses it instead of stacking a second dialog,
     * and dismissProgress clears it so the next request builds a fresh one.
     */
    private SweetAlertDialog progressDialog;
    /**
     * Written by activateWithUrl and activateWithXtream and read later in handleM3uDownloaded, so
     * a second request started before the first event arrives overwrites the values the first
     * success will save.
     */
    private String playlistUrl, playlistName;
    /**
     * Headers and expansion layouts are used only to steer D-pad focus between the three panels
     * and the activate button.
     */
    private ExpansionHeader textHeader, urlHeader, xtreamHeader;
    private com.github.florent37.expansionpanel.ExpansionLayout textLayout, urlLayout, xtreamLayout;
    private Button activateButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558829, container, false);
        // Click handlers and input fields are wired only while the fragment is attached; the
        // header and layout listeners below are set up either way.
        if (getActivity() != null && getContext() != null) {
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
                    // Each of the three help buttons opens a message dialog whose title and body
                    // come from string resources.
                    DialogLauncher.showMessageDialog(getContext(), getActivity().getSupportFragmentManager(), getResources().getString(2131952254), getResources().getString(2131952253));
                }
            });
            view.findViewById(R.id.connectionChecker).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogLauncher.showMessageDialog(getContext(), getActivity().getSupportFragmentManager(), getResources().getString(2131952257), getResources().getString(2131952256));
                }
            });
            view.findViewById(R.id.devices).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogLauncher.showMessageDialog(getContext(), getActivity().getSupportFragmentManager(), getResources().getString(2131952260), getResources().getString(2131952259));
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
            // The Xtream button is the only one that sets xtreamMode to true; the code and URL
            // buttons reset it to false before their requests.
            view.findViewById(R.id.activateWithXtream).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    xtreamMode = true;
                    activateWithXtream();
                }
            });
            activateButton = view.findViewById(R.id.activate);
            // This button runs no activation itself; it shows AuthDialogFragment, tagged with the
            // host activity's simple class name.
            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        AuthDialogFragment.newInstance(getContext(), true, true).show(getActivity().getSupportFragmentManager(), getActivity().getClass().getSimpleName());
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
        // Expanding a panel moves focus into its first field and shows the keyboard. Collapsing it
        // points the header's down-focus at the next header, so D-pad navigation skips the hidden
        // fields.
        textLayout.addListener(new com.github.florent37.expansionpanel.ExpansionLayout.Listener() {
            @Override
            public void onExpansionChanged(com.github.florent37.expansionpanel.ExpansionLayout expansionLayout, boolean expanded) {
                if (expanded) {
                    activationCodeField.requestFocus();
                    textHeader.setNextFocusDownId(R.id.activationCodeField);
                    KeyboardUtils.showKeyboard(getActivity());
                }else {
                    textHeader.setNextFocusDownId(R.id.urlHeader);
                    KeyboardUtils.hideKeyboard(getActivity());
                }
            }
        });
        urlLayout.addListener(new com.github.florent37.expansionpanel.ExpansionLayout.Listener() {
            @Override
            public void onExpansionChanged(com.github.florent37.expansionpanel.ExpansionLayout expansionLayout, boolean expanded) {
                if (expanded) {
                    urlField.requestFocus();
                    urlHeader.setNextFocusDownId(R.id.urlField);
                    KeyboardUtils.showKeyboard(getActivity());
                }else {
                    urlHeader.setNextFocusDownId(R.id.xtreamHeader);
                    KeyboardUtils.hideKeyboard(getActivity());
                }
            }
        });
        // Up-focus from the URL header is chosen each time it gains focus, because the code panel
        // above may have opened or closed: its activate button when expanded, otherwise the code
        // header.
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
                    KeyboardUtils.showKeyboard(getActivity());
                }else {
                    xtreamHeader.setNextFocusDownId(R.id.activate);
                    KeyboardUtils.hideKeyboard(getActivity());
                }
            }
        });
        // Same rule one panel lower: up from the Xtream header goes to the URL activate button
        // when the URL panel is open, else to the URL header.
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
        // The standalone activate button is the last stop; its up-focus enters the Xtream panel
        // only when that panel is expanded.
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

    /**
     * Checks the field and connectivity, then sends the code to ActivationApi. The callback either
     * stores an FG activation and moves to StartActivity, or shows the server's message.
     */
    private void activateWithCode() {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // An empty field returns silently, with no toast and no dialog. A field holding only
        // spaces passes this check and is sent as an empty string after the stripping below.
        if (activationCodeField.getText().toString().isEmpty()) {
            return;
        }

        if (!NetworkUtils.isOnline(getContext())) {
            if (getActivity() != null && isAdded()) {
                Toast.makeText(getContext(), getResources().getString(2131952278), Toast.LENGTH_LONG).show();
            }
            return;
        }

        showProgress();

        // The raw text is saved under ACTIVATE_FG before whitespace is removed.
        SettingStore.saveSetting(getContext(), "ACTIVATE_FG", activationCodeField.getText().toString());

        // All whitespace is removed, so " AB 12 cd " is sent as "AB12cd".
        String code = activationCodeField.getText().toString().replaceAll("\\s+", "").trim();

        ActivationApi api = new ActivationApi(getContext(), ActivationApi.getTag());
        api.activate(code, new ActivationApi.ActivationCallback() {
            @Override
            public void onResult(String result, String msg, String data) {
                // The fragment may have detached while the request ran; this early return also
                // leaves the progress dialog untouched.
                if (getContext() == null || getActivity() == null) {
                    return;
                }

                // Only the exact string "success" counts. Any other result shows msg. On success,
                // data is parsed into an FGModel and saved with the activated flag and the type
                // "FG".
                if (result.equals("success")) {
                    dismissProgress();
                    PrefsStore.setActivated(getContext());
                    PrefsStore.saveActivatedType(getContext(), "FG");
                    PrefsStore.saveFgSettings(getContext(), new FGModel(data));
                    MyApplication.userAgent = "FG";
                    // StartActivity is launched and the host activity is finished, which removes
                    // it from the back stack.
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

    /**
     * Starts a playlist download for the typed URL; the outcome arrives later as an M3uDownloaded
     * event handled by handleM3uDownloaded.
     */
    private void activateWithUrl() {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        if (urlField.getText().toString().isEmpty()) {
            return;
        }

        if (!NetworkUtils.isOnline(getContext())) {
            if (getActivity() != null && isAdded()) {
                Toast.makeText(getContext(), getResources().getString(2131952278), Toast.LENGTH_LONG).show();
            }
            return;
        }

        showProgress();

        SettingStore.saveSetting(getContext(), "ACTIVATE_M3uUrl", urlField.getText().toString());

        // A URL activation always stores the fixed name "kai".
        playlistName = "kai";

        playlistUrl = urlField.getText().toString();
        if (!playlistUrl.startsWith("http")) {
            playlistUrl = "http://" + playlistUrl;
        }
        M3uLoader playlistApi = new M3uLoader(getContext(), M3uLoader.getTag());
        playlistApi.fetchPlaylist(playlistUrl);
    }

    /**
     * Requires username, password and server. It then builds a URL on the app's own server API
     * that wraps the Xtream server and credentials, and downloads it the same way as a URL
     * activation.
     */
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
        // An empty name falls back to "kai", the same name a URL activation uses.
        if (!nameField.getText().toString().isEmpty()) {
            playlistName = nameField.getText().toString();
        }else {
            playlistName = "kai";
        }

        if (!NetworkUtils.isOnline(getContext())) {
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
        playlistUrl = PrefsStore.getSettings(getContext()).getServerSettingsModel().getServerUrl() + "android/androidApi.php?url=" + server + "/&mode=live&username=" + Uri.encode(usernameField.getText().toString()) + "&password=" + Uri.encode(passwordField.getText().toString());

        SettingStore.saveSetting(getContext(), "ACTIVATE_XTREAM", server + "---" + playlistName);

        M3uLoader playlistApi = new M3uLoader(getContext(), M3uLoader.getTag());
        playlistApi.fetchPlaylist(playlistUrl);
    }

    /**
     * Runs on the UI thread via onMessageEvent. On success it stores the activation type picked by
     * xtreamMode, saves the playlist and opens the start screen. On failure it shows the event's
     * message and closes the dialog.
     */
    private void handleM3uDownloaded(M3uDownloaded m3uDownloaded) {
        if (m3uDownloaded.isSuccess()) {
            dismissProgress();
            PrefsStore.setActivated(getContext());
            if (xtreamMode) {
                PrefsStore.saveActivatedType(getContext(), "Xtream");
                MyApplication.userAgent = "Xtream";
            }else {
                PrefsStore.saveActivatedType(getContext(), "M3uUrl");
                MyApplication.userAgent = "M3uUrl";
            }
            // URL and Xtream activations are both saved through saveXtreamSettings from
            // playlistUrl and playlistName; only the stored type and userAgent tell them apart.
            PrefsStore.saveXtreamSettings(getContext(), new XtreamModel(playlistUrl, playlistName, true, true));
            if (getActivity() != null && isAdded()) {
                Toast.makeText(getContext(), m3uDownloaded.getMessage(), Toast.LENGTH_LONG).show();
            }
            NavigationHelper.openStart(getContext(), getActivity());
        }else {
            if (getActivity() != null && isAdded()) {
                Toast.makeText(getContext(), m3uDownloaded.getMessage(), Toast.LENGTH_LONG).show();
                dismissProgress();
            }
        }
    }

    /**
     * Builds and shows a dialog only when none exists, so a second call while one is open does
     * nothing.
     */
    private void showProgress() {
        if (getActivity() == null) {
            return;
        }
        if (progressDialog == null) {
            try {
                if (getActivity() != null && isAdded()) {
                    progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                    progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorPrimary));
                    progressDialog.getProgressHelper().setRimColor(getResources().getColor(R.color.black));
                    progressDialog.setTitleText(getResources().getString(2131952190));
                    // Being non-cancelable, the back key cannot close it; it stays until
                    // dismissProgress runs.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }catch (Throwable e) {
                AppLog.info("mira_test: ActivateFragment: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Closes the dialog only while the fragment is attached; when detached, the reference is kept.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (getActivity() != null && isAdded()) {
                progressDialog.hide();
                progressDialog.dismiss();
                // Clearing the reference lets the next showProgress build a new dialog.
                progressDialog = null;
            }
        }
    }

    // Returns the file extension of a content or file URI; on failure falls back to a type guessed from the name.
    public static String getMimeType(Context context, String url) {
        String extension = "";
        try {
            Uri uri = Uri.parse(url);
            // A string without a scheme, such as "folder/file.mp4", makes getScheme() return null,
            // and switching on a null String throws NullPointerException, which sends it to the
            // fallback below.
            switch (uri.getScheme()) {
                case ContentResolver.SCHEME_CONTENT:
                    // For content URIs the extension comes from the resolver's MIME type; for
                    // example "video/mp4" maps to "mp4".
                    extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
                    break;
                default:
                    // Other schemes use only the URI path, rebuilt as a file URI, before the
                    // extension is read.
                    extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(Objects.requireNonNull(uri.getPath()))).toString());
                    break;
            }
        }catch (Throwable e) {
            AppLog.info("Mira_test: ActivateFragment: getMimeType: error = %s", e.getMessage());
            try {
                // This fallback yields a MIME type guessed from the name rather than an extension,
                // or null when no guess is made.
                extension = URLConnection.guessContentTypeFromName(url);
            }catch (Throwable e1) {
                AppLog.info("Mira_test: ActivateFragment: guessContentTypeFromName: error = %s", e.getMessage());
                extension = "";
            }
        }
        return extension;
    }

    /**
     * EventBus calls this for each M3uDownloaded posted while the fragment is registered, possibly
     * off the main thread, so the handling is moved to the UI thread. Events are dropped once
     * there is no activity.
     */
    @Subscribe
    public void onMessageEvent(M3uDownloaded m3uDownloaded) {
        if (getActivity() == null || getContext() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> handleM3uDownloaded(m3uDownloaded));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means a download that finishes while the
        // fragment is stopped is never delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Pending activation-code requests under ActivationApi's tag are cancelled before the
        // fragment unregisters from EventBus.
        RequestManager.getInstance(getContext()).cancelRequest(ActivationApi.getTag());
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
