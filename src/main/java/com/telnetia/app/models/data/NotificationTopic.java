/*
 * Represents a notification topic with an id, a string-resource title and an on/off state.
 * createDefaultTopics builds the starting set, and listToJson and parseList convert lists to and
 * from JSON.
 */
package com.telnetia.app.models.data;

import com.telnetia.app.R;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationTopic {
    private String id;
    /**
     * Holds a string resource id rather than text, so the saved JSON contains the int value.
     */
    private int title;
    /**
     * Kept as a string; every default topic starts with "1".
     */
    private String state;

    public NotificationTopic(String id, int title, String state) {
        this.id = id;
        this.title = title;
        this.state = state;
    }

    /**
     * Errors are swallowed, so malformed JSON gives an empty or partial list.
     */
    public static ArrayList<NotificationTopic> parseList(String data) {
        ArrayList<NotificationTopic> models = new ArrayList<>();
        try {
            Gson mapper = new Gson();
            JSONArray jsonArray = new JSONArray(data);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                models.add(mapper.fromJson(object.toString(), NotificationTopic.class));
            }
        } catch (Exception e) {
        }
        return models;
    }

    public static String listToJson(ArrayList<NotificationTopic> models) {
        Gson mapper = new Gson();
        return mapper.toJson(models);
    }

    public static ArrayList<NotificationTopic> createDefaultTopics() {
        ArrayList<NotificationTopic> notificationTopics = new ArrayList<>();
        // Seven topics are created, each with state "1"; the id strings are the topic keys.
        notificationTopics.add(new NotificationTopic("arabic_sport", R.string.message_topic_notification_arabic_sport, "1"));
        notificationTopics.add(new NotificationTopic("world_sport", R.string.message_topic_notification_world_sport, "1"));
        notificationTopics.add(new NotificationTopic("arabic_series", R.string.message_topic_notification_arabic_series, "1"));
        notificationTopics.add(new NotificationTopic("world_series", R.string.message_topic_notification_world_series, "1"));
        notificationTopics.add(new NotificationTopic("arabic_news", R.string.message_topic_notification_arabic_news, "1"));
        notificationTopics.add(new NotificationTopic("world_news", R.string.message_topic_notification_world_news, "1"));
        notificationTopics.add(new NotificationTopic("music", R.string.message_topic_notification_music, "1"));

        return notificationTopics;
    }

    // ----------------------------------------------------------------------------------------
    // getter
    // ----------------------------------------------------------------------------------------

    public String getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public int getTitle() {
        return title;
    }
    // ----------------------------------------------------------------------------------------
    // Setter
    // ----------------------------------------------------------------------------------------

    public void setState(String state) {
        this.state = state;
    }
}
