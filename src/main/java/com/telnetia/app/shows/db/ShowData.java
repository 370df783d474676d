package com.telnetia.app.shows.db;

import com.google.gson.Gson;
import com.telnetia.app.models.data.LiveModel;

import java.util.ArrayList;
import java.util.List;

import app.log.AppLog;
import app.util.StringUtils;

import org.json.JSONArray;

/**
 * A show topic, a show, an episode or one of an episode's links, as the server sends them. Stored
 * rows carry a type ("fav" or "his"); a row is known by its id within its type.
 */
@SuppressWarnings("all")
public class ShowData {
    public int uid;
    public String id;
    public String name;
    public String title;
    public String image;
    public String url;
    public String agent;
    public String backup;
    public String type;
    public String parent_id;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return image;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setParentId(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setBackup(String backup) {
        this.backup = backup;
    }

    public static ShowData fromJson(String json) {
        return new Gson().fromJson(json, ShowData.class);
    }

    public static String toJson(ShowData show) {
        return new Gson().toJson(show);
    }

    // Never returns null; on malformed JSON it returns the items parsed before the failure.
    public static ArrayList<ShowData> fromJsonArray(String json) {
        ArrayList<ShowData> result = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(fromJson(jsonArray.get(i).toString()));
            }
        } catch (Exception ex) {
            AppLog.info("Mira_test: ShowData: fromJsonArray: Exception = %s", ex.getMessage());
        }
        return result;
    }

    public static String toJsonArray(List<ShowData> shows) {
        return new Gson().toJson(shows);
    }

    private static ShowData copy(ShowData show) {
        return fromJson(toJson(show));
    }

    /** The episode as stored in the history: it keeps its show's id as parent and its full name as title. */
    public static ShowData forEpisode(ShowData episode, ShowData show) {
        ShowData result = copy(episode);
        result.parent_id = show.id;
        if (!StringUtils.isBlank(episode.name)) result.title = episode.name;
        if (StringUtils.isBlank(episode.image)) result.image = show.image;
        return result;
    }

    /** The item (an episode, or a link of one) with the names, image and parent of the show it belongs to. */
    public static ShowData merge(ShowData item, ShowData show) {
        ShowData result = copy(item);
        if (!StringUtils.isBlank(show.name)) result.name = show.name;
        if (!StringUtils.isBlank(show.title)) result.title = show.title;
        if (!StringUtils.isBlank(show.image)) result.image = show.image;
        if (!StringUtils.isBlank(show.parent_id)) result.parent_id = show.parent_id;
        return result;
    }

    /** A stored episode turned back into its show, which opens the show's episodes. */
    public static ShowData copyOf(ShowData entry) {
        ShowData result = copy(entry);
        if (!StringUtils.isBlank(entry.parent_id)) result.id = entry.parent_id;
        result.uid = 0;
        result.type = null;
        return result;
    }

    public static LiveModel toPlayerData(ShowData show) {
        LiveModel live = new LiveModel();
        live.setIdLive(show.id);
        live.setName(show.name);
        live.setUrl(show.url);
        live.setImgUrl(show.image);
        live.setAgent(show.agent);
        live.setBackup(show.backup);
        live.setIdTopic(show.parent_id);
        live.setType("SHOW_MODEL");
        return live;
    }

    public static ShowData fromLiveModel(LiveModel live) {
        ShowData show = new ShowData();
        show.id = live.getIdLive();
        show.name = live.getName();
        show.title = live.getName();
        show.image = live.getImgUrl();
        show.url = live.getUrl();
        show.agent = live.getAgent();
        show.backup = live.getBackup();
        show.parent_id = live.getIdTopic();
        return show;
    }
}
