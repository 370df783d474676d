package com.rentatro;

import android.content.Context;

public class STP {
    /**
     * Fixed at 28 regardless of the installed package, so versionName() yields "28".
     */
    public static long versionCode() {
        return 28L;
    }

    public static String versionName() {
        return Long.toString(versionCode());
    }
     /**
      * Endpoint that V3 queries for update JSON.
      */
     public static String Update() {
        final String API_BASE_URL = "https://update-server.example"; // رابط الـ API
        return API_BASE_URL;
    }

    // Starts a single update check
    public static void cup(Context context) {
        if (context != null) {
            UpdateManager.stp(context);
        }
    }
}
