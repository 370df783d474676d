/*
 * Represents one match with two teams, images, scores, a channel and a URL, filled by Gson from a
 * JSON array. parseList does the conversion, and channel is the only field with a setter.
 */
package com.telnetia.app.models.data;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchModel {
    private String channel;
    private String date;
    private String firstTeam;
    private String firstTeamImage;
    private String firstTeamScore;
    private String id;
    /**
     * The "secondt" spellings must match the JSON keys exactly for Gson to fill them; correcting
     * the spelling here alone would leave these fields null.
     */
    private String secondtTeam;
    private String secondtTeamImage;
    private String secondtTeamScore;
    private String title;
    private String topic;
    private String url;

    // ----------------------------------------------------------------------------------------
    // basic
    // ----------------------------------------------------------------------------------------

    public static ArrayList<MatchModel> parseList(String data) {
        // Errors are swallowed: bad input returns an empty list, and an error partway keeps the
        // matches already added.
        ArrayList<MatchModel> models = new ArrayList<>();
        try {
            Gson mapper = new Gson();
            JSONArray jsonArray = new JSONArray(data);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                models.add(mapper.fromJson(object.toString(), MatchModel.class));
            }
        } catch (Exception e) {
        }
        return models;
    }

    // ----------------------------------------------------------------------------------------
    // accessors
    // ----------------------------------------------------------------------------------------

    public String getChannel() {
        return channel;
    }

    public String getDate() {
        return date;
    }

    public String getFirstTeam() {
        return firstTeam;
    }

    public String getFirstTeamImage() {
        return firstTeamImage;
    }

    public String getFirstTeamScore() {
        return firstTeamScore;
    }

    public String getSecondtTeam() {
        return secondtTeam;
    }

    public String getSecondtTeamImage() {
        return secondtTeamImage;
    }

    public String getSecondtTeamScore() {
        return secondtTeamScore;
    }

    public String getTopic() {
        return topic;
    }

    public String getUrl() {
        return url;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
