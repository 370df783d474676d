/*
 * Chat user for chatkit, identified by id, with an optional name and gender code. Its JID appends
 * a fixed domain to the id, its avatar path is derived from the id, and it converts to and from
 * JSON with a default Gson.
 */
package com.telnetia.app.chat.model;

import com.google.gson.Gson;
import com.telnetia.app.R;
import com.stfalcon.chatkit.commons.models.IUser;

import app.chat.prefs.ImagePaths;
import app.util.StringUtils;

public class UserModel implements IUser {

    private String id;
    private String name;
    private String gender;

    /**
     * This form leaves name and gender null, unlike the two-argument form, which sets gender to
     * "u".
     */
    public UserModel(String id) {
        this.id = id;
    }

    public UserModel(final String id, final String name) {
        this.id = id;
        this.name = name;
        this.gender = "u";
    }

    public UserModel(final String id, final String name, final String gender) {
        this.id = id;
        this.name = name;
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    public String getJid() {
        // e.g. id "7" gives "7@domainname".
        return id + "@domainname";
    }

    public static String toJson(UserModel userModel) {
        Gson gson = new Gson();
        return gson.toJson(userModel);
    }

    public static UserModel fromJson(String modelString) {
        Gson gson = new Gson();
        return gson.fromJson(modelString, UserModel.class);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return ImagePaths.profilesImagePath + getId() + ".jpg";
    }

    /**
     * Both return paths give the transparent drawable, so the result is the same for every gender
     * value.
     */
    public int getGenderIconRes() {
        if (StringUtils.isEmpty(gender)) {
            return R.drawable.transparent;
        }

        return R.drawable.transparent;
    }
}
