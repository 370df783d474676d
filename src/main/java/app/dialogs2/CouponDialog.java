/*
 * Takes a coupon code and submits it through CouponRequest.validateCoupon, showing a
 * non-cancelable progress dialog while the request runs. When the status is "success", it starts
 * SettingsRequest.fetchSettings, toasts the returned message, removes the progress dialog and
 * closes the sheet. Any other status toasts the message and keeps the sheet open for another try.
 * On dismissal, RequestManager cancels requests tagged with CouponRequest's class name, and the
 * keyboard is shown again.
 */
package app.dialogs2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.R;

import app.log.AppLog;

import app.network2.CouponRequest;
import app.network2.SettingsRequest;

import app.util.KeyboardUtils;
import app.util.NetworkUtils;
import app.util.RequestManager;

public class CouponDialog extends BottomSheetDialogFragment {

    /**
     * Shared between the click handler and the async callback; it is null when no progress dialog
     * is held, and it is reset to null after dismissal so the next attempt builds a fresh one.
     */
    private SweetAlertDialog progressDialog;

    /**
     * Once shown, the sheet skips the collapsed state and opens fully expanded.
     */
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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = ((LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_coupon, container, false);

        // Both views are captured as final so the click listener reads the field's current text at
        // click time.
        final EditText couponField = (EditText) root.findViewById(R.id.edittext_coupon);
        final ImageButton buttonActivateCoupon = (ImageButton) root.findViewById(R.id.button_activate_coupon);
        buttonActivateCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null && getActivity() != null) {
                    // Only truly empty input is ignored; whitespace such as "  " has length 2, is
                    // not empty, and is sent.
                    if (couponField.getText().toString().isEmpty()) {
                        return;
                    }

                    // The offline check runs before any progress dialog exists, so an offline tap
                    // shows only a toast and leaves no spinner.
                    if (!NetworkUtils.isOnline(getContext())) {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.message_no_internet), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // A new progress dialog is built only when none is held, so repeated taps do
                    // not stack dialogs; the request below is still sent on every tap.
                    if (progressDialog == null) {
                        // Any failure while building or showing the progress dialog is logged and
                        // swallowed, so the request still goes out.
                        try {
                            progressDialog = new SweetAlertDialog(getActivity(), 5);
                            progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorPrimary));
                            progressDialog.getProgressHelper().setRimColor(getResources().getColor(R.color.black));
                            progressDialog.setTitleText(getContext().getResources().getString(R.string.message_Verifying));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        } catch (Throwable ex) {
                            AppLog.info("tobi_test: ActivateFragment: error = %s", ex.getMessage());
                        }
                    }

                    // The request is tagged with CouponRequest.getClassName(), the same tag
                    // onDismiss passes to cancelRequest.
                    new CouponRequest(getContext(), CouponRequest.getClassName()).validateCoupon(
                            couponField.getText().toString(),
                            new CouponRequest.CouponCallback() {
                                @Override
                                public void onResult(final String status, final String msg, final String coupon) {
                                    // The callback can arrive after the fragment is detached, so
                                    // nothing runs unless the context and activity are still
                                    // present.
                                    if (getContext() != null && getActivity() != null) {
                                        // Matches the exact string "success"; any other value,
                                        // including one that differs only in case, takes the
                                        // failure branch.
                                        if (status.equals("success")) {
                                            // Settings are refetched after a valid coupon; the
                                            // sheet does not wait for that fetch before closing.
                                            new SettingsRequest(getContext(), SettingsRequest.getClassName()).fetchSettings();
                                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

                                            if (getActivity() != null && isAdded()) {
                                                // Hides and dismisses the progress dialog, then
                                                // clears the field so a later attempt creates a new
                                                // one.
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.hide();
                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                }
                                            }

                                            // Closing the sheet runs onDismiss, which cancels the
                                            // tagged request and shows the keyboard again.
                                            dismiss();
                                        } else {
                                            // On failure the sheet stays open, so the user can
                                            // edit the code and resubmit.
                                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

                                            if (getActivity() != null && isAdded()) {
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.hide();
                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                    );
                }
            }
        });

        // Focusing the field and then forcing the keyboard opens typing on the coupon field as
        // soon as the view is created.
        couponField.requestFocus();
        KeyboardUtils.forceShowKeyboard(getActivity());

        return root;
    }

    /**
     * Cancels by the CouponRequest tag, so a validation still pending when the sheet closes is
     * dropped, and then the keyboard is shown.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        RequestManager.getInstance(getContext()).cancelRequest(CouponRequest.getClassName());
        KeyboardUtils.showKeyboard(getActivity());
    }

}
