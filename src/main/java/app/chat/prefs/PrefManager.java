/*
 * Keeps chat state in one private SharedPreferences file. That state is the time of the last
 * public message for a cooldown, an outgoing message queue and a block list stored as Gson JSON
 * arrays, login, friends and chat-enabled flags, a device id created on first use, and the user's
 * own profile. Every list change reads the whole list, edits it in memory and writes the full JSON
 * back with apply(). Readers fall back to an empty list or a default value when data is missing or
 * can't be parsed.
 */
package app.chat.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.log.AppLog;
import app.util.RegistrationState;

import com.telnetia.app.chat.model.MessageModel;
import com.telnetia.app.chat.model.MyInfoModel;
import com.telnetia.app.chat.model.UserModel;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class PrefManager {

    /**
     * Every key below lives in this one preferences file.
     */
    private static final String XMPP_USER_PREF = "XMPP_USER_PREF";
    private static final String KEY_LAST_PUBLIC_MESSAGE = "KEY_LAST_PUBLIC_MESSAGE";
    private static final String KEY_MESSAGES_QUEUE = "KEY_MESSAGES_QUEUE";
    private static final String KEY_BLOCK_LIST = "KEY_BLOCK_LIST";
    private static final String KEY_LOGGED_IN = "KEY_LOGGED_IN";
    private static final String KEY_GOT_FRIENDS = "KEY_GOT_FRIENDS";
    private static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";
    private static final String KEY_USER_INFO = "KEY_USER_INFO";

    public static int pendingCount;

    public static void saveLastPublicMessageTime(Context context) {
        // Stored as a decimal string of epoch millis; isPublicMessageCooldownOver parses it back
        // with Long.parseLong.
        long time = new Date().getTime();

        SharedPreferences preferences = context.getSharedPreferences(XMPP_USER_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LAST_PUBLIC_MESSAGE, String.valueOf(time));
        editor.apply();
    }

    public static boolean isPublicMessageCooldownOver(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(XMPP_USER_PREF, Context.MODE_PRIVATE);
        // When no time was ever saved, a fixed past millis value makes the first check report the
        // cooldown as over.
        String prevTime = preferences.getString(KEY_LAST_PUBLIC_MESSAGE, "1540211115129");

        long now = new Date().getTime();
        long then = Long.parseLong(prevTime);

        // Integer division drops fractions, so 5.9 s gives 5 and returns false while 6 s returns
        // true; a clock set back gives a negative diff and false.
        long diff = (now - then) / 1000L;
        return diff > 5L;
    }

    public static void addMessageToQueue(Context context, MessageModel model) {
        // No duplicate check, so adding the same message twice stores two entries.
        ArrayList<MessageModel> messageModels = getMessagesQueue(context);
        messageModels.add(model);
        String data = new Gson().toJson(messageModels);
        SharedPreferences preferences = context.getSharedPreferences(XMPP_USER_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_MESSAGES_QUEUE, data);
        editor.apply();

        AppLog.info("xmpp: PrefManager: addMessageToQueue: list = %s", data);
    }

    public static void removeMessageFromQueue(Context context, MessageModel model) {
        ArrayList<MessageModel> messageModels = getMessagesQueue(context);
        for (int i = 0; i < messageModels.size(); i++) {
            // Removes every entry with a matching id; the i-- keeps the index on the element that
            // slid into the removed slot.
            if (messageModels.get(i).getId().equals(model.getId())) {
                messageModels.remove(i);
                i--;
            }
        }
        String data = new Gson().toJson(messageModels);
        SharedPreferences preferences = context.getSharedPreferences(XMPP_USER_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_MESSAGES_QUEUE, data);
        editor.apply();

        AppLog.info("xmpp: PrefManager: removeMessageFromQueue: list = %s", data);
    }

    public static void addUserToBlockList(Context context, UserModel model) {
        ArrayList<UserModel> userModels = getBlockList(context);
        // isUserBlocked reads the list again from preferences and compares by id only, so a user
        // already listed is not added twice.
        if (!isUserBlocked(context, model)) {
            userModels.add(model);
            String data = new Gson().toJson(userModels);
            SharedPreferences preferences = context.getSharedPreferences(XMPP_USER_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_BLOCK_LIST, data);
            editor.apply();

            AppLog.info("xmpp: PrefManager: addUserToBlockList: list = %s", data);
        } else {
            AppLog.info("xmpp: PrefManager: addUserToBlockList: user found");
        }
    }

    public static boolean isUserBlocked(Context context, UserModel model) {
        boolean found = false;
        ArrayList<UserModel> userModels = getBlockList(context);
        for (int i = 0; i < userModels.size(); i++) {
            if (userModels.get(i).getId().equals(model.getId())) {
                found = true;
                break;
            }
        }
        return found;
    }

    private static ArrayList<UserModel> getBlockList(Context context) {
        ArrayList<UserModel> userModels = new ArrayList<>();
        JSONArray array;
        try {
            SharedPreferences preferences = context.getSharedPreferences(XMPP_USER_PREF, Context.MODE_PRIVATE);
            // With no stored list the empty string makes JSONArray throw; the catch then returns
            // an empty list, or the entries parsed before a bad element.
            String data = preferences.getString(KEY_BLOCK_LIST, "");
            Gson mapper = new Gson();
            array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                // Each element is turned back into a JSON string and parsed again by Gson into a
                // model.
                userModels.add(mapper.fromJson(array.getJSONObject(i).toString(), UserModel.class));
            }
        } catch (Exception e) {
            // missing or unreadable data: keep whatever was parsed so far
        }

        return userModels;
    }

    public static ArrayList<MessageModel> getMessagesQueue(Context context) {
        ArrayList<MessageModel> messageModels = new ArrayList<>();
        JSONArray array;
        try {
            SharedPreferences preferences = context.getSharedPreferences(XMPP_USER_PREF, Context.MODE_PRIVATE);
            // Same parsing and fallback as getBlockList, applied to the message queue.
            String data = preferences.getString(KEY_MESSAGES_QUEUE, "");
            Gson mapper = new Gson();
            array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                messageModels.add(mapper.fromJson(array.getJSONObject(i).toString(), MessageModel.class));
            }
        } catch (Exception e) {
            // missing or unreadable data: keep whatever was parsed so far
        }

        return messageModels;
    }

    public static boolean isLoggedIn(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(XMPP_USER_PREF, Context.MODE_PRIVATE);
        // False until setLoggedIn has been called.
        return preferences.getBoolean(KEY_LOGGED_IN, false);
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        SharedPreferences preferences = context.getSharedPreferences(XMPP_USER_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_LOGGED_IN, loggedIn);
        editor.apply();
    }

    public static boolean gotFriends(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(XMPP_USER_PREF, Context.MODE_PRIVATE);
        // False until setGotFriends has been called.
        return preferences.getBoolean(KEY_GOT_FRIENDS, false);
    }

    public static void setGotFriends(Context context, boolean gotFriends) {
        SharedPreferences preferences = context.getSharedPreferences(XMPP_USER_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_GOT_FRIENDS, gotFriends);
        editor.apply();
    }

    public static String getDeviceId(Context context) {
        String deviceId;
        // A null context returns "empty" and stores nothing.
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(XMPP_USER_PREF, Context.MODE_PRIVATE);
            deviceId = preferences.getString(KEY_DEVICE_ID, "");

            if (ChatUtils.isBlank(deviceId)) {
                // The id is created on first use and stored, so later calls return the same value;
                // apply() updates the in-memory preferences at once, so the next read in this
                // process sees it.
                deviceId = UuidUtil.newUuid();
                saveDeviceId(context, deviceId);
            }
        } else {
            deviceId = "empty";
        }

        return deviceId;
    }

    private static void saveDeviceId(Context context, String deviceId) {
        SharedPreferences preferences = context.getSharedPreferences(XMPP_USER_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_DEVICE_ID, deviceId);
        editor.apply();
    }

    public static void setUserInfo(Context context, MyInfoModel model) {
        // Replaces the whole stored profile; no fields are merged.
        String data = new Gson().toJson(model);
        SharedPreferences preferences = context.getSharedPreferences(XMPP_USER_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_USER_INFO, data);
        editor.apply();
    }

    public static MyInfoModel getUserInfo(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(XMPP_USER_PREF, Context.MODE_PRIVATE);
            String data = preferences.getString(KEY_USER_INFO, "");
            // If Gson throws while parsing, a new MyInfoModel is returned in place of the
            // exception.
            return new Gson().fromJson(data, MyInfoModel.class);
        } catch (Exception e) {
            return new MyInfoModel();
        }
    }

    /** Whether the chat is on: for a user who isn't restricted, unless the home screen turned it off (a restricted user on a new version). */
    public static boolean isChatEnabled(Context context) {
        // The RegistrationState default applies only while the key has never been written; once
        // setChatEnabled stores a value, that value wins.
        return context.getSharedPreferences(XMPP_USER_PREF, Context.MODE_PRIVATE).getBoolean("KEY_CHAT_ENABLED", !RegistrationState.isRestricted(context));
    }

    public static void setChatEnabled(Context context, boolean enabled) {
        // Uses the same literal key as isChatEnabled, so the two must change together.
        context.getSharedPreferences(XMPP_USER_PREF, Context.MODE_PRIVATE).edit().putBoolean("KEY_CHAT_ENABLED", enabled).apply();
    }
}
