/*
 * Runs a two-step account dialog. The first submit sends only the login to VerifyCodeRequest; once
 * that reports success, the same button sends login, password and name to RegisterRequest. The
 * isCodeVerified flag picks the step, and validateInput reads the same flag to decide which fields
 * must pass. While a request runs, the dialog is hidden behind a LoadingDialog, and a failure
 * brings it back with the server message as a toast. A successful registration and the cancel
 * button both close this dialog and open RegistrationDialogFragment with the same flags.
 */
package app.auth.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.ironsource.sdk.mediation.R;

import dialogs.LoadingDialog;

import requests.RegisterRequest;
import requests.VerifyCodeRequest;

import utils.ValidationUtils;

import app.settings.ActivityHelper;
import app.settings.NetworkUtils;
import app.settings.RequestManager;

public class AccountDialogFragment extends DialogFragment {

    /**
     * Only newInstance, or onCreateDialog after the process died, sets these static fields. They
     * are shared by every instance, so a later newInstance call overwrites them for any dialog
     * still open.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * These flags only travel onward to RegistrationDialogFragment.newInstance when this dialog
     * hands over to it.
     */
    private static boolean fromPlayer, fromChat;
    /**
     * validateInput fills these from the text fields. normalizedLogin is set only when the login
     * passes isValidLogin, so after a failed check it keeps its earlier value.
     */
    private String login, password, name, normalizedLogin;
    /**
     * False until a verification request succeeds, then true for the rest of this instance. From
     * then on every submit goes straight to registration, and validation also checks name and
     * password.
     */
    private Boolean isCodeVerified = false;
    private EditText loginInput, passwordInput, nameInput;
    private TextInputLayout loginLayout, nameLayout, passwordLayout;
    /**
     * Each accepted submit creates a new LoadingDialog. The request callbacks close whichever
     * instance this field holds when they run.
     */
    private LoadingDialog progressDialog;
    private TextView successText;
    /**
     * Elapsed-realtime stamp of the last accepted submit tap, read by the one-second guard in
     * onSubmitClicked.
     */
    private long lastClickTime = 0L;

    /**
     * Second step: sends normalizedLogin, the raw login, password and name. On "success" it clears
     * field errors, closes the progress dialog and this dialog, then shows
     * RegistrationDialogFragment. Otherwise it closes the progress dialog, shows this dialog again
     * so the input can be corrected, and toasts the server message.
     */
    private void submitRegistration() {
        RegisterRequest request = new RegisterRequest(appContext, RegisterRequest.getTag());
        request.send(normalizedLogin, login, password, name, new RegisterRequest.RegisterCallback() {
            @Override
            public void onResult(String status, String message) {
                if (status.equals("success")) {
                    if (getActivity() != null && isAdded()) {
                        Toast.makeText(appContext, getResources().getString(2131952359), 1).show();
                    }
                    loginInput.setError(null);
                    passwordInput.setError(null);
                    nameInput.setError(null);
                    // The progress dialog is closed only while the fragment is still attached and
                    // the dialog is showing.
                    if (getActivity() != null && isAdded() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.hide();
                        progressDialog.dismiss();
                        progressDialog.cancel();
                    }
                    if (getDialog() != null) {
                        getDialog().hide();
                        getDialog().dismiss();
                        getDialog().cancel();
                    }
                    // Hands the flags to the login/register dialog, which can open this dialog
                    // again through its login-only view.
                    RegistrationDialogFragment fragment = RegistrationDialogFragment.newInstance(appContext, fromChat, fromPlayer);
                    fragment.show(getActivity().getSupportFragmentManager(), getClass().getSimpleName());
                } else {
                    if (getActivity() != null && isAdded() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.hide();
                        progressDialog.cancel();
                        progressDialog.dismiss();
                    }
                    // Shows the form again after onSubmitClicked hid it, so the entered values can
                    // be edited and sent again.
                    if (getDialog() != null && (getActivity() != null && isAdded())) {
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
     * Submit handler for both steps. Example of the guard: an accepted tap at 5000 ms makes a tap
     * at 5600 ms (600 < 1000) a no-op, while a tap at 6100 ms goes through. The stamp is taken
     * before the connectivity check, so a tap rejected for being offline still starts the
     * one-second window.
     */
    private void onSubmitClicked(View view) {
        // Ignore repeated taps within one second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
        lastClickTime = SystemClock.elapsedRealtime();

        // Offline: only a toast is shown, and nothing is validated or sent.
        if (!NetworkUtils.isConnected(getActivity())) {
            if (getActivity() != null && isAdded()) {
                Toast.makeText(appContext, getResources().getString(2131952278), 1).show();
            }
            return;
        }

        if (validateInput()) {
            // The form is hidden, not dismissed, so the callbacks can show it again on failure
            // with its input intact.
            if (getDialog() != null) {
                getDialog().hide();
            }
            progressDialog = new LoadingDialog(getActivity(), 5);
            progressDialog.getProgressHelper().setBarColor(R.color.colorPrimary);
            progressDialog.getProgressHelper().setRimColor(sg.bigo.ads.R.color.black);
            progressDialog.setTitleText(getResources().getString(2131952190));
            // Not cancelable, so the user cannot close the progress dialog; only the request
            // callbacks close it.
            progressDialog.setCancelable(false);
            if (progressDialog != null && !progressDialog.isShowing() && getActivity() != null && isAdded()) {
                progressDialog.show();
            }
            // false sends the verification request, true sends the registration.
            if (isCodeVerified) {
                submitRegistration();
            } else {
                requestVerification();
            }
        }
    }

    /**
     * Clears the field errors, closes this dialog and the keyboard, and returns to
     * RegistrationDialogFragment. If the static context is null, the activity's application
     * context is passed instead.
     */
    private void onCancelClicked(View view) {
        if (getActivity() != null) {
            loginInput.setError(null);
            passwordInput.setError(null);
            nameInput.setError(null);
            if (getDialog() != null) {
                getDialog().hide();
                getDialog().dismiss();
                getDialog().cancel();
            }
            ActivityHelper.hideKeyboard(getActivity());
            RegistrationDialogFragment fragment = RegistrationDialogFragment.newInstance(appContext != null ? appContext : getActivity().getApplicationContext(), fromChat, fromPlayer);
            fragment.show(getActivity().getSupportFragmentManager(), getClass().getSimpleName());
        }
    }

    /**
     * Arguments go into static fields. The flags are also kept in the fragment's arguments bundle,
     * so a fragment recreated after the process died can set the fields again.
     */
    public static AccountDialogFragment newInstance(Context context, boolean fromChat, boolean fromPlayer) {
        appContext = context;
        AccountDialogFragment.fromChat = fromChat;
        AccountDialogFragment.fromPlayer = fromPlayer;
        AccountDialogFragment fragment = new AccountDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("fromChat", fromChat);
        args.putBoolean("fromPlayer", fromPlayer);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * First step: sends only normalizedLogin and login. On "success" it sets isCodeVerified, shows
     * the success text, hides the login field and reveals name and password for the second submit.
     * The dialog is shown again in both cases, and on failure the server message is toasted.
     */
    private void requestVerification() {
        VerifyCodeRequest request = new VerifyCodeRequest(appContext, VerifyCodeRequest.getTag());
        request.send(normalizedLogin, login, new VerifyCodeRequest.VerifyCallback() {
            @Override
            public void onResult(String status, String message) {
                if (status.equals("success")) {
                    if (getActivity() != null && isAdded() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.hide();
                        progressDialog.dismiss();
                        progressDialog.cancel();
                    }
                    if (getDialog() != null && (getActivity() != null && isAdded())) {
                        getDialog().show();
                    }
                    isCodeVerified = true;
                    // Switching these views, all looked up in onCreateDialog, turns the same
                    // dialog into the registration form.
                    successText.setVisibility(View.VISIBLE);
                    loginLayout.setVisibility(View.GONE);
                    nameLayout.setVisibility(View.VISIBLE);
                    passwordLayout.setVisibility(View.VISIBLE);
                } else {
                    if (getActivity() != null && isAdded() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.hide();
                        progressDialog.dismiss();
                        progressDialog.cancel();
                    }
                    if (getDialog() != null && (getActivity() != null && isAdded())) {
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
     * Reads all three fields on every call, but checks name and password only after verification.
     * A failing field gets its error set and a passing one has its error cleared. Names must be 3
     * to 32 characters and passwords 3 to 64, so "Al" (2) fails and "Alice" (5) passes.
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

        if (isCodeVerified) {
            if (!name.isEmpty() && name.length() >= 3 && name.length() <= 32) {
                nameInput.setError(null);
            } else {
                nameInput.setError(getString(2131952690));
                isValid = false;
            }
            // This branch returns false directly, but the login and name errors are already set by
            // then, so all failures show at once.
            if (password.isEmpty() || password.length() < 3 || password.length() > 64) {
                passwordInput.setError(getString(2131952691));
                return false;
            } else {
                passwordInput.setError(null);
            }
        }

        return isValid;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // The arguments bundle is read only while the static context is unset. Once newInstance
        // has run in this process, the static values are used, even by an instance created
        // earlier.
        if (appContext == null) {
            appContext = requireContext().getApplicationContext();
            fromChat = requireArguments().getBoolean("fromChat");
            fromPlayer = requireArguments().getBoolean("fromPlayer");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(2131558813, null);
        Button submitButton = dialogView.findViewById(2131362415);
        Button cancelButton = dialogView.findViewById(2131362440);
        loginInput = dialogView.findViewById(2131362811);
        passwordInput = dialogView.findViewById(2131362814);
        nameInput = dialogView.findViewById(2131362813);
        loginLayout = dialogView.findViewById(2131362806);
        nameLayout = dialogView.findViewById(2131362810);
        passwordLayout = dialogView.findViewById(2131362809);
        successText = dialogView.findViewById(2131362804);

        // These are plain buttons in the custom view, not AlertDialog buttons, so a tap does not
        // close the dialog by itself.
        submitButton.setOnClickListener(v -> AccountDialogFragment.this.onSubmitClicked(v));
        cancelButton.setOnClickListener(v -> AccountDialogFragment.this.onCancelClicked(v));

        // Non-cancelable at both the builder and the fragment level, so back and outside taps do
        // not close it.
        builder.setCancelable(false);
        setCancelable(false);
        builder.setView(dialogView);
        loginInput.requestFocus();
        ActivityHelper.showKeyboard(getActivity());
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Pending verify and register requests queued under these tags are cancelled when the
        // fragment's view is destroyed.
        RequestManager.getInstance(appContext).cancelAll(VerifyCodeRequest.getTag());
        RequestManager.getInstance(appContext).cancelAll(RegisterRequest.getTag());
        super.onDestroyView();
    }

    /**
     * onPause, onResume and onStop only call through to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
