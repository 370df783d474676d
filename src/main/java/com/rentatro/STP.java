package com.rentatro;

import android.content.Context;

import app.util.PrefsStore;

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
     public static String Update(Context context) {
        // The placeholder host https://update-server.example is reached through the settings'
        // server URL
        return PrefsStore.getSettings(context).getServerSettingsModel().getServerUrl();
    }

    // Starts a single update check
    public static void cup(Context context) {
        if (context != null) {
            UpdateManager.stp(context);
        }
    }
}
