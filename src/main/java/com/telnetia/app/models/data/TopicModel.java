/*
 * Represents a channel topic with an id, name and image URL, converted to and from JSON with Gson.
 * parseList reads arrays, listToJson writes them, and fromJson replaces null input with an
 * empty-field topic.
 */
package com.telnetia.app.models.data;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicModel {
    private String id_topic;
    private String name_topic;
    private String img_url_topic;

    public TopicModel(String idTopic, String nameTopic, String imgUrlTopic) {
        this.id_topic = idTopic;
        this.name_topic = nameTopic;
        this.img_url_topic = imgUrlTopic;
    }

    /**
     * Errors are swallowed: bad input gives an empty list, and an error partway keeps the topics
     * already parsed.
     */
    public static ArrayList<TopicModel> parseList(String topic) {
        ArrayList<TopicModel> models = new ArrayList<>();
        try {
            Gson converter = new Gson();
            JSONArray jsonArray = new JSONArray(topic);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                models.add(converter.fromJson(object.toString(), TopicModel.class));
            }

        } catch (Exception e) {

        }

        return models;
    }

    public static TopicModel fromJson(String json) {

        // Null input is replaced by the JSON of a topic with three empty strings, so the result
        // has empty fields instead of the null Gson would return.
        if (json == null) {
            json = TopicModel.toJson(new TopicModel("", "", ""));
        }

        Gson converter = new Gson();

        return converter.fromJson(json, TopicModel.class);
    }

    public static String toJson(TopicModel channel) {
        Gson converter = new Gson();
        return converter.toJson(channel);
    }

    public static String listToJson(ArrayList<TopicModel> channels) {
        Gson converter = new Gson();
        return converter.toJson(channels);
    }

    public String getIdTopic() {
        return id_topic;
    }

    public String getImgUrlTopic() {
        return img_url_topic;
    }

    public String getNameTopic() {
        return name_topic;
    }
}
