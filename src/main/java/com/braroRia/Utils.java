package com.braroRia;

import android.content.Context;

import com.braroRia.Follw.Show;
import com.braroRia.Update.UpdateManager;

import app.util.PrefsStore;

public class Utils {

    // App identity
    public static String versionName()  { return buildNo1() + "." + buildNo2(); }   // "28.0"
    /**
     * Only buildNo1 counts here, so raising buildNo2 changes the name but not the code: "28.1"
     * still reports 28.
     */
    public static long   versionCode()  { return buildNo1(); }                       // 28
    /**
     * Feeds both versionName and versionCode, so changing it moves both together.
     */
    public static int    buildNo1()     { return 28; }
    public static int    buildNo2()     { return 0; }

    // Base URL used by the update check: the placeholder host https://updates.example is reached
    // through the settings' server URL
    public static String Update(Context context) {
        return PrefsStore.getSettings(context).getServerSettingsModel().getServerUrl();
    }

    public static String telegram() { return "https://t.me/example_channel"; }
    public static String web()      { return "https://www.site.example"; }

    /**
     * Starts the launch-time subsystems: the launch promo first, then the update check.
     */
    public static void initializeAll(Context context) {
        Show.maybeShowLaunchPromo(context);
        UpdateManager.startUpdateCheck(context);
    }
}
