/*
 * Runs an update check and presents its result. startUpdateCheck asks for notification permission
 * when given an Activity, then builds a manager whose V3 checker reports through
 * UpdateManagerCallback. An available update becomes a notification via UpdateNotificationHelper
 * and, half a second later on the main thread, a dialog via UpdateDialog2 if the Activity is still
 * alive. The static pendingUpdate is shared between that callback and onPermissionResult, so an
 * update found before permission is granted can still be notified later. One preferences file
 * holds the last check time and whether permission was already requested.
 */
package com.braroRia.Update;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.braroRia.Utils;

public class UpdateManager {
    
    /**
     * Request code sent with the permission request; onPermissionResult ignores results carrying
     * any other code.
     */
    private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 9001;
    private static final String TAG = "UpdateManager";
    private static final String PREFS_NAME = "UpdateManagerPrefs";
    private static final String KEY_LAST_CHECK = "lastCheckTime";
    private static final String KEY_PERMISSION_ASKED = "notificationPermissionAsked";
    /**
     * Five minutes in milliseconds (300,000), the minimum gap enforced by
     * performUpdateCheckPreferences.
     */
    private static final long MIN_CHECK_INTERVAL = 5 * 60 * 1000;
    
    private Context context;
    private V3 versionChecker;
    private UpdateDialog2 dialogHelper;
    private UpdateNotificationHelper notificationHelper;
    private SharedPreferences prefs;
    
    /**
     * Latest update reported by UpdateManagerCallback, kept across instances until a granted
     * permission result notifies it and clears it.
     */
    static V4 pendingUpdate = null;
    
    public UpdateManager(Context context) {
        this.context = context;
        this.versionChecker = new V3(context);
        this.dialogHelper = new UpdateDialog2(context);
        this.notificationHelper = new UpdateNotificationHelper(context);
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first grant result is examined. On grant, a new manager is built from the given
     * context because the one that found the update is not kept. Denial leaves pendingUpdate in
     * place.
     */
    public static void onPermissionResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == NOTIFICATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "✅ Notification permission granted by user");
                if (pendingUpdate != null) {
                    UpdateManager manager = new UpdateManager(context);
                    manager.showNotification(pendingUpdate);
                    pendingUpdate = null;
                }
            } else {
                Log.d(TAG, "❌ Notification permission denied by user");
            }
        }
    }
    
    /**
     * Each call builds a new manager and checks at once, without the time throttle; a non-Activity
     * context skips the permission request.
     */
    public static void startUpdateCheck(Context context) {
        if (context == null) {
            Log.e(TAG, "Context is null");
            return;
        }
        
        Log.d(TAG, "Starting update check");
        if (context instanceof Activity) {
            requestNotificationPermissionIfNeeded((Activity) context);
        }
        
        UpdateManager manager = new UpdateManager(context);
        manager.performUpdateCheck();
    }

    private void performUpdateCheck() {
        versionChecker.checkForUpdates(new UpdateManagerCallback(this));
    }
    
    /**
     * With lastCheckTime 1,000,000 and now 1,200,000 the gap is 200,000, under 300,000, so it
     * returns without checking; the stored default of 0 lets the first call through. The time is
     * saved before the check starts, so a failed check still counts.
     */
    private void performUpdateCheckPreferences() {
        long lastCheckTime = prefs.getLong(KEY_LAST_CHECK, 0);
        long currentTime = System.currentTimeMillis();
        
        if ((currentTime - lastCheckTime) < MIN_CHECK_INTERVAL) {
            Log.d(TAG, "Update check throttled (too soon)");
            return;
        }
        
        prefs.edit().putLong(KEY_LAST_CHECK, currentTime).apply();
        
        Log.d(TAG, "Checking for updates via API");
        versionChecker.checkForUpdates(new UpdateManagerCallback(this));
    }
    
    /**
     * On Android 13 and later the system prompt is requested at most once, because the asked flag
     * is stored right after requesting, whatever the user answers; older versions need no runtime
     * permission.
     */
    private static void requestNotificationPermissionIfNeeded(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) 
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "✅ Notification permission already granted");
                return;
            }
            
            SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            boolean alreadyAsked = prefs.getBoolean(KEY_PERMISSION_ASKED, false);
            
            if (!alreadyAsked) {
                Log.d(TAG, "📢 Requesting notification permission");
                activity.requestPermissions(
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        NOTIFICATION_PERMISSION_REQUEST_CODE
                );
                prefs.edit().putBoolean(KEY_PERMISSION_ASKED, true).apply();
            } else {
                Log.d(TAG, "⚠️ Notification permission already asked before");
            }
        } else {
            Log.d(TAG, "✅ Android < 13, no permission needed");
        }
    }
    
    private void showDialog(V4 updateInfo) {
        try {
            // The title and default message show the updateInfo values, while updatedVersion comes
            // from Utils; each pair is joined as first.second.
            String updatedVersion = Utils.buildNo1() + "." + Utils.buildNo2();
            String currentVersion = updateInfo.getVersionCode() + "." + updateInfo.getVersionName();
            String title = "تحديث جديد ! v" + currentVersion;
            String message = updateInfo.getUpdateMessage();
            
            // A null or empty message from updateInfo is replaced by the built default text.
            if (message == null || message.length() <= 0) {
                message = buildDefaultUpdateMessage(updateInfo, currentVersion, updatedVersion);
            }
            
            String downloadUrl = updateInfo.getDownloadUrl();
            dialogHelper.showGlassMorphismDialog(title, updatedVersion, currentVersion, message, downloadUrl);
            
        } catch (Exception e) {
            Log.e(TAG, "Error in showDialog", e);
        }
    }
    
    private String buildDefaultUpdateMessage(V4 updateInfo, String currentVersion, String updatedVersion) {
        StringBuilder message = new StringBuilder();
        message.append("يمكنك تحديث ");
        message.append(updateInfo.getAppName());
        message.append(" إلى الإصدار v");
        message.append(currentVersion);
        message.append(" (");
        message.append(updatedVersion);
        message.append(") من تطبيقات مثال");
        return message.toString();
    }

    /**
     * Only an Activity that is neither finishing nor destroyed passes; any other Context, or a
     * state check that throws, yields false, so no dialog is shown.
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
    
    final void showDialogSafely(V4 updateInfo) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        
        // Posting to the main looper lets callers on any thread use this, and after the 500 ms
        // delay the Activity state is checked when the dialog is about to show, not when it was
        // scheduled.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isActivitySafe()) {
                        Log.d(TAG, "Showing dialog");
                        showDialog(updateInfo);
                        Log.d(TAG, "✅ Dialog shown");
                    } else {
                        Log.d(TAG, "Activity not safe for dialog");
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "Error showing dialog", e);
                }
            }
        }, 500);
    }
    
    void showNotification(V4 updateInfo) {
        try {
            // Below Android 13 no check is made; from 13 on, a missing grant skips the
            // notification, which onPermissionResult can later show from pendingUpdate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) 
                        != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "⚠️ Notification permission not granted, skipping notification");
                    return;
                }
            }
            
            Log.d(TAG, "Showing notification");
            notificationHelper.showUpdateNotification(updateInfo);
            Log.d(TAG, "✅ Notification shown");
            
        } catch (Throwable e) {
            Log.e(TAG, "Error showing notification", e);
        }
    }

}
