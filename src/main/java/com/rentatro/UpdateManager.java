/*
 * Runs one update check and, when a newer version is reported, shows a forced-update dialog. The
 * static entry point creates an instance, which hands the check to V3; V3 reports its result on
 * the main thread. In the available-update case the response is stored in a static field and
 * dialog display is posted to the main looper again, where it is shown only if the stored context
 * is a live Activity. Each call to stp starts an independent check with its own instance.
 */
package com.rentatro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.braroRia.Update.UpdateNotificationHelper;

public class UpdateManager {

    private static final String TAG = "UpdateManager";

    /**
     * Kept exactly as passed in, not converted to an application context, because the dialog can
     * only appear when this is an Activity.
     */
    private Context context;
    private V3 versionChecker;
    private UpdateDialogHelper dialogHelper;

    private UpdateNotificationHelper notificationHelper;
    private SharedPreferences prefs;
    private static final String PREFS_NAME = "UpdateManagerPrefs";
    private static final String KEY_LAST_CHECK = "lastCheckTime";
    private static final String KEY_PERMISSION_ASKED = "notificationPermissionAsked";
    private static final long MIN_CHECK_INTERVAL = 300000;
    private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 9001;

    // متغير لحفظ التحديث المعروض
    private static V4 pendingUpdate = null;

    public UpdateManager(Context context) {
        this.context = context;
        this.versionChecker = new V3(context);
        this.dialogHelper = new UpdateDialogHelper(context);

        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns false for any non-Activity context, such as an application context, and for an
     * Activity that is finishing or destroyed; a Throwable from either query is also treated as
     * false.
     */
    private boolean isActivitySafe() {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        try {
            return !activity.isFinishing() && !activity.isDestroyed();
        } catch (Throwable e) {
            return false;
        }
    }

    private void performUpdateCheck() {
        // These callbacks run on the main thread because V3 posts them there; the no-update and
        // error cases only log.
        versionChecker.checkForUpdates(new V3.UpdateCheckCallback() {
            @Override
            public void onUpdateAvailable(V4 updateResponse) {
                Log.d(TAG, "✅ Update available: " + updateResponse.getVersionName());
                // حفظ التحديث في متغير static
                pendingUpdate = updateResponse;
                showDialogSafely(updateResponse);
            }

            @Override
            public void onNoUpdateAvailable() {
                Log.d(TAG, "No update available");
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Update check error: " + error);
            }
        });
    }

    private void showDialog(V4 updateResponse) {
        try {
            // The title joins a fixed prefix with the version code, while currentVersion comes
            // from STP and stays a dash if that call throws.
            String title = "تحديث اجباري ! v" + updateResponse.getVersionCode();
            String currentVersion = "—";
            try {
                currentVersion = STP.versionName();
            } catch (Exception ignored) {
            }
            String latestVersion = updateResponse.getVersionName();
            String upgradeNumber = String.valueOf(updateResponse.getVersionCode());
            String description = "اصبح هذاء التطبيق قديم ويجب عليك التحديث لاخر اصدار لتتمكن من استخدامة 👍";
            String downloadUrl = updateResponse.getDownloadUrl();

            // The description shown is the fixed text above, not the update message carried in the
            // response.
            dialogHelper.showGlassMorphismDialog(
                    title,
                    currentVersion,
                    latestVersion,
                    description,
                    downloadUrl
            );
        } catch (Throwable e) {
            // Any failure while building or showing the dialog is logged and swallowed, so it does
            // not propagate into the callback.
            Log.e(TAG, "Error in showDialog", e);
        }
    }

    private void showDialogSafely(final V4 updateResponse) {
        // Posting to the main looper keeps the Activity check and the dialog on the UI thread. The
        // check runs when the task executes, so an Activity that closed in between is skipped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // تحقق أمني واحد
                    if (isActivitySafe()) {
                        Log.d(TAG, "Showing dialog");
                        showDialog(updateResponse);
                        Log.d(TAG, "✅ Dialog shown");
                    } else {
                        Log.d(TAG, "Activity not safe for dialog");
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "Error showing dialog", e);
                }
            }
        });
    }

    // Runs one update check for the given context
    public static void stp(Context context) {
        // A null context only logs and returns, so no instance is built and no network work
        // starts.
        if (context == null) {
            Log.e(TAG, "Context is null");
            return;
        }

        Log.d(TAG, "Starting update check");
        UpdateManager updateManager = new UpdateManager(context);
        updateManager.performUpdateCheck();
    }
}
