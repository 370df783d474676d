/*
 * Shows a modal dialog that signs a user in or registers a new account by email and password, with
 * two tab buttons switching the form between the modes. The action button validates the fields,
 * hides the form behind a progress dialog and sends a login or register request carrying the push
 * token fetched when the dialog was built. On success the returned user is stored, settings and
 * favourites are set up, a success dialog shows for 2.5 seconds and home opens; on failure the
 * form reappears with the server message. The context and the cancelable and restore-mode flags
 * sit in static fields shared by every instance and are passed on to the password-reset dialog and
 * home navigation.
 */
package app.dialogs;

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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.chat.model.MyInfoModel;
import com.telnetia.app.chat.services.ConnectXmpp;
import com.telnetia.app.fragments.PlayerFragment;
import com.telnetia.app.models.data.FGModel;

import app.chat.prefs.ChatUtils;
import app.chat.prefs.PrefManager;

import app.log.AppLog;

import app.network.LoginRequest;
import app.network.RegisterRequest;

import app.network2.SettingsRequest;

import cn.pedant.SweetAlert.SweetAlertDialog;

import app.util.DeviceInfo;
import app.util.FavouriteHelper;
import app.util.KeyboardUtils;
import app.util.NavigationHelper;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.RequestManager;

public class AuthDialogFragment extends DialogFragment {

    private Button signInButton;
    private Button signUpButton;
    private Button actionButton;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText nameInput;
    private TextInputLayout nameLayout;
    private TextInputLayout genderLayout;
    private LinearLayout genderContainer;
    private TextView resetPasswordView;
    private RadioGroup genderGroup;
    /**
     * True while the form is in sign-in mode. The two tab handlers flip it, and onActionClick and
     * validateInput read it to choose the request and the fields to check.
     */
    private Boolean isSignIn = true;
    /**
     * Elapsed-realtime time of the last accepted action tap, used to drop taps that come less than
     * 1000 ms later.
     */
    private long lastClickTime = 0L;
    /**
     * Push token from the asynchronous fetch. It stays null until onFcmTokenComplete succeeds, and
     * a failed request fetches it again while it is blank.
     */
    private String fcmToken;
    /**
     * Progress dialog for the running request. Each accepted tap replaces it, and the result
     * handlers close whichever one it holds.
     */
    private SweetAlertDialog p;

    /**
     * Filled by validateInput from the fields. normalizedEmail is the ChatUtils.toChatId form of
     * email; login sends only that, and register sends it next to the raw email.
     */
    private String email;
    private String password;
    /**
     * Set to "m" or "f" only in sign-up mode, once a radio button is checked.
     */
    private String gender;
    private String username;
    private String normalizedEmail;
    /**
     * User parsed from a successful response, read by onAuthSuccess and by the chat login or
     * register call.
     */
    private MyInfoModel myInfo;

    /**
     * Static, so it holds whatever the latest newInstance call passed, or the application context
     * when onCreateDialog finds it null.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static boolean cancelable = false;
    /**
     * In restore mode the tab row is hidden, so the form stays in its default sign-in mode and the
     * header shows the restore message.
     */
    private static boolean restoreMode = false;

    /**
     * The flags go into static fields, so a fragment the system recreates picks up whatever the
     * statics hold at that moment. They are also kept in the arguments, from which a fragment
     * recreated after the process died sets the fields again.
     */
    public static AuthDialogFragment newInstance(Context context, boolean cancelable_, boolean restoreMode_) {
        appContext = context;
        cancelable = cancelable_;
        restoreMode = restoreMode_;
        AuthDialogFragment fragment = new AuthDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("cancelable", cancelable_);
        args.putBoolean("restoreMode", restoreMode_);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When appContext is null, as after the process was recreated, the context comes from the
     * application and both flags from the arguments; otherwise the statics from newInstance are
     * kept. The returned dialog is an AlertDialog wrapping dialog_authentication, not the
     * superclass result.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        if (appContext == null) {
            appContext = requireContext().getApplicationContext();
            cancelable = requireArguments().getBoolean("cancelable");
            restoreMode = requireArguments().getBoolean("restoreMode");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_authentication, null);

        signInButton = view.findViewById(R.id.signin_button);
        signUpButton = view.findViewById(R.id.signup_button);
        actionButton = view.findViewById(R.id.btn_action);

        emailInput = view.findViewById(R.id.input_email);
        passwordInput = view.findViewById(R.id.input_password);
        nameInput = view.findViewById(R.id.input_name);

        nameLayout = view.findViewById(R.id.inputLayoutName);
        genderLayout = view.findViewById(R.id.inputLayoutGender);

        genderContainer = view.findViewById(R.id.gender_layout);

        resetPasswordView = view.findViewById(R.id.reset_password_textview);

        genderGroup = view.findViewById(R.id.genderGroup);

        // Hiding the header here also hides the restore message set below when the dialog is both
        // non-cancelable and in restore mode.
        if (!cancelable) {
            TextView headerTextView = view.findViewById(R.id.header_textview);
            headerTextView.setVisibility(View.GONE);
        }

        if (restoreMode) {
            LinearLayout actionLayout = view.findViewById(R.id.action_linearLayout);
            actionLayout.setVisibility(View.GONE);

            TextView headerTextView = view.findViewById(R.id.header_textview);
            headerTextView.setText(getText(R.string.message_login_restore_fg_code));
        } else {
            LinearLayout actionLayout = view.findViewById(R.id.action_linearLayout);
            actionLayout.setVisibility(View.VISIBLE);
        }

        // The fetch starts now so the token can arrive while the user types. A request sent before
        // it arrives carries a null token.
        fetchFcmToken();
        signInButton.setOnClickListener(this::showSignInMode);
        signUpButton.setOnClickListener(this::showSignUpMode);
        actionButton.setOnClickListener(this::onActionClick);
        // Clears field errors, closes this dialog and opens RestorePasswordDialogFragment with the
        // same context and flags.
        resetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appContext != null) {
                    emailInput.setError(null);
                    nameInput.setError(null);
                    passwordInput.setError(null);
                    genderLayout.setError(null);

                    if (getDialog() != null) {
                        getDialog().hide();
                        getDialog().dismiss();
                        getDialog().cancel();
                    }

                    KeyboardUtils.showKeyboard(getActivity());
                    RestorePasswordDialogFragment resetPasswordDialog = RestorePasswordDialogFragment.newInstance(appContext, cancelable, restoreMode);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    resetPasswordDialog.show(fm, getClass().getSimpleName());
                }
            }
        });

        // The flag is set on both the builder and the fragment, because DialogFragment applies its
        // own cancelable setting to the dialog it shows.
        builder.setCancelable(cancelable);
        setCancelable(cancelable);
        builder.setView(view);

        emailInput.requestFocus();
        KeyboardUtils.forceShowKeyboard(getActivity());

        return builder.create();
    }

    /**
     * A tap within 1000 ms of the last accepted one is ignored, so taps at 5000 and 5600 ms run
     * only the first. With valid input and a connection, a non-cancelable progress dialog covers
     * the hidden form and the mode chooses signIn or signUp. When offline, only a toast appears.
     */
    private void onActionClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        // The time is stored before validation, so a tap that fails validation also starts the
        // 1000 ms window.
        lastClickTime = SystemClock.elapsedRealtime();

        if (validateInput()) {

            if (NetworkUtils.isOnline(getActivity())) {

                // The form is hidden rather than dismissed, so the failure branches can show the
                // same dialog again with its fields intact.
                if (this.getDialog() != null) this.getDialog().hide();

                p = new SweetAlertDialog(
                        getActivity(),
                        5
                );
                p.getProgressHelper().setBarColor(getResources().getColor(R.color.colorPrimary));
                p.getProgressHelper().setRimColor(getResources().getColor(R.color.black));
                p.setTitleText(getResources().getString(R.string.message_Verifying));
                p.setCancelable(false);

                // The progress dialog is shown only while the fragment is attached, and an
                // exception from show is logged, not thrown. The request below is sent either way.
                if (p != null) {
                    boolean isShowing = p.isShowing();
                    if (!isShowing) {
                        try {
                            if (getActivity() != null && isAdded()) {
                                p.show();
                            }
                        } catch (Throwable throwable) {
                            AppLog.info("lana_test: AuthenticationDialog: error = %s", throwable.getMessage());
                        }
                    }
                }

                if (isSignIn) {
                    signIn();
                } else {
                    signUp();
                }
            } else {
                if (getActivity() != null && isAdded()) {
                    Toast.makeText(appContext, getResources().getString(R.string.message_no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Clears all field errors, marks the sign-in tab as selected (accent background, 16 sp white
     * text) and the other tab as unselected (12 sp), and hides the name and gender inputs while
     * showing the reset link.
     */
    private void showSignInMode(View v) {
        emailInput.setError(null);
        nameInput.setError(null);
        passwordInput.setError(null);
        genderLayout.setError(null);

        isSignIn = true;

        signInButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_main_accent_no_shape, null));
        signInButton.setTextColor(getResources().getColor(R.color.Primary_text_white));
        signInButton.setTextSize(16);

        signUpButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_main_white_no_shape, null));
        signUpButton.setTextColor(getResources().getColor(R.color.Secondary_text_dark));
        signUpButton.setTextSize(12);

        actionButton.setText(getResources().getString(R.string.button_login));
        nameLayout.setVisibility(View.GONE);
        genderContainer.setVisibility(View.GONE);
        resetPasswordView.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of showSignInMode. It selects the sign-up tab, labels the action button for
     * registering, shows the name and gender inputs and hides the reset link.
     */
    private void showSignUpMode(View v) {
        emailInput.setError(null);
        nameInput.setError(null);
        passwordInput.setError(null);
        genderLayout.setError(null);

        isSignIn = false;

        signUpButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_main_accent_no_shape, null));
        signUpButton.setTextColor(getResources().getColor(R.color.Primary_text_white));
        signUpButton.setTextSize(16);

        signInButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_main_white_no_shape, null));
        signInButton.setTextColor(getResources().getColor(R.color.Secondary_text_dark));
        signInButton.setTextSize(12);

        actionButton.setText(getResources().getString(R.string.button_register));
        nameLayout.setVisibility(View.VISIBLE);
        genderContainer.setVisibility(View.VISIBLE);
        resetPasswordView.setVisibility(View.GONE);
    }

    // Get firebase token
    private void fetchFcmToken() {
        // With no executor given, the listener runs on the main thread.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(this::onFcmTokenComplete);
    }

    // Keep the FCM token for the login and register requests
    private void onFcmTokenComplete(Task<String> task) {
        // A failed fetch leaves fcmToken as it was. A later failed sign-in or sign-up fetches
        // again if it is still blank.
        if (!task.isSuccessful()) {
            AppLog.error(task.getException(), "xmpp: getInstanceId failed");
            return;
        }

        fcmToken = task.getResult();
        AppLog.info("xmpp: getInstanceId: token received");
    }

    /**
     * Sends the chat-id email, the password, the device id, the push token, the device model and
     * the app version. Only the status "success" counts as success. It first leaves any room open
     * in PlayerFragment and then stores the new user. Any other status closes the progress dialog,
     * shows the form again and toasts the server message.
     */
    private void signIn() {

        LoginRequest loginRequest = new LoginRequest(appContext, LoginRequest.getDefaultTag());
        loginRequest.login(
                normalizedEmail,
                password,
                PrefManager.getDeviceId(appContext),
                fcmToken,
                DeviceInfo.getDeviceModel(appContext),
                DeviceInfo.getAppVersion(appContext),
                new app.network.LoginRequest.LoginCallback() {
                    @Override
                    public void onResult(String status, String message, String user, String fgSettings) {
                        if (status.equals("success")) {
                            if (PlayerFragment.getInstance() != null) {
                                PlayerFragment.getInstance().leaveRoom();
                            }

                            // The user info is stored before onAuthSuccess, which logs
                            // myInfo.getId(). The chat login comes last.
                            myInfo = MyInfoModel.fromJson(user);
                            PrefManager.setUserInfo(getActivity(), myInfo);
                            onAuthSuccess(fgSettings);
                            // Chat login uses the id and password from the server's user record,
                            // not the values typed into the form.
                            ConnectXmpp.login(appContext, myInfo.getId(), myInfo.getPassword(), cancelable);
                        } else {
                            if (ChatUtils.isBlank(fcmToken)) {
                                fetchFcmToken();
                            }

                            // Each UI step checks attachment on its own, because the response can
                            // arrive after the fragment has been removed.
                            if (getActivity() != null && isAdded()) {
                                if (p != null && p.isShowing()) {
                                    p.hide();
                                    p.cancel();
                                    p.dismiss();
                                }
                            }

                            if (getActivity() != null && isAdded()) {
                                if (getDialog() != null) {
                                    getDialog().show();
                                }
                            }

                            if (getActivity() != null && isAdded()) {
                                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Sends both email forms along with the name, password and gender from validateInput and the
     * same device fields as signIn. Results are handled as in signIn, except that a success
     * registers the chat account under the stored user's name instead of logging in.
     */
    private void signUp() {
        RegisterRequest registerRequest = new RegisterRequest(appContext, RegisterRequest.getDefaultTag());
        registerRequest.register(
                normalizedEmail,
                email,
                username,
                password,
                gender,
                PrefManager.getDeviceId(appContext),
                fcmToken,
                DeviceInfo.getDeviceModel(appContext),
                DeviceInfo.getAppVersion(appContext),
                new RegisterRequest.RegisterCallback() {
                    @Override
                    public void onResult(String status, String message, String user, String fgSettings) {
                        if (status.equals("success")) {
                            if (PlayerFragment.getInstance() != null) {
                                PlayerFragment.getInstance().leaveRoom();
                            }

                            myInfo = MyInfoModel.fromJson(user);
                            PrefManager.setUserInfo(getActivity(), myInfo);
                            onAuthSuccess(fgSettings);
                            ConnectXmpp.register(appContext, myInfo.getId(), myInfo.getName(), myInfo.getPassword());
                        } else {
                            if (ChatUtils.isBlank(fcmToken)) {
                                fetchFcmToken();
                            }

                            if (getActivity() != null && isAdded()) {
                                if (p != null && p.isShowing()) {
                                    p.hide();
                                    p.cancel();
                                    p.dismiss();
                                }
                            }

                            if (getActivity() != null && isAdded()) {
                                if (getDialog() != null) {
                                    getDialog().show();
                                }
                            }

                            if (getActivity() != null && isAdded()) {
                                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Starts a settings fetch, sets up favourites and records activation as type "FG", with an
     * FGModel built from the response's settings string. It then sets the user agent, marks the
     * user logged in and clears the got-friends flag before replacing the progress dialog with the
     * success dialog.
     */
    private void onAuthSuccess(String fgSettings) {

        SettingsRequest settingsRequest = new SettingsRequest(appContext, SettingsRequest.getClassName());
        settingsRequest.fetchSettings();

        FavouriteHelper.setupFavouriteAfterLogin(appContext);

        PrefsStore.setActivated(appContext);
        PrefsStore.saveActivatedType(getContext(), "FG");
        PrefsStore.saveFgSettings(getContext(), new FGModel(fgSettings));

        MyApplication.userAgent = "FG";

        PrefManager.setLoggedIn(getActivity(), true);

        PrefManager.setGotFriends(getActivity(), false);

        AppLog.info("xmpp: AuthenticationDialog: myInfoModel: %s", myInfo.getId());

        KeyboardUtils.showKeyboard(getActivity());

        if (getActivity() != null && isAdded()) {
            if (p != null && p.isShowing()) {
                p.hide();
                p.cancel();
                p.dismiss();
            }
        }

        // The success dialog has no confirm button and can't be cancelled. After 2500 ms it
        // closes, and home opens with the same cancelable and restore flags.
        if (getActivity() != null && isAdded()) {
            Handler h = new Handler(Looper.getMainLooper());
            SweetAlertDialog successDialog = new SweetAlertDialog(getActivity(), 2);
            successDialog.setTitleText(getString(R.string.success_dialog_title))
                    .setContentText(getString(R.string.sign_up_dialog_message))
                    .hideConfirmButton().show();

            successDialog.setCancelable(false);
            successDialog.setCanceledOnTouchOutside(false);

            h.postDelayed(() -> {
                if (getActivity() != null && isAdded()) {
                    if (successDialog != null && successDialog.isShowing()) {
                        successDialog.dismissWithAnimation();
                    }
                }

                NavigationHelper.openHome(getActivity(), cancelable, restoreMode);
            }, 2500);
        }
    }

    /**
     * Reads all three fields and sets or clears each field's error, so every problem shows at
     * once. The email must pass ChatUtils.isValidEmail, which also sets normalizedEmail, and the
     * password must be 3 to 32 characters. For example, a valid email with a 2-character password
     * returns false and marks only the password field.
     */
    public boolean validateInput() {
        this.email = emailInput.getText().toString();
        this.username = nameInput.getText().toString();
        this.password = passwordInput.getText().toString();

        boolean isValid;

        if (ChatUtils.isValidEmail(email)) {
            normalizedEmail = ChatUtils.toChatId(email);
            emailInput.setError(null);
            isValid = true;
        } else {
            emailInput.setError(getString(R.string.valid_email));
            isValid = false;
        }

        if (password.isEmpty() || password.length() < 3 || password.length() > 32) {
            passwordInput.setError(getString(R.string.valid_password));
            isValid = false;
        } else {
            passwordInput.setError(null);
        }

        // If sign up
        if (!isSignIn) {
            // In sign-up mode the name must be 3 to 64 characters and a gender must be chosen.
            if (username.isEmpty() || username.length() < 3 || username.length() > 64) {
                nameInput.setError(getString(R.string.valid_username));
                isValid = false;
            } else {
                nameInput.setError(null);
            }

            // RadioGroup returns -1 when no button is checked. This check runs last, so the other
            // fields already show their errors.
            if (genderGroup.getCheckedRadioButtonId() == -1) {
                genderLayout.setError(getString(R.string.valid_gender));

                // Force return false up here
                return false;
            } else {
                genderLayout.setError(null);

                // Any checked button other than radioM is stored as "f".
                this.gender = genderGroup.getCheckedRadioButtonId() == R.id.radioM ? "m" : "f";
            }
        }

        return isValid;
    }

    /**
     * Pending login and register requests are cancelled by their default tags when the dialog's
     * view is destroyed.
     */
    @Override
    public void onDestroyView() {
        RequestManager.getInstance(appContext).cancelRequest(LoginRequest.getDefaultTag());
        RequestManager.getInstance(appContext).cancelRequest(RegisterRequest.getDefaultTag());
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
