/*
 * Runs a two-step password reset in a dialog that can't be cancelled by back press or outside
 * touch. The first submit sends the entered email to request a reset token. Once that succeeds,
 * the email field is hidden and the token and new-password fields appear, so the next submit
 * confirms the reset. onSubmitClicked throttles clicks, checks connectivity, runs validateInputs,
 * hides the dialog behind a progress spinner and picks the step from tokenStepShown. Each callback
 * closes the spinner and either shows the dialog again with an error toast or moves the flow on. A
 * successful confirm and the cancel button both open AuthDialogFragment with the same two flags.
 */
package app.dialogs;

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

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.telnetia.app.R;

import app.network.PasswordResetConfirmRequest;
import app.network.PasswordResetRequest;

import app.chat.prefs.ChatUtils;

import app.util.KeyboardUtils;
import app.util.NetworkUtils;
import app.util.RequestManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class RestorePasswordDialogFragment extends DialogFragment {
    /**
     * These statics are set by newInstance (or by onCreateDialog after the process died) and read
     * by the request callbacks. A later newInstance call replaces them for every live instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * In the shown code these flags are only passed on to AuthDialogFragment.newInstance when this
     * dialog hands back.
     */
    private static boolean flagOne;
    private static boolean flagTwo;
    private TextView infoText;
    private String email;
    /**
     * Set by validateInputs through ChatUtils.toChatId, and only when the email is valid. It is
     * sent along with the raw email in both requests.
     */
    private String normalizedEmail;
    private String token;
    /**
     * The token and password are refreshed from their inputs on every validateInputs call, so a
     * request always carries the text from the last validated submit.
     */
    private String password;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText tokenInput;
    private TextInputLayout emailLayout;
    private TextInputLayout tokenLayout;
    private TextInputLayout passwordLayout;
    /**
     * A new spinner is built on each submit that passes validation. The request callbacks and
     * onStop close it.
     */
    private SweetAlertDialog progressDialog;

    /**
     * Stays false until the token request succeeds; nothing in this class sets it back. It decides
     * both which fields validateInputs checks and which request a submit sends.
     */
    private Boolean tokenStepShown = false;

    // Preventing multiple clicks, using threshold of 1 second
    private long mLastClickTime = 0;

    /**
     * The values go into static fields. The flags are also kept in the arguments, so a fragment
     * the system recreates after the process died can set the fields again.
     */
    public static RestorePasswordDialogFragment newInstance(Context context, boolean fone, boolean ftwo) {
        appContext = context;
        flagOne = fone;
        flagTwo = ftwo;

        RestorePasswordDialogFragment fragment = new RestorePasswordDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("flagOne", fone);
        args.putBoolean("flagTwo", ftwo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * First step: asks the server to send a reset token for the validated email. On success the
     * same dialog turns into the token-and-password form.
     */
    private void requestResetToken() {
        PasswordResetRequest prRequest = new PasswordResetRequest(appContext, PasswordResetRequest.getDefaultTag());
        prRequest.requestPasswordReset(normalizedEmail, email, new PasswordResetRequest.PasswordResetRequestCallback() {
            @Override
            public void onResult(String status, String errorMessage) {
                // Only the exact status "success" moves the flow on; any other status goes to the
                // error branch and shows errorMessage.
                if(status.equals("success")) {
                    if((getActivity() != null) && (isAdded())) {
                        if((progressDialog != null) && (progressDialog.isShowing())) {
                            progressDialog.hide();
                            progressDialog.dismiss();
                            progressDialog.cancel();
                        }
                    }

                    // The dialog was only hidden by onSubmitClicked, so showing it again brings
                    // back the same views with their typed text.
                    if((getDialog() != null) && ((getActivity() != null) && (isAdded()))) {
                        getDialog().show();
                    }

                    // From here on, validateInputs also checks token and password, and the next
                    // submit calls resetPassword instead of this method.
                    tokenStepShown = true;

                    infoText.setVisibility(View.VISIBLE);
                    // The email field is hidden, not cleared, so the next validateInputs reads the
                    // same email and the confirm request reuses it.
                    emailLayout.setVisibility(View.GONE);
                    tokenLayout.setVisibility(View.VISIBLE);
                    passwordLayout.setVisibility(View.VISIBLE);
                } else {
                    if((getActivity() != null) && (isAdded())) {
                        if((progressDialog != null) && (progressDialog.isShowing())) {
                            progressDialog.hide();
                            progressDialog.dismiss();
                            progressDialog.cancel();
                        }
                    }

                    if((getDialog() != null) && ((getActivity() != null) && (isAdded()))) {
                        getDialog().show();
                    }

                    if((getActivity() != null) && (isAdded())) {
                        Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Second step: sends the email pair, the token and the new password captured by the last
     * validateInputs. Success closes this dialog and opens the auth dialog.
     */
    private void resetPassword() {
        PasswordResetConfirmRequest prcRequest = new PasswordResetConfirmRequest(appContext, PasswordResetConfirmRequest.getDefaultTag());
        prcRequest.confirmPasswordReset(normalizedEmail, email, token, password, new PasswordResetConfirmRequest.PasswordResetConfirmCallback() {
            @Override
            public void onResult(String status, String errorMessage) {
                if(status.equals("success")) {
                    if((getActivity() != null) && (isAdded())) {
                        Toast.makeText(appContext, getResources().getString(R.string.message_update_password_success), Toast.LENGTH_LONG).show();
                    }

                    emailInput.setError(null);
                    tokenInput.setError(null);
                    passwordInput.setError(null);
                    if((getActivity() != null) && (isAdded())) {
                        if((progressDialog != null) && (progressDialog.isShowing())) {
                            progressDialog.hide();
                            progressDialog.dismiss();
                            progressDialog.cancel();
                        }
                    }

                    // This dialog is closed before the auth dialog is shown, so the two are not on
                    // screen together.
                    if(getDialog() != null) {
                        getDialog().hide();
                        getDialog().dismiss();
                        getDialog().cancel();
                    }

                    // The tag is this class's simple name, given to the new auth dialog fragment.
                    AuthDialogFragment.newInstance(appContext, flagOne, flagTwo)
                            .show(getActivity().getSupportFragmentManager(), getClass().getSimpleName());
                } else {
                    if((getActivity() != null) && (isAdded())) {
                        if((progressDialog != null) && (progressDialog.isShowing())) {
                            progressDialog.hide();
                            progressDialog.cancel();
                            progressDialog.dismiss();
                        }
                    }

                    if((getDialog() != null) && ((getActivity() != null) && (isAdded()))) {
                        getDialog().show();
                    }

                    if((getActivity() != null) && (isAdded())) {
                        Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Reads all three inputs into fields and sets or clears each checked field's error. The email
     * is always checked; token and password are checked only once the token step is shown. It
     * returns false if any check fails, and every check still runs, so all errors show at once.
     */
    public boolean validateInputs() {
        boolean allValid = true;

        this.email = emailInput.getText().toString();
        this.token = tokenInput.getText().toString();
        this.password = passwordInput.getText().toString();

        // Validate Email
        if (!ChatUtils.isValidEmail(this.email)) {
            emailInput.setError(getString(R.string.valid_email));
            allValid = false;
        } else {
            // An invalid email leaves normalizedEmail at its earlier value, but allValid is then
            // false, so onSubmitClicked sends no request with it.
            normalizedEmail = ChatUtils.toChatId(this.email);
            emailInput.setError(null);
        }

        // Validate token & password only if they are shown already...
        if (tokenStepShown) {
            // Validate password
            if (this.password.isEmpty() || this.password.length() < 3 || this.password.length() > 32) {
                passwordInput.setError(getString(R.string.valid_password));
                allValid = false;
            } else {
                passwordInput.setError(null);
            }

            // Validate reset token
            if (this.token.isEmpty() || this.token.length() < 3 || this.token.length() > 64) {
                tokenInput.setError(getString(R.string.valid_username));
                allValid = false;
            } else {
                tokenInput.setError(null);
            }
        }

        return allValid;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // A null appContext means newInstance didn't run in this process, so the context comes
        // from the application and the flags from the saved arguments.
        if (appContext == null) {
            appContext = requireContext().getApplicationContext();
            flagOne = requireArguments().getBoolean("flagOne");
            flagTwo = requireArguments().getBoolean("flagTwo");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View m_view = inflater.inflate(R.layout.dialog_restore_password, null);

        Button btnOk = (Button) m_view.findViewById(R.id.btn_action);
        Button btnCancel = (Button) m_view.findViewById(R.id.cancel_button);
        emailInput = (EditText) m_view.findViewById(R.id.input_email);
        tokenInput = (EditText) m_view.findViewById(R.id.input_token);
        passwordInput = (EditText) m_view.findViewById(R.id.input_password);
        emailLayout = (TextInputLayout) m_view.findViewById(R.id.inputLayoutEmail);
        tokenLayout = (TextInputLayout) m_view.findViewById(R.id.inputLayoutToken);
        passwordLayout = (TextInputLayout) m_view.findViewById(R.id.inputLayoutPassword);
        infoText = (TextView) m_view.findViewById(R.id.info_textView);

        btnOk.setOnClickListener(v -> onSubmitClicked(v));
        btnCancel.setOnClickListener(v -> onCancelClicked(v));

        // Both the builder and the fragment are made non-cancelable. The dialog then closes only
        // through the cancel button or a successful confirm.
        builder.setCancelable(false);
        this.setCancelable(false);
        builder.setView(m_view);

        // The email field gets focus first, so the keyboard helper called next has a focused
        // field.
        emailInput.requestFocus();
        KeyboardUtils.showKeyboardIfFocused(getActivity());

        return builder.create();
    }

    private void onSubmitClicked(final View v) {
        // Preventing multiple clicks, using threshold of 1 second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // When offline, inputs are not validated and only a toast is shown.
        if (NetworkUtils.isOnline(getActivity())) {
            if (validateInputs()) {
                if (getDialog() != null) {
                    // The dialog is hidden rather than dismissed, so the callbacks can show it
                    // again with its inputs intact if the request fails.
                    getDialog().hide();
                }

                // Show Progress Prompt
                progressDialog = new SweetAlertDialog(getActivity(), 5);
                progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorPrimary));
                progressDialog.getProgressHelper().setRimColor(getResources().getColor(R.color.black));
                progressDialog.setTitleText(getResources().getString(R.string.message_Verifying));
                progressDialog.setCancelable(false);

                if((progressDialog != null) && (!progressDialog.isShowing())) {
                    if((getActivity() != null) && (isAdded())) {
                        progressDialog.show();
                    }
                }

                // tokenStepShown picks the step: request a token first, then confirm the reset.
                if(tokenStepShown) {
                    resetPassword();
                } else {
                    requestResetToken();
                }
            }
        } else {
            if ((getActivity() != null) && (isAdded())) {
                Toast.makeText(appContext, getResources().getString(R.string.message_no_internet), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Clears errors, closes this dialog and the keyboard, then reopens the auth dialog, but only
     * when a context is set.
     */
    private void onCancelClicked(final View v) {
        // The context comes from newInstance, or from onCreateDialog in a recreated fragment.
        if(appContext != null) {
            emailInput.setError(null);
            tokenInput.setError(null);
            passwordInput.setError(null);

            if(getDialog() != null) {
                getDialog().hide();
                getDialog().dismiss();
                getDialog().cancel();
            }

            // Hides the keyboard
            KeyboardUtils.hideKeyboard(getActivity());

            AuthDialogFragment.newInstance(appContext, flagOne, flagTwo)
                    .show(getActivity().getSupportFragmentManager(), getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // Cancels any pending request of either step, by tag, when the fragment stops. Its
        // progress ends with it, so the form shows again when the fragment starts.
        RequestManager.getInstance(appContext).cancelRequest(PasswordResetRequest.getDefaultTag());
        RequestManager.getInstance(appContext).cancelRequest(PasswordResetConfirmRequest.getDefaultTag());
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }

        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
