/*
 * Holds one row of the `lives` table as a Room entity, and builds instances from JSON text with
 * Gson. Columns take the public field names, except `lastPlayTime` and `lastSource`, which are
 * stored as `last_play_time` and `last_source`. The four indexes serve lookups by topic plus type,
 * by `id_live`, by `name` and by the favorite flag. The getters and setters read and write the
 * same public fields that Room and Gson fill directly, so all three paths see the same state.
 */
package com.telnetia.app.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

import app.log.AppLog;

import org.json.JSONArray;

@SuppressWarnings("all")
@Entity(tableName = "lives", indices = {@Index(value = {"id_topic", "type"}), @Index(value = "id_live"), @Index(value = "name"), @Index(value = "is_favorite")})
public class LiveData {
    @PrimaryKey(autoGenerate = true)
    public int uid;
    public int order_id;
    public String id_live;
    public String name;
    public String url;
    public String img_url;
    public String type;
    public String agent;
    public String backup;
    public String id_topic;
    public String name_topic;
    public String img_url_topic;
    public boolean is_favorite;
    // The database schema stores this column as TEXT, so a Date value must be converted on its way
    // in and out of the row.
    @ColumnInfo(name = "last_play_time")
    public Date lastPlayTime;
    @ColumnInfo(name = "last_source")
    public int lastSource;

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setBackup(String backup) {
        this.backup = backup;
    }

    public void setIdTopic(String id_topic) {
        this.id_topic = id_topic;
    }

    public void setIdLive(String id_live) {
        this.id_live = id_live;
    }

    public void setImgUrl(String img_url) {
        this.img_url = img_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOrderId(int order_id) {
        this.order_id = order_id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl(){
        return img_url;
    }

    public String getIdTopic(){
        return id_topic;
    }

    public String getIdLive(){
        return id_live;
    }

    public String getName(){
        return name;
    }

    public String getAgent(){
        return agent;
    }

    public String getType(){
        return type;
    }

    public String getBackup(){
        return backup;
    }

    public String getUrl(){
        return url;
    }

    // Gson matches JSON keys against the Java field names, so the input must use keys such as
    // `id_live` or `img_url`. Any field missing from the JSON keeps its default: 0, false or null.
    // A parse error is thrown to the caller, because this method does not catch it.
    public static LiveData fromJson(String json) {
        Gson jsonMapper = new Gson();
        LiveData liveData = jsonMapper.fromJson(json, LiveData.class);
        return liveData;
    }

    // The outer array is parsed with org.json, and then each element's text is mapped by Gson. Any
    // exception ends the loop and is only logged, so the items read before it stay in the result.
    // For example, if the third element is bad, the list holds two items. The method never returns
    // null, and "[]" gives an empty list.
    public static ArrayList<LiveData> fromJsonArray(String json) {
        ArrayList<LiveData> result = new ArrayList<>();
        try {
            Gson jsonMapper = new Gson();
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                LiveData item = jsonMapper.fromJson(jsonArray.get(i).toString(), LiveData.class);
                result.add(item);
            }
        }
        catch (Exception ex) {
            AppLog.info("Mira_test: LiveData: convertToArrayListModel: Exception = %s", (ex.getMessage()));
        }
        return result;
    }
}
