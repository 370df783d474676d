/*
 * Shows the signed-in user's profile screen: the name goes in the toolbar, and the account
 * creation date and email are shown, with buttons to change the profile picture, log out and
 * delete the account. A picture change runs as a chain. onChooseImageClick checks the permission,
 * and onRequestPermissionsResult retries if it had to be asked. requestImage then stores
 * pendingImageType and opens the photo picker, and the picker callback passes the Uri and that
 * type to ImageCropper. onActivityResult treats request codes 1 and 2 as crop results of those
 * types, and handleCropResult either uploads the image or saves it locally. Upload outcomes come
 * back as ImageUploaded events on the EventBus, which the activity receives only while registered
 * between onStart and onStop.
 */
package com.telnetia.app.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.telnetia.app.R;
import com.telnetia.app.chat.model.MyInfoModel;
import com.telnetia.app.chat.model.event.ImageUploaded;
import com.telnetia.app.models.data.LocalSettingsModel;
import com.yalantis.ucrop.UCrop;

import java.io.IOException;

import app.log.AppLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.chat.prefs.ChatUtils;
import app.chat.prefs.ImageUtils;
import app.chat.prefs.PrefManager;

import app.dialogs.DialogLauncher;
import app.util.AppHelper;
import app.util.ImageCropper;
import app.util.PermissionUtils;
import app.util.PrefsStore;
import app.util.RegistrationState;
import app.util.WindowHelper;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Filled by WindowHelper.loadBackgroundImage in onCreate and again after a successful profile
     * upload.
     */
    private ImageView profileImageView;
    /**
     * Made visible when a profile upload starts and hidden when the matching ImageUploaded event
     * arrives, whatever its status.
     */
    private ProgressBar progressBar;

    /**
     * Registered in onCreate, which registerForActivityResult requires to happen before the
     * activity is started; requestImage does nothing while this is still null.
     */
    ActivityResultLauncher<PickVisualMediaRequest> imagePickerLauncher;
    public Toolbar toolbar;

    /**
     * Kept in a field because the picker callback only receives a Uri; requestImage sets it just
     * before launching so the callback can pass the same type on to the cropper.
     */
    int pendingImageType = 0;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * On API 21 and above the window draws its own system bar backgrounds, so the status bar takes
     * the resource colour and the navigation bar is made transparent; it is called again after a
     * new background is saved.
     */
    public void setupTransparentStatusBar() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorStatusbar_trans));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        }
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the up arrow is only enabled when an action bar
        // was actually installed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

    }

    /**
     * Reads the cropped image Uri from the UCrop result and decodes it with ImageDecoder on API 28
     * and above, or MediaStore.getBitmap before that. A decode failure is only logged and returns
     * quietly; only a missing Uri shows the error toast.
     */
    private void handleCropResult(Intent data, int type) {
        final Uri uri = UCrop.getOutput(data);
        Bitmap bitmap = null;
        if (uri != null) {
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), uri);
                    bitmap = ImageDecoder.decodeBitmap(source);
                } else {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                }
            } catch (IOException e) {
                AppLog.info("kora_test: handleCropResult: error %s", e.getMessage());
            }
            if (bitmap == null) {
                return;
            }
            // Type 1 shows the progress bar and uploads the bitmap under the "profile" kind with
            // the user's id; the endpoint is the stored chat HTTP base URL with "uploadImage"
            // appended directly, with no separator added.
            if (type == 1) {
                progressBar.setVisibility(View.VISIBLE);
                MyInfoModel userInfo = PrefManager.getUserInfo(getApplicationContext());
                if (userInfo != null) {
                    String server = PrefsStore.getSettings(getApplicationContext()).getServerSettingsModel().getChatHttpUrl() + "uploadImage";
                    ImageUtils.uploadImage(this, bitmap, "profile", userInfo.getId(), server);
                }
            } else if (type == 2) {
                ImageUtils.saveImageToStorage(getApplicationContext(), bitmap, "background", "jpg");
                LocalSettingsModel model = PrefsStore.getLocalSettings(getApplicationContext());
                model.setBackground("background");
                PrefsStore.saveLocalSettings(getApplicationContext(), model);
                setupTransparentStatusBar();
            }

        } else {
            // The toast is skipped while the activity is finishing, so no message is raised from a
            // screen that is closing.
            if (!isFinishing())
                Toast.makeText(this, getResources().getString(R.string.message_image_saved_error), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Positive-button handler of the logout dialog; the activity is passed to AppHelper.logout in
     * both argument positions.
     */
    private void onLogoutConfirmed(DialogInterface d, int i) {
        AppHelper.logout(this, this);
    }

    /**
     * Uses permission request code 1, which is also the image type. If the permission is already
     * held, the picker opens at once; otherwise the answer arrives in onRequestPermissionsResult,
     * which calls requestImage with the same code.
     */
    private void onChooseImageClick(View v) {
        if (PermissionUtils.checkAndRequestPermission(getApplicationContext(), this, 1))
            requestImage(1);
    }

    private void onLogoutClick(View v) {
        showLogoutDialog();
    }

    private void onDeleteAccountClick(View v) {
        DialogLauncher.showDeleteAccountDialog(getApplicationContext(), getSupportFragmentManager());
    }

    /**
     * A null negative listener just dismisses the dialog, so only the positive button logs out.
     */
    private void showLogoutDialog() {
        if (!isFinishing())
            new AlertDialog.Builder(this)
                    .setTitle(R.string.message_logout)
                    .setMessage(R.string.message_logout_confirm)
                    .setPositiveButton(R.string.message_ok, (d, w) -> onLogoutConfirmed(d, w))
                    .setNegativeButton(R.string.message_cancel, null)
                    .show();
    }

    /**
     * Opens the photo picker for images; a picked image is handed to the cropper with the given type.
     */
    public void requestImage(int type) {
        // The type is stored before launch so the callback sees it. Any Throwable from building or
        // launching the request ends in a generic error toast and a log line, not a crash.
        try {
            pendingImageType = type;
            if (imagePickerLauncher != null) {
                imagePickerLauncher.launch(
                        new PickVisualMediaRequest.Builder()
                                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                .build()
                );
            }
        } catch (Throwable e) {
            if (!isFinishing())
                Toast.makeText(this, getResources().getString(R.string.message_error), Toast.LENGTH_SHORT).show();
            AppLog.info("kora_test: ProfileActivity: error = %s", e.getMessage());
        }

    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                handleCropResult(data, 1);
            } else if (requestCode == 2) {
                handleCropResult(data, 2);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The picker launcher is registered before the login check can finish the activity. Window
        // styling and the toolbar are also set up first; view binding and listeners come only
        // after the check.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri uri) {
                // The picker returns a null Uri when the user closes it without choosing, and in
                // that case the cropper is not started.
                if (uri != null) {
                    ImageCropper.startImageCrop(getApplicationContext(), ProfileActivity.this, uri, pendingImageType);
                }
            }
        });

        setupTransparentStatusBar();
        setupToolbar();

        // Finishing and returning here keeps an activity whose login is not allowed from binding
        // views or listeners.
        if (!RegistrationState.isLoginAllowed(getApplicationContext())) {
            finish();
            return;
        }

        profileImageView = findViewById(R.id.profile_imageView);
        progressBar = findViewById(R.id.progress_bar);

        WindowHelper.loadBackgroundImage(this, profileImageView);
        findViewById(R.id.chooseimage_imageView).setOnClickListener(view -> onChooseImageClick(view));

        MyInfoModel userInfo = PrefManager.getUserInfo(getApplicationContext());
        if (userInfo != null) {
            if (!ChatUtils.isBlank(userInfo.getName())) {
                setActionBarTitle(userInfo.getName());
            }
            if (!ChatUtils.isBlank(userInfo.getCreatedAt())) {
                TextView textView = findViewById(R.id.account_age);
                String date = userInfo.getCreatedAt();
                // Keeps only the text before the first space, so a stored value of the form "day
                // time" is shown as "day".
                if (userInfo.getCreatedAt().contains(" ")) {
                    date = userInfo.getCreatedAt().split(" ")[0];
                }
                textView.setText(date);
            }
            if (!ChatUtils.isBlank(userInfo.getEmail())) {
                TextView textView = findViewById(R.id.account_email);
                textView.setText(userInfo.getEmail());
            }
        }
        findViewById(R.id.account_logout).setOnClickListener(view -> onLogoutClick(view));
        findViewById(R.id.account_delete).setOnClickListener(view -> onDeleteAccountClick(view));

    }

    /**
     * MAIN_ORDERED queues delivery on the main thread, so the views can be touched here. Only
     * "profile" events are handled; success reloads the image view, and both outcomes hide the
     * progress bar. Toasts use the application context.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(ImageUploaded event) {
        AppLog.info("Kora_test: ImageUploaded:");
        if (event.getType().equals("profile")) {
            if (event.getStatus().equals("success")) {
                WindowHelper.loadBackgroundImage(this, profileImageView);
                if (!isFinishing())
                    Toast.makeText(getApplication(), getResources().getString(R.string.message_image_saved_success), Toast.LENGTH_SHORT).show();
            } else {
                if (!isFinishing())
                    Toast.makeText(getApplication(), getResources().getString(R.string.message_image_saved_error), Toast.LENGTH_SHORT).show();

            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Codes 1 and 2 match the image types that requestImage takes. If granted, the picker is
     * reopened for that type. If denied while no rationale should be shown, as after "don't ask
     * again", a toast explains the permission. An empty result shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 || requestCode == 2) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestImage(requestCode);
            } else if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                if (!isFinishing())
                    Toast.makeText(this, getResources().getString(R.string.message_permission_title), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
