package com.braroRia.Follw.d;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.braroRia.Follw.z.Config;
import com.braroRia.Utils;

/**
 * Stores the counters and flags that decide when the promo dialog appears, in the private
 * "promo_dialog_prefs" file. Every write uses apply(), so later reads through this object see the
 * new value at once while the disk write happens in the background.
 */
public class Preferences {

    private static final String TAG = "PromoDialogPrefs";
    private final SharedPreferences prefs;
    
    // Keys للـ Preferences
    private static final String KEY_APP_LAUNCH_COUNT = "app_launch_count";
    private static final String KEY_APP_OPEN_COUNT_SINCE_LAST = "app_open_count_since_last";
    private static final String KEY_FIRST_SHOW_DONE = "first_show_done";
    private static final String KEY_LAST_SHOW_TIMESTAMP = "last_show_timestamp";
    private static final String KEY_TOTAL_SHOWS = "total_shows";
    private static final String PREF_NAME = "promo_dialog_prefs";

    public Preferences(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // App Launch Count
    public int getAppLaunchCount() {
        return prefs.getInt(KEY_APP_LAUNCH_COUNT, 0);
    }

    // App Opens Since Last Show
    public int getAppOpensSinceLastShow() {
        return prefs.getInt(KEY_APP_OPEN_COUNT_SINCE_LAST, 0);
    }

    // Days Since Last Show
    public int getDaysSinceLastShow() {
        // لو ما عرضناش النافذة قبل، رجع رقم كبير
        long lastShowTime = getLastShowTimestamp();
        if (lastShowTime == 0) {
            // No show is recorded yet (timestamp 0), so return a value large enough to pass the
            // 7-day check.
            return 9999;
        }
        
        long currentTime = System.currentTimeMillis();
        // Counts whole days, truncated, so 6 days 23 hours gives 6. The divisor is 86,400,000 ms,
        // which fits in an int. If the clock is set back before the last show, the result is
        // negative and the days check fails.
        int days = (int) ((currentTime - lastShowTime) / (1000 * 60 * 60 * 24));
        Log.d(TAG, "Days since last show: " + days);
        return days;
    }

    // Check if it's time to show based on days
    private boolean shouldShowBasedOnDays() {
        int daysSinceLast = getDaysSinceLastShow();
        boolean shouldShow = daysSinceLast >= 7;
        Log.d(TAG, "Should show based on days (" + daysSinceLast + " >= 7): " + shouldShow);
        return shouldShow;
    }

    // Check if it's time to show based on app opens
    private boolean shouldShowBasedOnAppOpens() {
        int opensSinceLast = getAppOpensSinceLastShow();
        boolean shouldShow = opensSinceLast >= 10;
        Log.d(TAG, "Should show based on app opens (" + opensSinceLast + " >= 10): " + shouldShow);
        return shouldShow;
    }

    // Check if dialog should be shown based on DISPLAY_MODE
    public boolean shouldShowDialog() {
        // Until markFirstShowDone() runs, DISPLAY_MODE is ignored and only the launch count
        // decides. The second launch is the first one that can show the dialog.
        if (!isFirstShowDone()) {
            // أول مرة - لازم عدد الفتحات >= 2
            int appLaunchCount = getAppLaunchCount();
            boolean shouldShow = appLaunchCount >= 2;
            Log.d(TAG, "First show check: launches=" + appLaunchCount + ", required=2, should show=" + shouldShow);
            return shouldShow;
        }
        
        // بعد أول مرة - حسب Config.DISPLAY_MODE
        switch (Config.DISPLAY_MODE) {
            case SHOW_AFTER_DAYS:
                return shouldShowBasedOnDays();
                
            case SHOW_AFTER_OPENS:
                return shouldShowBasedOnAppOpens();
                
            // With ||, the opens check is skipped, and not logged, when the days check already
            // passes.
            case SHOW_WHICHEVER_FIRST:
                // يكفي أي واحد فيهم يتحقق
                return shouldShowBasedOnDays() || shouldShowBasedOnAppOpens();
                
            // Any other mode never shows the dialog after the first show.
            default:
                return false;
        }
    }

    // Increment app launch count
    public void incrementAppLaunchCount() {
        int newCount = getAppLaunchCount() + 1;
        prefs.edit().putInt(KEY_APP_LAUNCH_COUNT, newCount).apply();
        Log.d(TAG, "App launch count incremented to: " + newCount);
    }

    // Increment app opens since last show
    public void incrementAppOpensSinceLastShow() {
        int newCount = getAppOpensSinceLastShow() + 1;
        prefs.edit().putInt(KEY_APP_OPEN_COUNT_SINCE_LAST, newCount).apply();
        Log.d(TAG, "App opens since last show incremented to: " + newCount);
    }

    // Reset app opens since last show counter
    public void resetAppOpensSinceLastShow() {
        prefs.edit().putInt(KEY_APP_OPEN_COUNT_SINCE_LAST, 0).apply();
        Log.d(TAG, "App opens since last show reset to 0");
    }

    // Check if first show is done
    public boolean isFirstShowDone() {
        return prefs.getBoolean(KEY_FIRST_SHOW_DONE, false);
    }

    // Mark first show as done
    public void markFirstShowDone() {
        prefs.edit().putBoolean(KEY_FIRST_SHOW_DONE, true).apply();
        Log.d(TAG, "First show marked as done");
    }

    // Get last show timestamp
    public long getLastShowTimestamp() {
        return prefs.getLong(KEY_LAST_SHOW_TIMESTAMP, 0);
    }

    // Update last show time
    public void updateLastShowTime() {
        long currentTime = System.currentTimeMillis();
        prefs.edit().putLong(KEY_LAST_SHOW_TIMESTAMP, currentTime).apply();
        Log.d(TAG, "Last show time updated to: " + currentTime);
    }

    // Get total shows count
    public int getTotalShows() {
        return prefs.getInt(KEY_TOTAL_SHOWS, 0);
    }

    // Increment total shows
    public void incrementTotalShows() {
        int newCount = getTotalShows() + 1;
        prefs.edit().putInt(KEY_TOTAL_SHOWS, newCount).apply();
        Log.d(TAG, "Total shows incremented to: " + newCount);
    }

    // Record that dialog was shown
    public void recordNewShow() {
        // Does not set the first-show flag. Callers must also call markFirstShowDone(), or
        // shouldShowDialog() keeps applying the launch-count rule.
        updateLastShowTime();
        resetAppOpensSinceLastShow();
        incrementTotalShows();
        Log.d(TAG, "New show recorded");
    }

    // Reset all preferences
    public void reset() {
        // Clears every key in this file, including the launch count, the first-show flag and
        // last_version_code.
        prefs.edit().clear().apply();
        Log.d(TAG, "All preferences reset");
    }

    // Get last stored version code
    public long getLastVersionCode() {
        return prefs.getLong("last_version_code", 0);
    }

    // Update version code
    public void updateVersionCode(long versionCode) {
        prefs.edit().putLong("last_version_code", versionCode).apply();
    }

    // Check if app version changed
    public boolean isVersionChanged() {
        long currentVersion = Utils.versionCode();
        long lastVersion = getLastVersionCode();
        // Uses != rather than >, so a downgrade also counts as a change. Before
        // updateVersionCode() is first called, the stored value is 0.
        return currentVersion != lastVersion;
    }
}
