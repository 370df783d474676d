/*
 * Represents one live channel parsed by Gson from server JSON, with fields named after the JSON
 * keys. resolveUrls reads the stored Xtream settings and rewrites the main URL and each backup URL
 * through AdvancedUrl. saveChannels parses a JSON array and writes each channel to the database
 * through updateLiveById. equals and hashCode compare only the id, type, url, agent and backup
 * fields, and treat blank values as missing.
 */
package com.telnetia.app.models.data;

import android.content.Context;

import com.telnetia.app.db.LiveDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;

import app.log.AppLog;

import app.util.PrefsStore;
import app.util.StringUtils;

import org.json.JSONArray;

public class LiveModel {
    private String id_topic;
    private String id_live;
    private String name_topic;
    private String name;
    private String type;
    /**
     * Holds AdvancedUrl JSON, which resolveUrls parses and rewrites.
     */
    private String url;
    private String img_url;
    private String img_url_topic;
    private String agent;
    /**
     * Holds BackupLiveModel list text, where each url part is itself AdvancedUrl JSON.
     */
    private String backup;

    // ----------------------------------------------------------------------------------------
    // basic
    // ----------------------------------------------------------------------------------------


    public static ArrayList<LiveModel> parseList(String live) {
        ArrayList<LiveModel> models = new ArrayList<>();
        try {
            Gson converter = new Gson();
            JSONArray jsonArray = new JSONArray(live);

            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is parsed on its own; an error stops the loop and logs, keeping the
                // channels parsed before it.
                models.add(converter.fromJson(jsonArray.get(i).toString(), LiveModel.class));

            }

        } catch (Exception e) {
            AppLog.info("Dev_test: LiveModel: convertToArrayListModel: Exception = %s", e.getMessage());
        }

        return models;
    }

    public static LiveModel fromJson(String json) {
        Gson parser = new Gson();
        return parser.fromJson(json, LiveModel.class);
    }

    public static String toJson(LiveModel live) {
        Gson converter = new Gson();
        return converter.toJson(live);
    }

    public static String listToJson(ArrayList<LiveModel> modelArableList) {
        Gson converter = new Gson();
        return converter.toJson(modelArableList);
    }

    public static LiveModel resolveUrls(Context context, LiveModel live) {
        // Without settings, the agent stays "shai", which applyAgentAndSsl treats as no override,
        // and SSL stays off, so acceptSSL becomes "0".
        String agent = "shai";
        boolean ssl = false;

        // getXtreamSettings is called again for each value rather than reused.
        if (PrefsStore.getXtreamSettings(context) != null) {
            agent = PrefsStore.getXtreamSettings(context).getAgent();
            ssl = PrefsStore.getXtreamSettings(context).isAcceptSSL();
        }


        if (live != null) {

            if (!StringUtils.isBlank(live.getUrl())) {
                // The channel is changed in place and also returned, so callers can use either.
                String url = AdvancedUrl.applyAgentAndSsl(live.getUrl(), agent, ssl);
                live.setUrl(url);
            }

            if (!StringUtils.isBlank(live.getBackup())) {
                String backup = live.getBackup();
                // Backup text is parsed, each url is rewritten, and the list is turned back into
                // text. Example: "u1 -- a1 -;- " becomes the rewritten u1, then " -- a1 -;- ".
                ArrayList<BackupLiveModel> backupLiveModels = BackupLiveModel.parseList(backup);

                for (BackupLiveModel model : backupLiveModels) {
                    String backupUrl = AdvancedUrl.applyAgentAndSsl(model.getUrl(), agent, ssl);
                    model.setUrl(backupUrl);
                }
                live.setBackup(BackupLiveModel.listToString(backupLiveModels));
            }

        }
        return live;
    }

    /**
     * Each parsed channel is passed to updateLiveById, with id_live last. Topic fields and type are
     * not passed. An exception stops the loop, and earlier updates stay.
     */
    public static void saveChannels(Context context, String json) {
        try {
            ArrayList<LiveModel> newChannels = LiveModel.parseList(json);

            for (int i = 0; i < newChannels.size(); i++) {

                // Arguments follow updateLiveById's parameter order with id_live last; changing
                // this order would write values to the wrong columns.
                LiveDatabase.getInstance(context).liveDao().updateLiveById(newChannels.get(i).name,
                        newChannels.get(i).url,
                        newChannels.get(i).img_url,
                        newChannels.get(i).agent,
                        newChannels.get(i).backup,
                        newChannels.get(i).id_live
                );
            }

        } catch (Exception e) {
            AppLog.info("xmpp: DBHelper: updateChannelsByIds: error = %s", e.getMessage());
        }

    }

    // ----------------------------------------------------------------------------------------
    // accessors
    // ----------------------------------------------------------------------------------------


    public String getAgent() {
        return agent;
    }

    // ----------------------------------------------------------------------------------------
    // overrides
    // ----------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LiveModel)) {
            return false;
        }
        LiveModel other = (LiveModel) obj;

        // For each field, null and blank both count as missing. Two missing values match, one
        // missing and one present do not, and two present values must be equal. Name, image and
        // topic fields are not compared.
        if (StringUtils.isBlank(this.id_live) && !StringUtils.isBlank(other.id_live)) {
            return false;
        }
        if (!StringUtils.isBlank(this.id_live) && StringUtils.isBlank(other.id_live)) {
            return false;
        }
        if (!StringUtils.isBlank(this.id_live) && !StringUtils.isBlank(other.id_live) && !this.id_live.equals(other.id_live)) {
            return false;
        }


        if (StringUtils.isBlank(this.type) && !StringUtils.isBlank(other.type)) {
            return false;
        }
        if (!StringUtils.isBlank(this.type) && StringUtils.isBlank(other.type)) {
            return false;
        }
        if (!StringUtils.isBlank(this.type) && !StringUtils.isBlank(other.type) && !this.type.equals(other.type)) {
            return false;
        }


        if (StringUtils.isBlank(this.url) && !StringUtils.isBlank(other.url)) {
            return false;
        }
        if (!StringUtils.isBlank(this.url) && StringUtils.isBlank(other.url)) {
            return false;
        }
        if (!StringUtils.isBlank(this.url) && !StringUtils.isBlank(other.url) && !this.url.equals(other.url)) {
            return false;
        }


        if (StringUtils.isBlank(this.agent) && !StringUtils.isBlank(other.agent)) {
            return false;
        }
        if (!StringUtils.isBlank(this.agent) && StringUtils.isBlank(other.agent)) {
            return false;
        }
        if (!StringUtils.isBlank(this.agent) && !StringUtils.isBlank(other.agent) && !this.agent.equals(other.agent)) {
            return false;
        }


        if (StringUtils.isBlank(this.backup) && !StringUtils.isBlank(other.backup)) {
            return false;
        }
        if (!StringUtils.isBlank(this.backup) && StringUtils.isBlank(other.backup)) {
            return false;
        }
        if (!StringUtils.isBlank(this.backup) && !StringUtils.isBlank(other.backup) && !this.backup.equals(other.backup)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;

        // Blank fields add 0, so two objects equal under equals, including null against "", always
        // get the same sum.
        result += StringUtils.isBlank(id_live) ? 0 : id_live.hashCode();
        result += StringUtils.isBlank(type) ? 0 : type.hashCode();
        result += StringUtils.isBlank(url) ? 0 : url.hashCode();
        result += StringUtils.isBlank(agent) ? 0 : agent.hashCode();
        result += StringUtils.isBlank(backup) ? 0 : backup.hashCode();

        return result;
    }

    public String getBackup() {
        return backup;
    }

    public String getIdLive() {
        return id_live;
    }

    public String getIdTopic() {
        return id_topic;
    }

    public String getImgUrl() {
        return img_url;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }


    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setBackup(String backup) {
        this.backup = backup;
    }

    public void setIdLive(String id_live) {
        this.id_live = id_live;
    }

    public void setIdTopic(String id_topic) {
        this.id_topic = id_topic;
    }

    public void setImgUrl(String img_url) {
        this.img_url = img_url;
    }

    public void setImgUrlTopic(String img_url_topic) {
        this.img_url_topic = img_url_topic;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameTopic(String name_topic) {
        this.name_topic = name_topic;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
