/*
 * Maps an app-defined permission type to the runtime permission needed on this Android version,
 * checks it, and requests it if missing. The type is also used as the request code, so the
 * activity's permission-result callback can tell which case it was answering.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.log.AppLog;

public class PermissionUtils {
    /**
     * Returns true when nothing needs requesting. Returns false once a request has been sent; the
     * user's answer then arrives later through the activity callback. Example: type 4 on API 33
     * without notification access requests POST_NOTIFICATIONS with code 4 and returns false.
     */
    public static boolean checkAndRequestPermission(Context context, Activity activity, int permissionType) {
        AppLog.info("Dev_test: requestPermission: start");
        String[] permissionsToRequest;
        switch (permissionType) {
            // Types 1 and 2 both need image storage access: the write-storage permission before
            // API 33, and the read-media-images permission from API 33 on.
            case 1:
            case 2:
                String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permission = "android.permission.READ_MEDIA_IMAGES";
                }
                permissionsToRequest = new String[]{permission};
                break;
            case 3:
                // WRITE_EXTERNAL_STORAGE will not be needed in Android 13
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    permissionsToRequest = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
                } else {
                    return true;
                }
                break;
            case 4:
                // POST_NOTIFICATIONS should be requested explicitly in android 13
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissionsToRequest = new String[]{"android.permission.POST_NOTIFICATIONS"};
                } else {
                    return true;
                }
                break;
            // Unknown types report success without checking anything.
            default:
                return true;
        }
        boolean hasPermissions = true;
        // if any permission isn't granted request it
        for (String permission : permissionsToRequest) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                hasPermissions = false;
                AppLog.info("Dev_test: requestPermission: %s : %s", permission, "not granted");
            } else {
                AppLog.info("Dev_test: requestPermission: %s : %s", permission, " granted");
            }
        }
        if (!hasPermissions) {
            // Below API 23 permissions are granted at install, so the check above already succeeds
            // there and this call is never reached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(permissionsToRequest, permissionType);
            }
        }
        return hasPermissions;
    }
}
