/*
 * Describes one app listing, filled by Gson from server JSON or built locally with just a title
 * and image. parseList turns a JSON array into a list, and fromJson and toJson convert single
 * entries.
 */
package com.telnetia.app.models.data;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppModel {
    private String apkpure;
    private String aptoide;
    private String image;
    private String title;
    private String url;

    /**
     * The store links and url stay null for entries built here; only Gson-parsed entries can have
     * them.
     */
    public AppModel(String title, String image) {
        this.title = title;
        this.image = image;
    }

    // ----------------------------------------------------------------------------------------
    // basic
    // ----------------------------------------------------------------------------------------

    public static ArrayList<AppModel> parseList(String data) {
        // The list is returned even on failure: an error stops the loop silently, so bad input
        // gives an empty or partial list and never throws.
        ArrayList<AppModel> models = new ArrayList<>();
        try {

            Gson mapper = new Gson();
            JSONArray jsonArray = new JSONArray(data);


            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                // Each element is turned back into text and parsed by Gson, which fills the fields
                // whose names match the JSON keys.
                models.add(mapper.fromJson(object.toString(), AppModel.class));
            }

        } catch (Exception e) {
        }

        return models;
    }

    public static AppModel fromJson(String json) {
        Gson converter = new Gson();

        return converter.fromJson(json, AppModel.class);
    }

    public static String toJson(AppModel model) {
        Gson converter = new Gson();
        return converter.toJson(model);
    }

    // ----------------------------------------------------------------------------------------
    // getter
    // ----------------------------------------------------------------------------------------

    public String getApkpure() {
        return apkpure;
    }

    public String getAptoide() {
        return aptoide;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
