/*
 * Shows a full-height bottom sheet where the user types a value that is sent with the stored user
 * id as an account deletion request through AccountApiClient. A press passes checks for
 * attachment, empty text and connectivity, then shows a blocking progress dialog, reads the user
 * from PrefManager and starts the request. The callback shows the server message and removes the
 * progress dialog. Only on a success status does it close the sheet and log out. Closing the sheet
 * cancels pending requests by their tag and asks for the keyboard again.
 */
package app.dialogs2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.R;
import com.telnetia.app.chat.model.MyInfoModel;

import java.util.Objects;

import app.chat.prefs.ChatUtils;
import app.chat.prefs.PrefManager;
import app.log.AppLog;
import app.network2.AccountApiClient;
import app.util.AppHelper;
import app.util.KeyboardUtils;
import app.util.NetworkUtils;
import app.util.RequestManager;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * @package app.dialogs2
 * bottom sheet dialog that sends the account deletion request
 */
public class DeleteAccountDialog extends BottomSheetDialogFragment {

    /**
     * Progress dialog for the running request, where null means none exists. It is built on a
     * press and set back to null whenever it is dismissed, so the next press builds a new one. A
     * press while one still exists skips building it but still sends a request.
     */
    private SweetAlertDialog    progressDialog = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Once shown, the sheet is expanded to full height if its container view is found, and
        // hiding it skips the collapsed height.
        final BottomSheetDialog dialog             = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {

            @Override
            public void onShow(DialogInterface dialogInterface)
            {

                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);

                if (bottomSheet != null) {

                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                                                 behavior.setSkipCollapsed(true); // for full screen
                                                 behavior.setState(BottomSheetBehavior.STATE_EXPANDED);// for full screen
                }
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /**
         * inflate layout
         */
        View             view                   = ((LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_delete_account, container, false);

        /**
         * init views
         */
        final EditText edittext            = view.findViewById(R.id.edittext);
        final Button btn_action            = view.findViewById(R.id.btn_action);

        /**
         * set listeners
         */
        btn_action.setOnClickListener(new View.OnClickListener() {

            // The early returns before the progress dialog is built leave nothing to clean up.
            // After it is built, the missing-user return and both callback branches are the places
            // that dismiss it.
            @Override
            public void onClick(View v) {

                /**
                 * quit when detached
                 */
                if(Objects.isNull(getContext()) || Objects.isNull(getActivity())) {

                    return;
                }

                /**
                 * quit if edittext is empty
                 */
                if (edittext.getText().toString().isEmpty()) {

                    return;
                }

                /**
                 * quit when offline
                 */
                if (!NetworkUtils.isOnline(getContext())) {

                    // Offline is reported with a long toast, and no progress dialog or request is
                    // started.
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.message_no_internet), Toast.LENGTH_LONG).show();

                    return;
                }

                /**
                 * instantiate and show progressdialog
                 */
                if (progressDialog == null) {
                    // Any Throwable while building or showing the progress dialog is only logged,
                    // and the request still goes ahead without a visible spinner.
                    try {

                        progressDialog = new SweetAlertDialog(getActivity(), 5);
                        progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorPrimary));
                        progressDialog.getProgressHelper().setRimColor(getResources().getColor(R.color.black));
                        progressDialog.setTitleText(getContext().getResources().getString(R.string.message_Verifying));
                        // Not cancelable, so the user cannot close it with back. Only the paths
                        // that dismiss it and reset the field remove it.
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    } catch (Throwable t) {

                        AppLog.info("dev_test: DeleteAccountDialog: error = %s", t.getMessage());
                    }
                }

                /**
                 * get user infos
                 */
                MyInfoModel myInfoModel = PrefManager.getUserInfo(getContext());

                /**
                 * evaluate user
                 */
                if (myInfoModel == null || ChatUtils.isBlank(myInfoModel.getId())) {

                    // A missing user or blank id ends the press silently after removing the
                    // progress dialog, so no request is sent and no message appears.
                    if (progressDialog != null) {

                        progressDialog.dismiss();

                        progressDialog = null;
                    }
                    return;
                }

                /**
                 * get user id
                 */
                String id      = myInfoModel.getId();

                /**
                 * do api call
                 */
                AccountApiClient accountApiClient = new AccountApiClient(getContext(), AccountApiClient.getRequestTag());
                                 // The request carries the user id and the raw typed text, and is
                                 // tagged with getRequestTag so onDismiss can cancel it by the
                                 // same tag.
                                 accountApiClient.deleteAccount(
                                         id,
                                         edittext.getText().toString(),
                                         new AccountApiClient.AccountResponseCallback()
                                         {

                                             // The result can arrive after the sheet is closed or
                                             // the fragment detached, so the attachment check runs
                                             // again before any toast or dialog work.
                                             @Override
                                             public void onResult(final String status, final String message) {

                                                 /**
                                                  * quit on dialog closed
                                                  */
                                                 if (Objects.isNull(getContext()) || Objects.isNull(getActivity())){

                                                     return;
                                                 }

                                                 // Only the exact, case-sensitive string success
                                                 // counts. Any other status, such as Success or
                                                 // error, takes the else branch and keeps the sheet
                                                 // open.
                                                 if (status.equals("success")) {

                                                     Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                                                     /**
                                                      * dispose the progress dialog
                                                      */
                                                     if (getActivity() !=null && isAdded() && progressDialog != null && progressDialog.isShowing()) {

                                                         // The dialog is removed only while the fragment is
                                                         // still added and the dialog is showing. Clearing
                                                         // the field afterwards makes a later press build a
                                                         // new one.
                                                         progressDialog.hide();
                                                         progressDialog.dismiss();

                                                         progressDialog = null;
                                                     }

                                                     /**
                                                      * dismiss current dialog and log out
                                                      */
                                                     dismiss();
                                                     // Logout follows the request to close the sheet,
                                                     // using the context and activity checked at the top
                                                     // of this callback.
                                                     AppHelper.logout(getContext(), getActivity());
                                                 }
                                                 else {

                                                     // On failure the server message is shown, and the
                                                     // sheet stays open with the typed text intact so the
                                                     // user can try again.
                                                     Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                                                     /**
                                                      * dispose the progress dialog
                                                      */
                                                     if (getActivity() !=null && isAdded() && progressDialog != null && progressDialog.isShowing()) {

                                                         progressDialog.hide();
                                                         progressDialog.dismiss();

                                                         progressDialog = null;
                                                     }
                                                 }
                                             }
                                         }
                                 );
            }
        });

        /**
         * force focus and show keyboard
         */
        edittext.requestFocus();
        // Focus and keyboard are requested once, when the view is built, so typing can start right
        // away.
        KeyboardUtils.forceShowKeyboard(getActivity());

        /**
         * return view
         */
        return view;
    }

    /**
     * cancel the api request on close dialog
     * @param dialogInterface
     */
    @Override
    public void onDismiss(@NonNull final DialogInterface dialogInterface) {

        /**
         * parent
         */
        super.onDismiss(dialogInterface);

        /**
         * cancel api request
         */
        RequestManager.getInstance(getContext()).cancelRequest(AccountApiClient.getRequestTag());

        // The cancel above uses the same tag the deletion request was sent with, so closing
        // mid-request reaches it, and the callback's attachment check still guards a late result.
        // The keyboard is then requested again.
        KeyboardUtils.showKeyboard(getActivity());
    }
}
