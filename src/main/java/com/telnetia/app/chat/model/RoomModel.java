/*
 * Chat room description with name, topic, occupancy counts, password flag and an image name,
 * converted to and from JSON with a default Gson.
 */
package com.telnetia.app.chat.model;

import com.google.gson.Gson;

import app.chat.prefs.ImagePaths;

public class RoomModel {

    private String id;
    private String name;
    private String description;
    private String topic;
    /**
     * Both counts are stored as given; nothing here checks that numOccupants stays within
     * maxOccupants.
     */
    private int maxOccupants;
    private int numOccupants;

    private boolean isPasswordProtected;
    private String image;

    public RoomModel(String id, String name, String description, String topic, int maxOccupants, int numOccupants, boolean isPasswordProtected, String image) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.topic = topic;
        this.maxOccupants = maxOccupants;
        this.numOccupants = numOccupants;
        this.isPasswordProtected = isPasswordProtected;
        this.image = image;
    }

    public static String toJson(RoomModel dialogModel) {
        Gson gson = new Gson();
        return gson.toJson(dialogModel);
    }

    /**
     * Gson sets fields by reflection; keys absent from the JSON leave the counts at 0 and
     * isPasswordProtected false.
     */
    public static RoomModel fromJson(String modelString) {
        Gson gson = new Gson();
        return gson.fromJson(modelString, RoomModel.class);
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    /**
     * image holds a file name without extension, e.g. "lobby" gives roomsImagePath + "lobby.jpg";
     * a null image gives a path ending in "null.jpg".
     */
    public String getImageUrl() {
        return ImagePaths.roomsImagePath + image + ".jpg";
    }

    public int getMaxOccupants() {
        return maxOccupants;
    }

    public String getName() {
        return name;
    }

    public int getNumOccupants() {
        return numOccupants;
    }

    public String getTopic() {
        return topic;
    }

    public boolean isPasswordProtected() {
        return isPasswordProtected;
    }
}
