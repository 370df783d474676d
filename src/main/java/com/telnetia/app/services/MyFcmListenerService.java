/*
 * Handles Firebase Cloud Messaging data messages and token refreshes. onMessageReceived turns the
 * data map into a JSONObject and branches on its "type". Settings payloads are saved. Text, link
 * and live payloads raise notifications. Live and favourite payloads update the local databases
 * and post EventBus events so subscribers can refresh, and chat payloads are stored and may be
 * notified. Most types must first pass matchesTarget, which compares the message's destination,
 * activation, "fgs" and topic lists with values from PrefsStore; "message_chat" instead needs a
 * logged-in user. onNewToken sends a fresh login request carrying the new token.
 */
package com.telnetia.app.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telnetia.app.MyApplication;
import com.telnetia.app.chat.model.MessageModel;
import com.telnetia.app.chat.model.MyInfoModel;
import com.telnetia.app.chat.model.event.UpdateDialog;
import com.telnetia.app.db.LiveData;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.fragments.LiveFragment;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.models.data.LocalSettingsModel;
import com.telnetia.app.models.data.NotificationTopic;
import com.telnetia.app.models.event.RefreshFavourite;
import com.telnetia.app.models.event.RefreshLiveSingle;
import com.telnetia.app.shows.db.ShowData;
import com.telnetia.app.shows.db.ShowDatabase;

import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;

import app.network.LoginRequest;

import app.chat.prefs.ChatDatabaseHelper;
import app.chat.prefs.ChatUtils;
import app.chat.prefs.PrefManager;

import app.log.AppLog;

import app.util.DeviceInfo;
import app.util.NotificationHelper;
import app.util.PrefsStore;
import app.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every branch runs on the messaging callback, and a failure anywhere in it ends the whole
 * message.
 */
public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Handle a push notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppLog.info("xmpp: MyFcmListenerService: onMessageReceived");

        // A message whose data map is empty, such as a notification-only payload, is ignored here.
        if (remoteMessage.getData().size() > 0) {
            try {
                LocalSettingsModel settingsModel = PrefsStore.getLocalSettings(getApplicationContext());
                Map<String, String> params = remoteMessage.getData();
                // Built from a Map of strings, so every value is a string and getString returns it
                // unchanged.
                JSONObject json = new JSONObject(params);

                AppLog.info("xmpp: MyFcmListenerService: onMessageReceived: remoteMessage = %s", remoteMessage.getData());

                // getString throws when a key is absent, and any exception reaches the catch
                // below. A message missing any key read on its path is therefore dropped and
                // logged, even if an earlier step already ran.
                if (StringUtils.isEmpty(json.getString("type")))
                    return;

                // A type not listed below matches no case and the message is silently dropped.
                String type = json.getString("type");
                switch (type) {
                    case "settings":
                    case "update_settings":
                        if (!matchesTarget(json)) return;
                        // The "settings" value is stored as a raw string; no check of its content
                        // happens here.
                        PrefsStore.saveSettings(getApplicationContext(), json.getString("settings"));
                        break;
                    case "message":
                    case "message_normal":
                        if (!matchesTarget(json)) return;
                        // Normal notifications switched off in the local settings stop this type
                        // after the target check.
                        if (!settingsModel.isNormalNotification()) return;
                        String strMessage = null;
                        String strTab = null;
                        // An Arabic locale reads only "message"; any other locale reads only
                        // "message_en". "tab" is always read. For example, a non-Arabic device
                        // with message_en "Hi" and tab "2" shows a tab notification, while an
                        // empty tab shows nothing.
                        if (Locale.getDefault().getLanguage().equals("ar")) {
                            if (!StringUtils.isEmpty(json.getString("message")))
                                strMessage = json.getString("message");
                        } else {
                            if (!StringUtils.isEmpty(json.getString("message_en")))
                                strMessage = json.getString("message_en");
                        }
                        if (!StringUtils.isEmpty(json.getString("tab")))
                            strTab = json.getString("tab");
                        if (!StringUtils.isEmpty(strMessage) && !StringUtils.isEmpty(strTab))
                            NotificationHelper.showTabNotification(getApplicationContext(), strMessage, strTab);
                        break;
                    case "message_link":
                        if (!matchesTarget(json)) return;
                        if (!settingsModel.isNormalNotification()) return;
                        // Unlike the plain message branch, a non-Arabic device falls back to the
                        // Arabic "message" when "message_en" is empty. "message_en" must still be
                        // present, or getString throws first.
                        if (Locale.getDefault().getLanguage().equals("ar")) {
                            if (!StringUtils.isEmpty(json.getString("message")) && !StringUtils.isEmpty(json.getString("url")))
                                NotificationHelper.showLinkNotification(getApplicationContext(), json.getString("message"), json.getString("url"));
                        } else {
                            if (!StringUtils.isEmpty(json.getString("message_en")) && !StringUtils.isEmpty(json.getString("url")))
                                NotificationHelper.showLinkNotification(getApplicationContext(), json.getString("message_en"), json.getString("url"));
                            else if (!StringUtils.isEmpty(json.getString("message")) && !StringUtils.isEmpty(json.getString("url")))
                                NotificationHelper.showLinkNotification(getApplicationContext(), json.getString("message"), json.getString("url"));
                        }
                        break;
                    // The database update and refresh event happen before the notification setting
                    // is checked, so they take effect even when normal notifications are off.
                    case "message_live":
                        if (!matchesTarget(json)) return;
                        if (!StringUtils.isEmpty(json.getString("data"))) {
                            LiveModel liveModel = LiveModel.fromJson(json.getString("data"));

                            // The row to change is picked by the live id, and its name, stream
                            // URLs, image, agent and backup are overwritten with the pushed
                            // values.
                            LiveDatabase.getInstance(getApplicationContext()).liveDao()
                                    .updateLiveById(liveModel.getName(), liveModel.getUrl(), liveModel.getImgUrl(), liveModel.getAgent(), liveModel.getBackup(), liveModel.getIdLive());
                            EventBus.getDefault().post(new RefreshLiveSingle(liveModel));
                        }
                        // Here break has the same effect as return, since nothing follows the
                        // switch.
                        if (!settingsModel.isNormalNotification()) {
                            break;
                        }
                        if (Locale.getDefault().getLanguage().equals("ar")) {
                            if (!StringUtils.isEmpty(json.getString("message")) && !StringUtils.isEmpty(json.getString("data"))) {
                                AppLog.info("xmpp: MyFcmListenerService: MessageModel %n ID = %s ", json);
                                NotificationHelper.showLiveNotification(getApplicationContext(), json.getString("message"), json.getString("data"));
                            }
                        } else {
                            if (!StringUtils.isEmpty(json.getString("message_en")) && !StringUtils.isEmpty(json.getString("data"))) {
                                AppLog.info("xmpp: MyFcmListenerService: MessageModel %n ID = %s ", json);
                                NotificationHelper.showLiveNotification(getApplicationContext(), json.getString("message_en"), json.getString("data"));
                            }
                        }
                        break;
                    // Chat messages skip matchesTarget entirely; only login status gates them.
                    case "message_chat":
                        if (!PrefManager.isLoggedIn(getApplicationContext())) {
                            break;
                        }
                        if (!StringUtils.isEmpty(json.getString("data"))) {
                            // The payload arrives URL-encoded and is decoded as UTF-8. The decoded
                            // string is also passed to the notification as its payload.
                            String strModel = URLDecoder.decode(json.getString("data"), "UTF-8");
                            MessageModel messageModel = MessageModel.fromJson(strModel);
                            boolean isReadOnly = false;
                            // A message whose sender is the logged-in user is an echo of one sent
                            // from here. It is marked sent and updated under its receiver, and is
                            // never treated as blocked.
                            if (messageModel.getUser().getId().equals(PrefManager.getUserInfo(getApplicationContext()).getId())) {
                                messageModel.setSentSuccess(true);
                                new ChatDatabaseHelper(getApplicationContext()).updateMessage(messageModel, messageModel.getReceiver());
                                isReadOnly = false;
                            } else {
                                // A blocked sender makes the message read-only: it is neither
                                // stored nor posted as an event, only logged below.
                                isReadOnly = PrefManager.isUserBlocked(getApplicationContext(), messageModel.getUser());
                            }
                            if (!isReadOnly) {
                                ChatDatabaseHelper db = new ChatDatabaseHelper(getApplicationContext());
                                // A notification is shown only when storeMessage returns true. The
                                // two events below are posted whether or not storing succeeded.
                                if (db.storeMessage(messageModel)) {
                                    // No notification is shown while MyApplication.sessionId
                                    // equals the sender's id.
                                    if (MyApplication.sessionId == null || !MyApplication.sessionId.equals(messageModel.getUser().getId())) {
                                        // isFriendMuted returns a string, and only "0" allows the
                                        // notification. Login and the message-notification setting
                                        // are checked again as well.
                                        if (db.isFriendMuted(messageModel.getUser()).equals("0") && PrefManager.isLoggedIn(getApplicationContext()))
                                            if (settingsModel.isMessageNotification())
                                                NotificationHelper.showMessageNotification(getApplicationContext(),
                                                        messageModel.getUser().getName(),
                                                        messageModel.getText(),
                                                        messageModel.getCreatedAt(),
                                                        messageModel.getUser().getAvatar(),
                                                        strModel,
                                                        messageModel.getUser().getId());
                                    }
                                }
                                EventBus.getDefault().post(messageModel);
                                EventBus.getDefault().post(new UpdateDialog(messageModel));
                            }
                            AppLog.info("xmpp: MyFcmListenerService: MessageModel %n ID = %s %n Text = %s %n Date = %s %n SenderID = %s %n SenderName = %s %n SenderImage = %s",
                                    messageModel.getId(),
                                    messageModel.getText(),
                                    messageModel.getCreatedAt(),
                                    messageModel.getUser().getId(),
                                    messageModel.getUser().getName(),
                                    messageModel.getUser().getAvatar());
                        }
                        break;
                    // Both favourite types share the target check and parsing, then branch again
                    // on the type.
                    case "message_fav_delete_live_fav":
                    case "message_fav_add_live_fav":
                        if (!matchesTarget(json)) return;
                        if (!StringUtils.isEmpty(json.getString("data"))) {
                            LiveData liveData = LiveData.fromJson(json.getString("data"));
                            switch (type) {
                                case "message_fav_add_live_fav":
                                    // Insertion happens only when the live is not already in the
                                    // favourite topic. Its order becomes the current maximum plus
                                    // one; a maximum of 4 gives the new entry 5.
                                    if (!LiveDatabase.getInstance(getApplicationContext()).liveDao().isLiveInTopic(liveData.getIdLive(), LiveFragment.FAVOURITE_TOPIC_ID)) {
                                        liveData.setOrderId(LiveDatabase.getInstance(getApplicationContext()).liveDao().getMaxOrder(LiveFragment.FAVOURITE_TOPIC_ID) + 1);
                                        LiveDatabase.getInstance(getApplicationContext()).liveDao().insert(liveData);
                                    }
                                    // The refresh event is posted even when nothing changed, for
                                    // example on a duplicate add.
                                    EventBus.getDefault().post(new RefreshFavourite(true, false, "live_fav"));
                                    break;
                                case "message_fav_delete_live_fav":
                                    // Removal is only attempted when the entry exists, so a
                                    // repeated delete just posts the refresh.
                                    if (LiveDatabase.getInstance(getApplicationContext()).liveDao().isLiveInTopic(liveData.getIdLive(), LiveFragment.FAVOURITE_TOPIC_ID)) {
                                        LiveDatabase.getInstance(getApplicationContext()).liveDao().removeFromFavorites(liveData.getIdLive(), LiveFragment.FAVOURITE_TOPIC_ID);
                                    }
                                    EventBus.getDefault().post(new RefreshFavourite(true, false, "live_fav"));
                                    break;
                            }
                        }
                        break;
                    case "message_fav_add_show_fav":
                    case "message_fav_delete_show_fav":
                        if (!matchesTarget(json)) return;
                        if (!StringUtils.isEmpty(json.getString("data"))) {
                            ShowData showData = ShowData.fromJson(json.getString("data"));
                            // A payload that fails to parse into a ShowData, or that has an empty
                            // id, is dropped with no event.
                            if (showData != null && !StringUtils.isEmpty(showData.getId())) {
                                switch (type) {
                                    case "message_fav_add_show_fav":
                                        // Show favourites are stored under the "fav" key, and the
                                        // existence check keeps duplicate adds from inserting
                                        // twice.
                                        if (!ShowDatabase.getInstance(getApplicationContext()).showDao().exists("fav", showData.getId())) {
                                            ShowDatabase.getInstance(getApplicationContext()).showDao().insert(showData);
                                        }
                                        EventBus.getDefault().post(new RefreshFavourite(true, false, "show_fav"));
                                        break;
                                    case "message_fav_delete_show_fav":
                                        if (ShowDatabase.getInstance(getApplicationContext()).showDao().exists("fav", showData.getId())) {
                                            ShowDatabase.getInstance(getApplicationContext()).showDao().delete("fav", showData.getId());
                                        }
                                        EventBus.getDefault().post(new RefreshFavourite(true, false, "show_fav"));
                                        break;
                                }
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                AppLog.info("xmpp: MyFcmListenerService: onMessageReceived: Exception = %s ", e.toString());
            }
        }
    }

    /**
     * Called when the messaging token changes; the token is forwarded only by re-running login.
     */
    @Override
    public void onNewToken(String string) {
        AppLog.info("xmpp: MyFcmListenerService: Refreshed getInstanceId token");
        uploadToken(string);
    }

    /**
     * Nothing happens when no user is logged in. The token is not kept here, so one that arrives
     * before login is never sent by this method.
     */
    private void uploadToken(String string) {
        if (!PrefManager.isLoggedIn(getApplicationContext()))
            return;

        MyInfoModel myInfo = PrefManager.getUserInfo(getApplicationContext());
        if (myInfo != null) {
            // Logs in again with the stored id, password and device id plus the new token, so the
            // server records the current token. The final argument is null.
            new LoginRequest(getApplicationContext(), LoginRequest.getDefaultTag())
                    .login(myInfo.getId(),
                            myInfo.getPassword(),
                            PrefManager.getDeviceId(getApplicationContext()),
                            string,
                            DeviceInfo.getAppVersion(getApplicationContext()),
                            DeviceInfo.getAppId(getApplicationContext()),
                            null);
        }
    }

    /**
     * Checks run in order, and any failure returns false. The app must be activated, and
     * "destinations", "activations" and "topics" must each be present and non-empty; a missing
     * "topics" reaches the final return false. An "FG" activation also needs a matching "fgs".
     */
    private boolean matchesTarget(JSONObject json) {
        if (!PrefsStore.isActivated(getApplicationContext()))
            return false;
        try {
            // Matching is by substring: "all" anywhere in the string passes, as does the app id
            // appearing anywhere in it.
            if (json.has("destinations") && !StringUtils.isEmpty(json.getString("destinations"))) {
                String destinations = json.getString("destinations");
                if (destinations.contains("all") || destinations.contains(DeviceInfo.getAppId(getApplicationContext()))) {
                    /* pass */
                } else return false;
            } else return false;

            if (json.has("activations") && !StringUtils.isEmpty(json.getString("activations"))) {
                String activations = json.getString("activations");
                // The device's activation type must appear in the list unless the list contains
                // "all".
                if (activations.contains("all") || activations.contains(PrefsStore.getActivatedType(getApplicationContext()))) {
                    /* pass */
                } else return false;

                if (PrefsStore.getActivatedType(getApplicationContext()).equals("FG")) {
                    if (json.has("fgs") && !StringUtils.isEmpty(json.getString("fgs"))) {
                        String fgs = json.getString("fgs");
                        // The code is wrapped in underscores so that only a whole entry matches.
                        // For code 12, "_12_" matches, while "_112_" does not.
                        if (fgs.contains("all") || fgs.contains("_" + PrefsStore.getFgSettings(getApplicationContext()).getCode() + "_")) {
                            /* pass */
                        } else return false;
                    } else return false;
                }
            } else return false;

            if (json.has("topics") && !StringUtils.isEmpty(json.getString("topics"))) {
                String topics = json.getString("topics");
                // "all" accepts the message without looking at the user's topics.
                if (topics.contains("all"))
                    return true;
                for (NotificationTopic topic : PrefsStore.getNotificationTopics(getApplicationContext())) {
                    // Only topics whose state is "1" count, and their id is matched as a substring
                    // of the topics string.
                    if (topic.getState().equals("1") && topics.contains(topic.getId()))
                        return true;
                }
                return false;
            }
        } catch (JSONException ex) {
            // Any JSON read failure in the checks rejects the message instead of passing it on.
            AppLog.info("xmpp: MyFcmListenerService: JSONException = %s ", ex.getMessage());
            return false;
        }
        return false;
    }
}
