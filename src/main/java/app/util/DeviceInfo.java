package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Facts about this install and device. Installed-package checks are NavigationHelper.isPackageInstalled,
 * the device id is PrefManager.getDeviceId.
 */
public class DeviceInfo {

    /** The installed version name, e.g. "28.0"; "" when it can't be read. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True on the first start after an update: the version that ran last is stored, and differs
     * from this one. A fresh install has none stored and is no update.
     */
    public static boolean isNewVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PrefsStore.PREFS_NAME, Context.MODE_PRIVATE);
        String last = prefs.getString("KEY_LAST_VERSION", null);
        prefs.edit().putString("KEY_LAST_VERSION", getAppVersion(context)).apply();
        return last != null && !last.equals(getAppVersion(context));
    }

    /** The application id that push messages name in their "destinations". */
    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceModel(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The package that installed this app ("" when unknown), sent to the server as "store". */
    public static String getStore(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    /** True when this copy was installed from the Play Store. */
    public static boolean isStoreVersion(Context context) {
        return "com.android.vending".equals(getStore(context));
    }

    /** True when the Play Store app is installed, so a store link can be opened. */
    public static boolean isStoreAvailable(Context context) {
        return NavigationHelper.isPackageInstalled(context, "com.android.vending");
    }

    /** True when the device runs an Android version the app supports. */
    public static boolean isSupportedDevice(Context context) {
        return Build.VERSION.SDK_INT >= context.getApplicationInfo().minSdkVersion;
    }
}
