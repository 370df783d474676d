/*
 * Reports whether the device has an active network. From Android 10 it accepts only an active
 * network with a cellular, Wi-Fi or Ethernet transport; older versions use the legacy connected
 * flag. Having a transport does not mean that internet access has been verified. A null context or
 * a missing connectivity service gives false.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import app.log.AppLog;

public class NetworkUtils {
    public static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // With no active network the capabilities are null, and the method falls through
                // to false; a transport type outside the three listed also gives false.
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        //Cellular
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        //WiFi
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        //Ethernet
                        return true;
                    }
                }
            } else {
                try {
                    // On older versions any exception is logged and treated as offline.
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        return true;
                    }
                } catch (Exception e) {
                    AppLog.info("Dev_test: NetManage: isOnline: error = %s", e.getMessage());
                }
            }
        }
        return false;
    }
}
