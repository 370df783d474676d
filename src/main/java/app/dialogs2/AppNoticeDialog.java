/*
 * A bottom-sheet dialog fragment that shows one of several notices, picked by the "type" string in
 * its arguments. onCreateView reads that string into dialogType, fills the title and body, and
 * wires the OK and cancel buttons to the handler for that type. Some types also hide cancel and
 * block back or outside-touch dismissal. The handlers open URLs, share the app, log out, start the
 * system uninstaller or end the process, and most then dismiss. onDismiss switches on the same
 * dialogType to store timestamps or seen flags in SharedPreferences, and onCreateDialog makes the
 * sheet open fully expanded.
 */
package app.dialogs2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.R;
import com.telnetia.app.activities.StartActivity;

import java.util.Locale;

import app.log.AppLog;

import app.util.AppHelper;
import app.util.DeviceInfo;
import app.util.NavigationHelper;
import app.util.PrefsStore;

public class AppNoticeDialog  extends BottomSheetDialogFragment {

    /**
     * Set only from the "type" argument in onCreateView and read again in onDismiss; when the
     * argument is missing it stays null, so no buttons are wired and onDismiss records nothing.
     */
    private String dialogType;

    /**
     * The URL opened here is also used as the preferences key that onDismiss sets for the message
     * of the day.
     */
    private void onMessageOfDayOk(View v) {

        // Guards against a detached fragment, where getContext() is null; the handler then returns
        // without dismissing, so the sheet stays open.
        if (getContext() == null || getActivity() == null) {
            return;
        }
        NavigationHelper.openUrl(getContext(), PrefsStore.getSettings(getContext()).getModModel().getModUrl());

        dismiss();
    }

    private void onShareClick(View v) {

        if (getContext() == null || getActivity() == null) {
            return;
        }
        AppHelper.shareApp(getContext(), null);

        dismiss();
    }

    /**
     * Unlike the other OK handlers this never calls dismiss; the logout notice is non-cancelable
     * and has no cancel button, so the sheet stays up until AppHelper.logout moves the app on.
     */
    private void onLogoutClick(View v) {

        if (getContext() == null || getActivity() == null) {
            return;
        }

        AppHelper.logout(getContext(), getActivity());
    }

    private void onExitClick(View v) {

        if (getContext() == null || getActivity() == null) {
            return;
        }

        // The picture-in-picture player is closed first because killing the process on the next
        // line ends the app at once.
        AppHelper.closePlayerIfInPip(getContext());
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private void onCancelExit(View v) {
        dismiss();
    }

    private void onCancelShare(View v) {
        dismiss();
    }

    private void onRateClick(View v) {

        if (getContext() == null || getActivity() == null) {
            return;
        }

        // Stores true under "dontshowagain" in the same preferences file where onDismiss writes
        // "date_firstlaunch", so one OK press writes both.
        SharedPreferences prefs3 = getContext().getSharedPreferences("dramalive3", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = prefs3.edit();
        editor1.putBoolean("dontshowagain", true);
        editor1.apply();

        // The rating button opens the update URL from the app version model; no separate rating
        // URL is read.
        NavigationHelper.openUrl(getContext(), PrefsStore.getSettings(getContext()).getAppVersionModel().getUpdateUrl());

        dismiss();
    }

    private void onCancelRate(View v) {
        dismiss();
    }

    private void onUpdateClick(View v) {

        if (getContext() == null || getActivity() == null) {
            return;
        }

        // The store URL is the default and is replaced by the direct download URL when DeviceInfo
        // reports no store. Any Throwable, such as ActivityNotFoundException from startActivity,
        // is only logged and the sheet stays open.
        try {
            Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(PrefsStore.getSettings(getContext()).getAppVersionModel().getUpdateUrl()));
            if (!DeviceInfo.isStoreAvailable(getContext())) {
                i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(PrefsStore.getSettings(getContext()).getAppVersionModel().getUpdateUrlDirect()));
            }
            i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i1);
            // With a forced update the sheet stays open after the browser or store opens, so
            // returning to the app shows it again.
            if (!PrefsStore.getSettings(getContext()).getAppVersionModel().isForceUpdate()) {
                dismiss();
            }

        } catch (Throwable t) {
            AppLog.info("Mira_test: UpdateDialog: onCreateDialog: error = %s", t.getMessage());
        }
    }

    private void onCancelUpdate(View v) {
        dismiss();
    }

    /**
     * The package to uninstall comes from the "KEY_DATA" argument. Request code 12 lets the
     * activity's onActivityResult tell this apart from the banned-app case (13). The sheet is
     * dismissed even when no package was given.
     */
    private void onUninstallOldVersionsClick(Bundle args, View v) {

        if (getContext() == null || getActivity() == null) {
            return;
        }

        if (args != null) {
            if (args.getString("KEY_DATA") != null) {
                String AppUrl = args.getString("KEY_DATA");
                startUninstall(getActivity(), AppUrl, 12);//UNINSTAL_REQUEST_CODE_OldVersions
            }
        }
        dismiss();
    }

    /**
     * Dismisses first, then tells the running StartActivity through its static instance to
     * continue, so declining the uninstall does not stall the start flow.
     */
    private void onOldVersionsCancel(View v) {

        if (getContext() == null || getActivity() == null) {
            return;
        }
        dismiss();
        StartActivity.getInstance().proceedToNextScreen();
    }

    /**
     * For banned apps this is the only way out: the cancel button is hidden and the sheet is
     * non-cancelable.
     */
    private void onUninstallBannedClick(Bundle args, View v) {

        if (getContext() == null || getActivity() == null) {
            return;
        }
        if (args != null) {
            if (args.getString("KEY_DATA") != null) {
                String AppUrl = args.getString("KEY_DATA");
                startUninstall(getActivity(), AppUrl, 13);//UNINSTAL_REQUEST_CODE_BANNED
            }
        }
        dismiss();
    }

    // opens the system uninstall screen for the given package
    private static void startUninstall(Activity contrxt, String package_name,
                                       int requestCode) {
        // For package "com.example" the data URI becomes "package:com.example".
        // EXTRA_RETURN_RESULT asks the uninstaller to report back to onActivityResult with the
        // given request code.
        final Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + package_name));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        (contrxt).startActivityForResult(intent, requestCode);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After the dialog shows, the Material sheet container is looked up by its library id and
        // forced to expanded, with the collapsed state skipped, so a downward swipe hides the
        // sheet instead of half-collapsing it.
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

        // Inflation happens before the detached-fragment check, so a detached fragment still
        // returns the plain layout, with no text set and no listeners.
        LayoutInflater vi = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.dialog_mod, container, false);

        if (getContext() == null || getActivity() == null) {
            return view;
        }

        TextView titleTextView = view.findViewById(R.id.title_textView);
        TextView bodyTextView = view.findViewById(R.id.body_textView);
        Button btnOk = view.findViewById(R.id.ok_button);
        Button btnCancel = view.findViewById(R.id.cancel_button);

        final Bundle arguments = this.getArguments();
        if (arguments != null) {
            if (arguments.getString("type") != null) {
                dialogType = arguments.getString("type");
            }
        }

        // An unknown type falls through the switch and leaves the layout's default texts and
        // unwired buttons.
        if (dialogType != null) {
            switch (dialogType) {
                case "KEY_LOGOUT":
                    titleTextView.setText(getText(R.string.message_fg_expired_title));
                    bodyTextView.setText(getText(R.string.message_fg_expired_body));
                    btnOk.setOnClickListener(this::onLogoutClick);
                    // The expired-session notice cannot be dismissed by back or an outside touch,
                    // and with cancel hidden only OK remains.
                    setCancelable(false);
                    btnCancel.setVisibility(View.GONE);
                    break;
                case "KEY_EXIT":
                    titleTextView.setText(getText(R.string.app_name));
                    bodyTextView.setText(getText(R.string.message_confirm_exit));
                    btnOk.setOnClickListener(this::onExitClick);
                    btnCancel.setOnClickListener(this::onCancelExit);
                    break;
                case "KEY_SHARE":
                    titleTextView.setText(getText(R.string.about_message_share));
                    bodyTextView.setText(getText(R.string.about_message_share_2));
                    btnOk.setOnClickListener(this::onShareClick);
                    btnCancel.setOnClickListener(this::onCancelShare);
                    break;
                case "KEY_RATE":
                    titleTextView.setText(getText(R.string.rate_title_message));
                    bodyTextView.setText(getText(R.string.rate_message));
                    btnOk.setOnClickListener(this::onRateClick);
                    btnCancel.setOnClickListener(this::onCancelRate);
                    break;
                case "KEY_UPDATE":
                    titleTextView.setText(getText(R.string.about_message_app_name));
                    // The update text is chosen by device language: "ar" gives the Arabic message,
                    // "fr" the French one, and any other language the default message.
                    if (Locale.getDefault().getLanguage().equals("ar")) {
                        bodyTextView.setText(PrefsStore.getSettings(getContext()).getAppVersionModel().getUpdateMessageAr());
                    } else if (Locale.getDefault().getLanguage().equals("fr")) {
                        bodyTextView.setText(PrefsStore.getSettings(getContext()).getAppVersionModel().getUpdateMessageFr());
                    } else {
                        bodyTextView.setText(PrefsStore.getSettings(getContext()).getAppVersionModel().getUpdateMessage());
                    }
                    btnOk.setOnClickListener(this:: onUpdateClick);
                    // With a forced update the cancel button is hidden and the sheet made
                    // non-cancelable; the cancel listener is still set but cannot be reached.
                    if (PrefsStore.getSettings(getContext()).getAppVersionModel().isForceUpdate()){
                        setCancelable(false);
                        btnCancel.setVisibility(View.GONE);
                    }
                    btnCancel.setOnClickListener(this::onCancelUpdate);
                    break;
                case "KEY_MESSAGE_OF_DAY":
                    titleTextView.setText(getText(R.string.app_name));
                    // The message of the day has only Arabic and English texts, so French devices
                    // get the English one.
                    if (Locale.getDefault().getLanguage().equals("ar")) {
                        bodyTextView.setText(PrefsStore.getSettings(getContext()).getModModel().getModAr());
                    } else {
                        bodyTextView.setText(PrefsStore.getSettings(getContext()).getModModel().getModEn());
                    }
                    btnOk.setOnClickListener(this:: onMessageOfDayOk);
                    btnCancel.setOnClickListener(v -> dismiss());
                    break;
                case "KEY_OLD_VERSIONS":
                    titleTextView.setText(getText(R.string.delete_version_title_message));
                    bodyTextView.setText(getText(R.string.delete_version_message));
                    // The lambda captures the arguments bundle so the handler can read the package
                    // name from "KEY_DATA".
                    btnOk.setOnClickListener(v -> onUninstallOldVersionsClick(arguments,v));
                    btnCancel.setOnClickListener(this::onOldVersionsCancel);
                    setCancelable(false);
                    break;
                case "KEY_BANNED_APPS":
                    titleTextView.setText(getText(R.string.delete_banned_title_message));
                    bodyTextView.setText(getText(R.string.delete_banned_message));
                    btnOk.setOnClickListener(v -> onUninstallBannedClick(arguments,v));
                    setCancelable(false);
                    btnCancel.setVisibility(View.GONE);
                    break;
            }
        }

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        if (getContext() == null || getActivity() == null || dialogType == null) {
            return;
        }

        switch (dialogType) {
            case "KEY_RATE":
                SharedPreferences prefs2 = getContext().getSharedPreferences("dramalive3", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs2.edit();
                // Overwrites "date_firstlaunch" with the current time each time the rating sheet
                // closes, including after OK.
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
                editor.apply();
                break;
            case "KEY_MESSAGE_OF_DAY":
                SharedPreferences prefs4 = getContext().getSharedPreferences("KEY_MESSAGE_OF_DAY", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = prefs4.edit();
                // The seen flag is keyed by the message URL itself, so a new URL gets a new key
                // that is not yet set.
                editor2.putBoolean(PrefsStore.getSettings(getContext()).getModModel().getModUrl(), true);
                editor2.apply();
                break;
            case "KEY_SHARE":
                SharedPreferences prefs5 = getContext().getSharedPreferences("KEY_SHARE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor3 = prefs5.edit();
                // Records when the share prompt was last closed, in milliseconds since the epoch.
                editor3.putLong("KEY_SHARE_DATE_LASTSHOW", System.currentTimeMillis());
                editor3.apply();
                break;
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.dialog_mod, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

}
