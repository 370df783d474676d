/*
 * Static helpers shared by the screens: a dp-based screen-size calculation, closing the live
 * player task, handing a stream to an external casting app, opening a wireless-display settings
 * screen, logging out, sharing the app, and device checks. Several helpers reach the single live
 * activity and player fragment through their static getInstance calls and do nothing when those
 * return null. Logout runs in a fixed order: it stops network and chat activity, wipes stored
 * preferences and local databases, installs a random guest identity, and only then returns to the
 * start screen. The fullscreen and picture-in-picture checks both follow isTvDevice, so each call
 * also logs the device type.
 */
package app.util;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.telnetia.app.M3uPlayer.model.XtreamModel;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.LiveActivity;
import com.telnetia.app.chat.model.MyInfoModel;
import com.telnetia.app.chat.services.ConnectXmpp;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.fragments.PlayerFragment;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.models.data.settings.ServerSettingsModel;
import com.telnetia.app.models.data.settings.SettingsModel;
import com.telnetia.app.shows.db.ShowDatabase;

import app.chat.prefs.ChatDatabaseHelper;
import app.chat.prefs.ChatUtils;
import app.chat.prefs.PrefManager;
import app.log.AppLog;

import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper {
    /**
     * Converts the display size from pixels to dp, takes the shorter side for portrait or the
     * longer side for any other orientation value, and divides it by resizeFraction, truncating to
     * int. Example: 1080x1920 px at density 3 is 360x640 dp, so portrait with fraction 2 gives
     * 360/2 = 180 and landscape gives 640/2 = 320. A fraction of 0 makes a float infinity, which
     * the int cast turns into Integer.MAX_VALUE.
     */
    public static int getScreenDimension(Context context, float resizeFraction, int orientation) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float width = displayMetrics.widthPixels / displayMetrics.density;
        float height = displayMetrics.heightPixels / displayMetrics.density;
        int min = 0;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                min = (int) (Math.min(width, height) / resizeFraction);
                break;
            default:
                min = (int) (Math.max(width, height) / resizeFraction);
                break;
        }
        return min;
    }

    /**
     * finishAffinity closes the live activity and the activities beneath it in its task that share
     * its affinity; nothing happens when no live activity instance exists.
     */
    public static void finishAllActivities() {
        if (LiveActivity.getInstance() != null) {
            LiveActivity.getInstance().finishAffinity();
        }
    }

    /**
     * Acts only on API 24 and later, when the device reports picture-in-picture support, and only
     * while the live activity is actually in that mode; otherwise the player is left running.
     */
    public static void closePlayerIfInPip(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                if (LiveActivity.getInstance() != null) {
                    if (LiveActivity.getInstance().isInPictureInPictureMode()) {
                        finishAllActivities();
                    }
                }
            }
        }
    }

    /**
     * Checks run in order: the casting app must be installed, the model must have a non-blank URL
     * and agent, and redirect-type agents are refused with a wait message, since their final
     * stream URL is not known yet. Each refusal shows a toast and returns without pausing the
     * player.
     */
    public static void castToWebCaster(Context context, Activity activity, LiveModel liveModel) {
        if (context == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        try {
            // check if app is installed
            if (!NavigationHelper.isPackageInstalled(context, "com.instantbits.cast.webvideo")) {
                Toast.makeText(context, activity.getText(R.string.message_web_caster_not_installed), Toast.LENGTH_LONG).show();
                return;
            }
            if (liveModel == null || StringUtils.isBlank(liveModel.getUrl()) || StringUtils.isBlank(liveModel.getAgent())) {
                Toast.makeText(context, activity.getText(R.string.message_video_can_not_be_casted), Toast.LENGTH_LONG).show();
                return;
            }
            String agent = liveModel.getAgent();
            String url = liveModel.getUrl();
            if (Objects.equals(agent, "redirect") || Objects.equals(agent, "double_redirect")) {
                Toast.makeText(context, activity.getText(R.string.message_please_wait_load_stream), Toast.LENGTH_LONG).show();
                return;
            }
            // For the "advanced" agent the URL field holds a JSON object rather than an address;
            // every other agent string is sent as the User-Agent header as it stands.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Bundle bundle = new Bundle();
            if (Objects.equals(agent, "advanced")) {
                try {
                    // Example: {"url":"u","agent":"a","headers":{"Referer":"r"}} makes the URL u
                    // and the header bundle {User-Agent: a, Referer: r}. A parse failure or a
                    // missing "url" key is only logged, so the raw JSON text stays as the URL and
                    // the bundle keeps whatever was added before the error.
                    JSONObject jsonObject = new JSONObject(url);
                    if (!StringUtils.isBlank(jsonObject.getString("url"))) {
                        url = jsonObject.getString("url");
                    }
                    if (!StringUtils.isBlank(jsonObject.optString("agent"))) {
                        bundle.putString("User-Agent", jsonObject.getString("agent"));
                    }
                    // optString returns a non-blank text whenever any headers value exists;
                    // getJSONObject then throws into the catch below if that value is not an
                    // object.
                    if (!StringUtils.isBlank(jsonObject.optString("headers"))) {
                        JSONObject headers = jsonObject.getJSONObject("headers");
                        Iterator<?> keys = headers.keys();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            bundle.putString(key, headers.getString(key));
                        }
                    }
                } catch (JSONException e) {
                    AppLog.info("Dev_test: enableWebCaster: JSONException = %s", e.getMessage());
                }
            } else {
                bundle.putString("User-Agent", agent);
            }
            // add liveModel title, if any
            if (!StringUtils.isBlank(liveModel.getName())) {
                intent.putExtra("title", liveModel.getName());
            }
            // The header bundle goes out under the platform's HTTP headers extra key so the
            // receiving player can send the same headers when it fetches the stream.
            intent.putExtra("android.media.intent.extra.HTTP_HEADERS", bundle);
            intent.putExtra("secure_uri", true);
            intent.setDataAndType(Uri.parse(url), "video/*");
            // Pinning the package keeps the view intent from opening a chooser or another video
            // app; if that package has no matching activity, the inner catch shows an error toast.
            intent.setPackage("com.instantbits.cast.webvideo");
            try {
                // pause player
                if (PlayerFragment.getInstance() != null) {
                    // The local player is paused before the hand-off, so it stays paused even when
                    // startActivity then fails.
                    PlayerFragment.getInstance().pausePlayer();
                }
                // open player in WebCast
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // show error message if can not open the stream in web cast player
                Toast.makeText(context, activity.getText(R.string.message_web_caster_error), Toast.LENGTH_LONG).show();
            }
        } catch (Throwable e) {
            AppLog.info("dev_test: enableWebCaster: error = %s", e.getMessage());
        }
    }

    /**
     * Tries four settings actions in turn, each one only after the previous startActivity threw.
     * The toast appears only when all four fail, and the outer catch covers failures such as the
     * toast itself.
     */
    public static void openWifiDisplaySettings(Context context, Activity activity) {
        if (context == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            // NEW_TASK is needed because the intent is started from the plain context, which need
            // not be an activity; the same intent object is reused and only its action changes
            // between attempts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                intent.setAction("android.settings.CAST_SETTINGS");
                context.startActivity(intent);
            } catch (Throwable throwable) {
                AppLog.info("Dev_test: CAST_SETTINGS error = %s", throwable.getMessage());
                try {
                    intent.setAction("com.htc.wifidisplay.CONFIGURE_MODE_NORMAL"); // HTC
                    context.startActivity(intent);
                } catch (Throwable throwable1) {
                    AppLog.info("Dev_test: open WiFi display settings in HTC error = %s", throwable1.getMessage());
                    try {
                        intent.setAction("com.samsung.wfd.LAUNCH_WFD_PICKER_DLG"); // Samsung
                        context.startActivity(intent);
                    } catch (Throwable throwable2) {
                        AppLog.info("Dev_test: open WiFi display settings in Samsung error = %s", throwable2.getMessage());
                        try {
                            intent.setAction("android.settings.WIFI_DISPLAY_SETTINGS");
                            context.startActivity(intent);
                        } catch (Throwable throwable3) {
                            AppLog.info("Dev_test: WIFI_DISPLAY_SETTINGS error = %s", throwable3.getMessage());
                            Toast.makeText(context, activity.getString(R.string.message_can_not_performed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            AppLog.info("dev_test: enablingWiFiDisplay: error = %s", e.getMessage());
        }
    }

    /**
     * Returns true for every context; the argument is not read.
     */
    public static boolean canUseFeature(Context context) {
        return true;
    }

    /**
     * A null context counts as not alive, and a non-activity context always counts as alive. For
     * an activity, finishing means not alive; from API 17 a destroyed activity also counts, while
     * older versions check finishing only.
     */
    public static boolean isActivityAlive(Context context) {
        if (context == null) {
            return false;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            if (activity.isFinishing()) {
                return false;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    return !activity.isDestroyed();
                }
            }
        }
        return true;
    }

    public static void logout(Context context, Activity appCompatActivity) {
        // Disconnect from xmppConnection
        ConnectXmpp.disconnect(context);
        // cancel all pending requests
        RequestManager.getInstance(context.getApplicationContext()).getRequestQueue().cancelAll(request -> true);
        // clear XMPP data
        SharedPreferences sharedPref = context.getSharedPreferences("XMPP_USER_PREF", Context.MODE_PRIVATE);
        // Each key is removed through its own editor with an asynchronous apply; the keys not
        // listed here stay in both preference files.
        sharedPref.edit().remove("KEY_LOGGED_IN").apply();
        sharedPref.edit().remove("KEY_GOT_FRIENDS").apply();
        sharedPref.edit().remove("KEY_USER_INFO").apply();
        sharedPref.edit().remove("KEY_MESSAGES_QUEUE").apply();
        sharedPref.edit().remove("KEY_BLOCK_LIST").apply();
        SharedPreferences sharedPreferences = context.getSharedPreferences("Orvel", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove("KEY_ACTIVATED").apply();
        sharedPreferences.edit().remove("settings").apply();
        sharedPreferences.edit().remove("KEY_LOCAL_SETTINGS").apply();
        sharedPreferences.edit().remove("KEY_NOTIFICATIONS_TOPICS").apply();
        sharedPreferences.edit().remove("KEY_XTREAM_SETTINGS").apply();
        sharedPreferences.edit().remove("KEY_FIRSTLAUNCH_XTREAM").apply();
        sharedPreferences.edit().remove("KEY_FG_SETTINGS").apply();
        sharedPreferences.edit().remove("KEY_TV_TOPIC").apply();
        sharedPreferences.edit().remove("KEY_RADIO_TOPIC").apply();
        sharedPreferences.edit().remove("KEY_XTREAM_TOPIC").apply();
        // clear XMPP database
        ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(context);
        // Local chat data is cleared before the guest identity is written, so the new guest starts
        // with no stored conversations.
        chatDatabaseHelper.clearDatabase();
        // clear all data from local database
        try {
            // A failure in any of the three removals is logged and skips the rest of them, but
            // logout still continues to the guest setup and navigation.
            LiveDatabase.getInstance(context).topicDao().removeAll();
            LiveDatabase.getInstance(context).liveDao().removeAll();
            ShowDatabase.getInstance(context).showDao().removeAll();
        } catch (Exception e) {
            AppLog.info("dev_test: Helper: logout: error = %s", e.getMessage());
        }
        // initialize guest user
        String randomSuffix = ChatUtils.generateRandomSuffix();
        // The guest id is the random suffix joined to a fixed placeholder domain, and the suffix
        // also fills both name fields of the new user info.
        String jid = randomSuffix + "@notloggedin.com";
        PrefManager.setUserInfo(context, new MyInfoModel(ChatUtils.toChatId(jid), jid, randomSuffix, randomSuffix, "", "", ""));
        // open start activity
        NavigationHelper.openStart(context, appCompatActivity);
    }

    /**
     * The share text is built from three parts: an optional extra-message line, a fixed line
     * naming the app and the support email, and an optional link line. The link depends on
     * MyApplication.userAgent, and any other value leaves it empty.
     */
    public static void shareApp(Context context, String extraMessage) {
        String url = "";
        if (!ChatUtils.isBlank(MyApplication.userAgent)) {
            if (MyApplication.userAgent.equals("FG")) {
                // For "FG" the link is the server code URL followed by "/" and the stored code.
                // Example: base URL "b" and code "123" give "b/123"; without the server URL but
                // with a code the link is just "/123".
                if (context != null && PrefsStore.getSettings(context) != null) {
                    SettingsModel settings_model = PrefsStore.getSettings(context);
                    if (settings_model.getServerSettingsModel() != null) {
                        ServerSettingsModel server_settings_model = settings_model.getServerSettingsModel();
                        if (server_settings_model.getFgcodeUrl() != null) {
                            url = url + server_settings_model.getFgcodeUrl();
                        }
                    }
                }
                if (context != null && PrefsStore.getFgSettings(context) != null) {
                    url = url + "/" + PrefsStore.getFgSettings(context).getCode();
                }
            } else if (MyApplication.userAgent.equals("M3uUrl") || MyApplication.userAgent.equals("Xtream")) {
                // For the M3u and Xtream modes the link is the stored Xtream URL as it stands.
                if (context != null && PrefsStore.getXtreamSettings(context) != null) {
                    XtreamModel m = PrefsStore.getXtreamSettings(context);
                    if (m != null) {
                        url = m.getUrl();
                    }
                }

            }
        }
        String shortSharingInfo = context.getResources().getString(R.string.message_share_url_1) +
                " " + context.getResources().getString(R.string.app_name) +
                System.getProperty("line.separator") +
                PrefsStore.getSettings(context).getServerSettingsModel().getSupportEmail();
        if (!StringUtils.isBlank(url)) {
            shortSharingInfo = shortSharingInfo +
                    System.getProperty("line.separator") +
                    context.getResources().getString(R.string.message_share_url_2) +
                    System.getProperty("line.separator") +
                    url;
        }
        // extra message by user
        String sharingInfo = shortSharingInfo;
        if (!StringUtils.isBlank(extraMessage)) {
            sharingInfo = context.getResources().getString(R.string.message_share_url_0) +
                    " " +
                    extraMessage +
                    System.getProperty("line.separator") +
                    shortSharingInfo;
        }
        // build intent
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharingInfo);
        shareIntent.setType("text/plain");
        // The chooser wraps the send intent so the user picks the target app each time. NEW_TASK
        // is added because the context passed in need not be an activity.
        shareIntent = Intent.createChooser(shareIntent, context.getResources().getString(R.string.app_name));
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareIntent);
    }

    /**
     * A device counts as a TV only when the UI mode type is television; a null context or a
     * missing service gives false. Every call writes a log line.
     */
    public static boolean isTvDevice(Context context) {
        if (context != null) {
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                AppLog.info("Dev_test: Running on a TV Device");
                return true;
            }
        }
        AppLog.info("Dev_test: Running on a non-TV Device");
        return false;
    }

    /** The player goes full screen by itself only where the screen can rotate, i.e. not on a TV. */
    public static boolean isFullscreenEnabled(Context context) {
        return !isTvDevice(context);
    }

    /** Picture-in-picture is not offered on a TV. */
    public static boolean isPipBlocked(Context context) {
        return isTvDevice(context);
    }

    /** Channel artwork is fetched only while the device is online. */
    public static boolean isImagesEnabled(Context context) {
        return NetworkUtils.isOnline(context);
    }
}
