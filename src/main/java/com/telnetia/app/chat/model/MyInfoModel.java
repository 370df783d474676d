/*
 * User profile record holding id, email, name, password, gender, API key and creation time as
 * strings. It converts to and from JSON with a default Gson, whose keys are the field names as
 * written, e.g. api_key and created_at.
 */
package com.telnetia.app.chat.model;

import com.google.gson.Gson;
import com.telnetia.app.R;

import app.chat.prefs.ImagePaths;
import app.util.StringUtils;

public class MyInfoModel {

    private String id;
    private String email;
    private String name;

    private String password;
    private String gender;

    private String api_key;
    private String created_at;

    /**
     * With this empty constructor every field starts null until filled from JSON.
     */
    public MyInfoModel() {
    }

    public MyInfoModel(String id, String email, String name, String password, String gender, String api_key, String created_at) {
        this.id = id;
        this.email = email;
        this.name = name;
        this.password = password;
        this.gender = gender;
        this.api_key = api_key;
        this.created_at = created_at;
    }

    public static String toJson(MyInfoModel dialogModel) {
        Gson gson = new Gson();
        return gson.toJson(dialogModel);
    }

    public static MyInfoModel fromJson(String modelString) {
        Gson gson = new Gson();
        return gson.fromJson(modelString, MyInfoModel.class);
    }

    public String getCreatedAt() {
        return created_at;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getAvatarUrl() {
        return ImagePaths.profilesImagePath + getId() + ".jpg";
    }

    /**
     * Maps gender codes: "m" gives the male icon, "f" the female icon, and empty or any other
     * value, such as "u" or uppercase "M", gives the transparent drawable.
     */
    public int getGenderIconRes() {
        // Switching on a null string throws NullPointerException, so this guard has to run before
        // the switch.
        if (StringUtils.isEmpty(gender)) {
            return R.drawable.transparent;
        }

        switch (gender) {
            case "m":
                return R.drawable.icon_male;
            case "f":
                return R.drawable.icon_female;
        }

        return R.drawable.transparent;
    }
}
