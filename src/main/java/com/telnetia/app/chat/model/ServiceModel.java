/*
 * Read-only service entry with a title, user and room counts, and an image name used to build its
 * image path.
 */
package com.telnetia.app.chat.model;

import app.chat.prefs.ImagePaths;

public class ServiceModel {

    private String id;
    private String title;
    private int users;
    private int rooms;
    private String image;

    public ServiceModel(String id, String title, int users, int rooms, String image) {
        this.id = id;
        this.title = title;
        this.users = users;
        this.rooms = rooms;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    /**
     * e.g. image "chat" gives servicesImagePath + "chat.jpg"; a null image gives a path ending in
     * "null.jpg".
     */
    public String getImageUrl() {
        return ImagePaths.servicesImagePath + image + ".jpg";
    }

    public int getRooms() {
        return rooms;
    }

    public String getTitle() {
        return title;
    }

    public int getUsers() {
        return users;
    }
}
