/*
 * Holds one row of the `topics` table as a Room entity, and converts between lists of it and JSON
 * or plain id lists. `type` is not set by the constructor, so callers must call `setType` before
 * inserting if rows are to be found by the DAO's type queries. The list builders catch every
 * exception and return whatever they built before the failure.
 */
package com.telnetia.app.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;

@SuppressWarnings("all")
@Entity(tableName = "topics")
public class TopicData {
    @PrimaryKey(autoGenerate = true)
    public int uid;

    public String id_topic;
    public String name_topic;
    public String img_url_topic;
    public String type;

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Room and callers build topics through this constructor. `uid` stays 0, so an insert assigns
     * a new id, and `type` stays null.
     */
    public TopicData(String id_topic, String name_topic, String img_url_topic) {
        this.id_topic = id_topic;
        this.name_topic = name_topic;
        this.img_url_topic = img_url_topic;
    }

    public static ArrayList<TopicData> fromJsonArray(String json) {
        ArrayList<TopicData> result = new ArrayList<>();
        try {
            Gson jsonMapper = new Gson();
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                // `getJSONObject` throws for an element that is not an object. The exception is
                // swallowed and ends the loop, so the result keeps only the elements before it.
                TopicData item = jsonMapper.fromJson(jsonArray.getJSONObject(i).toString(), TopicData.class);
                result.add(item);
            }
        }
        catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Each id serves as both `id_topic` and `name_topic`, with an empty image URL. For ["a","b"],
     * this gives two topics: ("a","a","") and ("b","b",""). A null list throws inside the try and
     * gives an empty result.
     */
    public static ArrayList<TopicData> fromIds(ArrayList<String> ids) {
        ArrayList<TopicData> result = new ArrayList<>();
        try {
            for (int i = 0; i < ids.size(); i++) {
                TopicData data = new TopicData(ids.get(i), ids.get(i), "");
                result.add(data);
            }
        }
        catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Writes every field, `uid` and `type` included, with Gson's field-name keys. The output
     * therefore uses the same keys that `fromJsonArray` reads.
     */
    public static String toJson(ArrayList<TopicData> items) {
        Gson jsonMapper = new Gson();
        return jsonMapper.toJson(items);
    }

}
