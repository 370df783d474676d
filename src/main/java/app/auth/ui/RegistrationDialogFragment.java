/*
 * Runs the combined login and sign-up dialog. Two tab buttons flip isLogin, which changes the
 * submit label, shows or hides the password and gender fields, and decides both what validateInput
 * checks and whether submit sends LoginRequest or SignUpRequest. A push token is requested from
 * Firebase Messaging each time the dialog is built, and either request includes it. On success the
 * user info is stored, local data is reset, a welcome dialog shows for 2.5 seconds before
 * Navigator takes over, and the chat connection is logged in or registered. A login-only link
 * hands over to AccountDialogFragment.
 */
package app.auth.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ironsource.sdk.mediation.R;
import com.telnetia.app.MyApplication;
import com.telnetia.app.chat.model.MyInfoModel;
import com.telnetia.app.chat.services.ConnectXmpp;
import com.telnetia.app.fragments.PlayerFragment;
import com.telnetia.app.models.data.FGModel;

import db.ChatDatabaseSync;

import logging.Logger;

import dialogs.LoadingDialog;

import utils.NetworkChecker;
import utils.ValidationUtils;

import app.settings.AppInfoUtils;
import app.settings.ActivityHelper;
import app.settings.CacheCleaner;
import app.settings.Navigator;
import app.settings.NetworkUtils;
import app.settings.PrefsHelper;
import app.settings.RequestManager;

import requests.LoginRequest;
import requests.SignUpRequest;

public class RegistrationDialogFragment extends DialogFragment {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * validateInput fills most of these. gender is set only in register mode, and fcmToken stays
     * null until a token fetch succeeds, so a request sent before then passes null as the token.
     */
    private String login, password, name, gender, normalizedLogin, fcmToken;
    /**
     * Starts true to match the login tab; only the two tab handlers change it.
     */
    private Boolean isLogin = true;
    private EditText loginInput, passwordInput, nameInput;
    private TextInputLayout passwordLayout, genderLayout;
    private LinearLayout genderContainer;
    private TextView loginOnlyView;
    private Button loginTab, registerTab, submitButton;
    private RadioGroup genderGroup;
    private LoadingDialog progressDialog;
    /**
     * Only newInstance sets these flags. This class keeps no arguments bundle, so the flags exist
     * only in these static fields.
     */
    private static boolean fromPlayer, fromChat;
    /**
     * Parsed from the server's user data on success and passed to ConnectXmpp for the chat login
     * or registration.
     */
    private MyInfoModel myInfo;
    /**
     * Elapsed-realtime stamp of the last accepted submit tap.
     */
    private long lastClickTime = 0L;

    /**
     * The fetch is asynchronous. Its result arrives later in onTokenResult, the only place
     * fcmToken is written.
     */
    private void fetchFcmToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onTokenResult(task));
    }

    /**
     * A failed fetch is only logged and leaves fcmToken unchanged; a successful one overwrites it.
     */
    private void onTokenResult(Task<String> task) {
        if (!task.isSuccessful()) {
            Logger.error(task.getException(), "xmpp: getInstanceId failed");
        } else {
            String token = task.getResult();
            fcmToken = token;
            Logger.debug("xmpp: getInstanceId: token received");
        }
    }

    /**
     * Switches to login mode. It clears every field error and styles the login tab as selected
     * (one drawable and color, 16 sp) and the register tab as not selected (the other pair, 12
     * sp). It then hides password and gender and shows the login-only link.
     */
    private void onLoginTabSelected(View view) {
        loginInput.setError(null);
        passwordInput.setError(null);
        nameInput.setError(null);
        genderLayout.setError(null);
        isLogin = true;

        loginTab.setBackground(ResourcesCompat.getDrawable(getResources(), 2131231258, null));
        loginTab.setTextColor(getResources().getColor(2131099650));
        loginTab.setTextSize(16.0f);

        registerTab.setBackground(ResourcesCompat.getDrawable(getResources(), 2131231262, null));
        registerTab.setTextColor(getResources().getColor(2131099651));
        registerTab.setTextSize(12.0f);

        submitButton.setText(getResources().getString(2131951900));
        passwordLayout.setVisibility(View.GONE);
        genderContainer.setVisibility(View.GONE);
        loginOnlyView.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of onLoginTabSelected. Register mode reveals password and gender and hides the
     * login-only link, and validateInput then requires both.
     */
    private void onRegisterTabSelected(View view) {
        loginInput.setError(null);
        passwordInput.setError(null);
        nameInput.setError(null);
        genderLayout.setError(null);
        isLogin = false;

        registerTab.setBackground(ResourcesCompat.getDrawable(getResources(), 2131231258, null));
        registerTab.setTextColor(getResources().getColor(2131099650));
        registerTab.setTextSize(16.0f);

        loginTab.setBackground(ResourcesCompat.getDrawable(getResources(), 2131231262, null));
        loginTab.setTextColor(getResources().getColor(2131099651));
        loginTab.setTextSize(12.0f);

        submitButton.setText(getResources().getString(2131951905));
        passwordLayout.setVisibility(View.VISIBLE);
        genderContainer.setVisibility(View.VISIBLE);
        loginOnlyView.setVisibility(View.GONE);
    }

    /**
     * Validation runs before the connectivity check here, so offline users still see field errors.
     * The one-second tap guard works the same way as in AccountDialogFragment.
     */
    private void onSubmitClicked(View view) {
        // Ignore repeated taps within one second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
        lastClickTime = SystemClock.elapsedRealtime();

        if (validateInput()) {
            if (NetworkUtils.isConnected(getActivity())) {
                // Hidden rather than dismissed, so a failed request can show the same form again.
                if (getDialog() != null) {
                    getDialog().hide();
                }
                progressDialog = new LoadingDialog(getActivity(), 5);
                progressDialog.getProgressHelper().setBarColor(R.color.colorPrimary);
                progressDialog.getProgressHelper().setRimColor(sg.bigo.ads.R.color.black);
                progressDialog.setTitleText(getResources().getString(2131952190));
                progressDialog.setCancelable(false);
                // Any Throwable from show is logged and swallowed, so the request below is still
                // sent even if no progress dialog appears.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    try {
                        if (getActivity() != null && isAdded()) {
                            progressDialog.show();
                        }
                    } catch (Throwable e) {
                        Logger.debug("dev_test: AuthenticationDialog: error = %s", e.getMessage());
                    }
                }
                // LoginRequest sends login and name; SignUpRequest also sends password and gender.
                if (isLogin) {
                    requestLogin();
                } else {
                    requestRegister();
                }
            } else {
                if (getActivity() != null && isAdded()) {
                    Toast.makeText(appContext, getResources().getString(2131952278), 1).show();
                }
            }
        }
    }

    /**
     * Runs 2500 ms after the welcome dialog appears. The dialog is animated away only while the
     * fragment is attached, but navigation with the static flags runs in every case.
     */
    private void dismissWelcomeDialog(LoadingDialog dialog) {
        if (getActivity() != null && isAdded() && dialog != null && dialog.isShowing()) {
            dialog.dismissWithAnimation();
        }
        Navigator.navigateAfterLogin(getActivity(), fromChat, fromPlayer);
    }

    /**
     * Sends normalizedLogin and name but no password, plus network info, the push token, the
     * device id and the app version. On success it notifies a live PlayerFragment, parses and
     * stores the user info, resets local state in onAuthSuccess, then logs in to chat with the
     * returned id and password. On failure it fetches the token again if none is held, closes the
     * progress dialog, shows this dialog again and toasts the message.
     */
    private void requestLogin() {
        LoginRequest request = new LoginRequest(appContext, LoginRequest.getTag());
        request.send(normalizedLogin, name, NetworkChecker.getNetworkInfo(appContext), fcmToken,
                AppInfoUtils.getDeviceId(appContext), AppInfoUtils.getAppVersion(appContext),
                new LoginRequest.LoginCallback() {
                    @Override
                    public void onResult(String status, String message, String userData, String fgData) {
                        if (status.equals("success")) {
                            if (PlayerFragment.getInstance() != null) {
                                PlayerFragment.getInstance().onLoggedIn();
                            }
                            myInfo = MyInfoModel.fromJson(userData);
                            NetworkChecker.saveMyInfo(getActivity(), myInfo);
                            onAuthSuccess(fgData);
                            // Runs after onAuthSuccess, so the chat login starts once the new
                            // account data has been saved.
                            ConnectXmpp.login(appContext, myInfo.getId(), myInfo.getPassword(), fromChat);
                        } else {
                            // Retry fetching the push token if it is still missing
                            if (ValidationUtils.isEmpty(fcmToken)) {
                                fetchFcmToken();
                            }
                            if (getActivity() != null && isAdded() && progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.hide();
                                progressDialog.cancel();
                                progressDialog.dismiss();
                            }
                            if (getActivity() != null && isAdded() && getDialog() != null) {
                                getDialog().show();
                            }
                            if (getActivity() != null && isAdded()) {
                                Toast.makeText(appContext, message, 1).show();
                            }
                        }
                    }
                });
    }

    /**
     * Each call overwrites the static context and flags for every instance that is still open.
     */
    public static RegistrationDialogFragment newInstance(Context context, boolean fromChat, boolean fromPlayer) {
        appContext = context;
        RegistrationDialogFragment.fromChat = fromChat;
        RegistrationDialogFragment.fromPlayer = fromPlayer;
        return new RegistrationDialogFragment();
    }

    /**
     * Shared success path for login and sign-up. It starts ChatDatabaseSync, clears the cache and
     * stored user data, writes account type "FG" to preferences and to MyApplication.accountType,
     * and saves an FGModel built from fgData. It then marks the user logged in and out of guest
     * mode and closes the progress dialog. If the fragment is still attached, a non-cancelable
     * welcome dialog is shown and set to close after 2500 ms.
     */
    private void onAuthSuccess(String fgData) {
        ChatDatabaseSync dbSync = new ChatDatabaseSync(appContext, ChatDatabaseSync.getTag());
        dbSync.send();
        CacheCleaner.clear(appContext);
        PrefsHelper.clearUserData(appContext);
        PrefsHelper.setAccountType(getContext(), "FG");
        PrefsHelper.saveFgModel(getContext(), new FGModel(fgData));
        MyApplication.accountType = "FG";
        NetworkChecker.setLoggedIn(getActivity(), true);
        NetworkChecker.setGuestMode(getActivity(), false);
        Logger.debug("xmpp: AuthenticationDialog: myInfoModel saved");
        ActivityHelper.hideKeyboard(getActivity());
        if (getActivity() != null && isAdded() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
            progressDialog.cancel();
            progressDialog.dismiss();
        }
        if (getActivity() != null && isAdded()) {
            // The Handler is bound to the main looper, so the delayed dismiss and navigation run
            // on the UI thread.
            Handler handler = new Handler(Looper.getMainLooper());
            LoadingDialog welcomeDialog = new LoadingDialog(getActivity(), 2);
            welcomeDialog.setTitleText(getString(2131952546)).setContentText(getString(2131952539)).hideConfirmButton().show();
            welcomeDialog.setCancelable(false);
            welcomeDialog.setCanceledOnTouchOutside(false);
            handler.postDelayed(() -> dismissWelcomeDialog(welcomeDialog), 2500L);
        }
    }

    /**
     * Same flow as requestLogin, but it also sends login, password, name and gender. On success it
     * registers the chat account with id, name and password instead of logging in.
     */
    private void requestRegister() {
        SignUpRequest request = new SignUpRequest(appContext, SignUpRequest.getTag());
        request.send(normalizedLogin, login, password, name, gender, NetworkChecker.getNetworkInfo(appContext),
                fcmToken, AppInfoUtils.getDeviceId(appContext), AppInfoUtils.getAppVersion(appContext),
                new SignUpRequest.SignUpCallback() {
                    @Override
                    public void onResult(String status, String message, String userData, String fgData) {
                        if (status.equals("success")) {
                            if (PlayerFragment.getInstance() != null) {
                                PlayerFragment.getInstance().onLoggedIn();
                            }
                            myInfo = MyInfoModel.fromJson(userData);
                            NetworkChecker.saveMyInfo(getActivity(), myInfo);
                            onAuthSuccess(fgData);
                            ConnectXmpp.register(appContext, myInfo.getId(), myInfo.getName(), myInfo.getPassword());
                        } else {
                            if (ValidationUtils.isEmpty(fcmToken)) {
                                fetchFcmToken();
                            }
                            if (getActivity() != null && isAdded() && progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.hide();
                                progressDialog.cancel();
                                progressDialog.dismiss();
                            }
                            if (getActivity() != null && isAdded() && getDialog() != null) {
                                getDialog().show();
                            }
                            if (getActivity() != null && isAdded()) {
                                Toast.makeText(appContext, message, 1).show();
                            }
                        }
                    }
                });
    }

    /**
     * Reads every field on each call and sets or clears each field's error. Login and name are
     * always checked: a name must be 3 to 32 characters, so "Al" fails and "Alice" passes.
     * Password (3 to 64 characters) and gender are checked only in register mode.
     */
    public boolean validateInput() {
        boolean isValid = true;
        login = loginInput.getText().toString();
        password = passwordInput.getText().toString();
        name = nameInput.getText().toString();

        if (!ValidationUtils.isValidLogin(login)) {
            loginInput.setError(getString(2131952688));
            isValid = false;
        } else {
            normalizedLogin = ValidationUtils.normalizeLogin(login);
            loginInput.setError(null);
        }

        if (name.isEmpty() || name.length() < 3 || name.length() > 32) {
            nameInput.setError(getString(2131952690));
            isValid = false;
        } else {
            nameInput.setError(null);
        }

        if (!isLogin) {
            if (password.isEmpty() || password.length() < 3 || password.length() > 64) {
                passwordInput.setError(getString(2131952691));
                isValid = false;
            } else {
                passwordInput.setError(null);
            }
            // -1 is RadioGroup's value when no button is checked. This branch returns false at
            // once, after the other errors are already set.
            if (genderGroup.getCheckedRadioButtonId() == -1) {
                genderLayout.setError(getString(2131952689));
                return false;
            } else {
                genderLayout.setError(null);
                // One specific radio button id maps to "m"; any other checked button gives "f".
                gender = genderGroup.getCheckedRadioButtonId() == 2131363558 ? "m" : "f";
            }
        }

        return isValid;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(2131558800, null);

        loginTab = dialogView.findViewById(2131363662);
        registerTab = dialogView.findViewById(2131363663);
        submitButton = dialogView.findViewById(2131362415);
        loginInput = dialogView.findViewById(2131362811);
        nameInput = dialogView.findViewById(2131362813);
        passwordInput = dialogView.findViewById(2131362812);
        passwordLayout = dialogView.findViewById(2131362808);
        genderLayout = dialogView.findViewById(2131362807);
        genderContainer = dialogView.findViewById(2131362738);
        loginOnlyView = dialogView.findViewById(2131363578);
        genderGroup = dialogView.findViewById(2131362737);

        // Two views depend on the flags. One is hidden unless the dialog was opened from chat;
        // when it was opened from the player, the other is hidden and the first gets different
        // text.
        if (!fromChat) {
            dialogView.findViewById(2131362753).setVisibility(View.GONE);
        }
        if (fromPlayer) {
            dialogView.findViewById(2131361877).setVisibility(View.GONE);
            ((TextView) dialogView.findViewById(2131362753)).setText(getText(2131952269));
        } else {
            dialogView.findViewById(2131361877).setVisibility(View.VISIBLE);
        }

        fetchFcmToken();
        loginTab.setOnClickListener(v -> onLoginTabSelected(v));
        registerTab.setOnClickListener(v -> onRegisterTabSelected(v));
        submitButton.setOnClickListener(v -> onSubmitClicked(v));
        // Closes this dialog and opens AccountDialogFragment with the same context and flags. It
        // does nothing while the static context is null.
        loginOnlyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appContext != null) {
                    loginInput.setError(null);
                    passwordInput.setError(null);
                    nameInput.setError(null);
                    genderLayout.setError(null);
                    if (getDialog() != null) {
                        getDialog().hide();
                        getDialog().dismiss();
                        getDialog().cancel();
                    }
                    ActivityHelper.hideKeyboard(getActivity());
                    AccountDialogFragment fragment = AccountDialogFragment.newInstance(appContext, fromChat, fromPlayer);
                    fragment.show(getActivity().getSupportFragmentManager(), getClass().getSimpleName());
                }
            }
        });

        // Back and outside taps close the dialog only when it was opened from chat.
        builder.setCancelable(fromChat);
        setCancelable(fromChat);
        builder.setView(dialogView);
        loginInput.requestFocus();
        ActivityHelper.showKeyboard(getActivity());
        return builder.create();
    }

    /**
     * These lifecycle overrides only call through to the superclass; onStop also cancels requests.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Pending login and sign-up requests queued under these tags are cancelled whenever the
        // fragment stops, including when the app only goes to the background.
        RequestManager.getInstance(appContext).cancelAll(LoginRequest.getTag());
        RequestManager.getInstance(appContext).cancelAll(SignUpRequest.getTag());
        super.onStop();
    }
}
