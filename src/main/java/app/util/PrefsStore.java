/*
 * Keeps every app setting in one SharedPreferences file, which prefs opens afresh on each read and
 * write. Text values go through read and write, while JSON-backed models are stored as strings by
 * their own toJson and parsed back by fromJson. A blank key gives a fallback object or null.
 * Boolean flags and the interstitial time use their own typed getters and setters, and every write
 * uses apply.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnetia.app.M3uPlayer.model.XtreamModel;
import com.telnetia.app.R;
import com.telnetia.app.models.data.FGModel;
import com.telnetia.app.models.data.LocalSettingsModel;
import com.telnetia.app.models.data.NotificationTopic;
import com.telnetia.app.models.data.TopicModel;
import com.telnetia.app.models.data.settings.AppCountModel;
import com.telnetia.app.models.data.settings.SettingsModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The app's one settings store: every value lives in the preference file "Orvel" under the keys
 * that AppHelper.logout wipes. Until the server's settings are downloaded, getSettings answers
 * the default settings shipped in res/raw/default_settings.json.
 */
public class PrefsStore {

    /**
     * Every accessor opens the file by this name, so renaming it leaves the old values behind in
     * the old file.
     */
    public static final String PREFS_NAME = "Orvel";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null for an absent key; the model getters test that with isBlank, while
     * getOngoingNotificationTitle and getSelectedLive pass the null on to their callers.
     */
    private static String read(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /**
     * apply updates the in-memory map at once and writes the file asynchronously, so a read right
     * after it in the same process already sees the new value.
     */
    private static void write(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * A stored server JSON wins; a blank or missing one falls back to the bundled raw default, and
     * a failure reading that resource gives an empty SettingsModel.
     */
    public static SettingsModel getSettings(Context context) {
        String json = read(context, "settings");
        if (StringUtils.isBlank(json)) {
            // The \A delimiter matches only at the start of input, so next returns the whole
            // resource as one token; an empty resource makes next throw into the catch below.
            try (InputStream in = context.getResources().openRawResource(R.raw.default_settings);
                 Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                json = scanner.next();
            } catch (Exception e) {
                return new SettingsModel();
            }
        }
        // The default text is never written back, so every call rereads and reparses the resource
        // until saveSettings stores a value.
        return SettingsModel.fromJson(json);
    }

    public static void saveSettings(Context context, String json) {
        write(context, "settings", json);
    }

    public static LocalSettingsModel getLocalSettings(Context context) {
        String json = read(context, "KEY_LOCAL_SETTINGS");
        // With nothing stored, the default comes from createDefault as JSON and is parsed like a
        // stored value.
        return LocalSettingsModel.fromJson(StringUtils.isBlank(json) ? LocalSettingsModel.createDefault() : json);
    }

    public static void saveLocalSettings(Context context, LocalSettingsModel settings) {
        write(context, "KEY_LOCAL_SETTINGS", LocalSettingsModel.toJson(settings));
    }

    /**
     * An absent key reads as true, so a fresh install counts as a first launch until
     * setFirstLaunchDone runs.
     */
    public static boolean isFirstLaunch(Context context) {
        return prefs(context).getBoolean("KEY_FIRSTLAUNCH", true);
    }

    public static void setFirstLaunchDone(Context context) {
        prefs(context).edit().putBoolean("KEY_FIRSTLAUNCH", false).apply();
    }

    public static boolean isActivated(Context context) {
        return prefs(context).getBoolean("KEY_ACTIVATED", false);
    }

    public static void setActivated(Context context) {
        prefs(context).edit().putBoolean("KEY_ACTIVATED", true).apply();
    }

    public static boolean isTosAccepted(Context context) {
        return prefs(context).getBoolean("KEY_TOS_ACCEPTED", false);
    }

    public static void setTosAccepted(Context context) {
        prefs(context).edit().putBoolean("KEY_TOS_ACCEPTED", true).apply();
    }

    /** Whether the upgrade notice of this version was shown; the first ask marks it shown. */
    public static boolean isUpgradeNoticeShown(Context context) {
        // The app version is part of the key, so each version gets its own flag and a new version
        // starts as not shown.
        String key = "KEY_UPGRADE_NOTICE_" + DeviceInfo.getAppVersion(context);
        boolean shown = prefs(context).getBoolean(key, false);
        // The flag is written before returning, so the first call for a version returns false and
        // every later call returns true.
        prefs(context).edit().putBoolean(key, true).apply();
        return shown;
    }

    /** The activation type: "FG", "M3uUrl" or "Xtream"; empty before any activation. */
    public static String getActivatedType(Context context) {
        return prefs(context).getString("KEY_ACTIVATED_TYPE", "");
    }

    public static void saveActivatedType(Context context, String type) {
        write(context, "KEY_ACTIVATED_TYPE", type);
    }

    public static FGModel getFgSettings(Context context) {
        String json = read(context, "KEY_FG_SETTINGS");
        return StringUtils.isBlank(json) ? null : FGModel.fromJson(json);
    }

    public static void saveFgSettings(Context context, FGModel model) {
        write(context, "KEY_FG_SETTINGS", FGModel.toJson(model));
    }

    public static XtreamModel getXtreamSettings(Context context) {
        String json = read(context, "KEY_XTREAM_SETTINGS");
        return StringUtils.isBlank(json) ? null : XtreamModel.fromJson(json);
    }

    public static void saveXtreamSettings(Context context, XtreamModel model) {
        write(context, "KEY_XTREAM_SETTINGS", XtreamModel.toJson(model));
    }

    /**
     * Any type other than "tv" or "radio", null included, shares the Xtream key; for example
     * "movie" reads and writes KEY_XTREAM_TOPIC.
     */
    private static String topicKey(String type) {
        if ("tv".equals(type)) return "KEY_TV_TOPIC";
        if ("radio".equals(type)) return "KEY_RADIO_TOPIC";
        return "KEY_XTREAM_TOPIC";
    }

    /** The selected topic of a channel type; a topic with no id when none is selected yet. */
    public static TopicModel getTopic(Context context, String type) {
        String json = read(context, topicKey(type));
        return StringUtils.isBlank(json) ? new TopicModel("", "", "") : TopicModel.fromJson(json);
    }

    public static void saveTopic(Context context, String type, TopicModel topic) {
        write(context, topicKey(type), TopicModel.toJson(topic));
    }

    public static ArrayList<NotificationTopic> getNotificationTopics(Context context) {
        String json = read(context, "KEY_NOTIFICATIONS_TOPICS");
        // The default topics returned for a missing list are not saved until
        // saveNotificationTopics is called.
        return StringUtils.isBlank(json) ? NotificationTopic.createDefaultTopics() : NotificationTopic.parseList(json);
    }

    public static void saveNotificationTopics(Context context, ArrayList<NotificationTopic> topics) {
        write(context, "KEY_NOTIFICATIONS_TOPICS", NotificationTopic.listToJson(topics));
    }

    public static AppCountModel getAppCount(Context context) {
        String json = read(context, "KEY_APP_COUNT");
        return StringUtils.isBlank(json) ? new AppCountModel(0, 0, 0, 0) : AppCountModel.fromJson(json);
    }

    public static void saveAppCount(Context context, AppCountModel model) {
        write(context, "KEY_APP_COUNT", AppCountModel.toJson(model));
    }

    /** The title of the ongoing "still playing" notification. */
    public static void saveOngoingNotificationTitle(Context context, String title) {
        write(context, "KEY_ONGOING_TITLE", title);
    }

    public static String getOngoingNotificationTitle(Context context) {
        return read(context, "KEY_ONGOING_TITLE");
    }

    /** The id of the channel the player plays, highlighted in the player's channel strip. */
    public static void saveSelectedLive(Context context, String idLive) {
        write(context, "KEY_SELECTED_LIVE", idLive);
    }

    public static String getSelectedLive(Context context) {
        return read(context, "KEY_SELECTED_LIVE");
    }

    public static void saveLastShowDate(Context context) {
        prefs(context).edit().putLong("KEY_LAST_INTERSTITIAL", System.currentTimeMillis()).apply();
    }

    /** An interstitial shows at most once per the settings' time_int minutes. */
    public static boolean shouldShowInterstitial(Context context) {
        long last = prefs(context).getLong("KEY_LAST_INTERSTITIAL", 0);
        // With time_int 5 the gap must reach 5 × 60000 = 300000 ms. With nothing stored, last is
        // 0, so the gap is the whole current time and the check passes. A time_int of 0 lets every
        // check pass. Each call parses the settings again through getSettings.
        return System.currentTimeMillis() - last >= getSettings(context).getAdsModel().getTimeInt() * 60000L;
    }

    /** A one-time flag, e.g. a tutorial the user has closed ("action_swap", "action_edit"). */
    public static boolean isFlagSet(Context context, String flag) {
        // Any string works as a flag key; an unset flag reads false, and setFlag only ever turns
        // it true.
        return prefs(context).getBoolean(flag, false);
    }

    public static void setFlag(Context context, String flag) {
        prefs(context).edit().putBoolean(flag, true).apply();
    }
}
