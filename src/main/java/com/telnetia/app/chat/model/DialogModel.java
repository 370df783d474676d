/*
 * Dialog model for the chatkit dialog list, holding its users, last message, unread count, an
 * online flag and a mute value kept as a string. It converts to and from JSON with a default Gson,
 * so every field, including the nested users and last message, goes through that one format.
 */
package com.telnetia.app.chat.model;

import java.util.ArrayList;

import com.google.gson.Gson;
import com.stfalcon.chatkit.commons.models.IDialog;

import app.chat.prefs.ImagePaths;

public class DialogModel implements IDialog<MessageModel> {

    private String id;
    private String dialogName;
    private ArrayList<UserModel> userModels;
    private MessageModel lastMessageModel;
    private int unreadCount;

    private boolean isOnline;
    private String isMuted;

    public DialogModel(String id, String dialogName, ArrayList<UserModel> userModels,
                       MessageModel lastMessageModel, int unreadCount, boolean isOnline, String muted) {
        this.id = id;
        this.dialogName = dialogName;
        this.userModels = userModels;
        this.lastMessageModel = lastMessageModel;
        this.unreadCount = unreadCount;
        this.isOnline = isOnline;
        this.isMuted = muted;
    }


    /**
     * This default Gson writes the last message's date in Gson's default form, not the pattern
     * MessageModel.toJson uses, so the two JSON outputs are not interchangeable.
     */
    public static String toJson(DialogModel dialogModel) {
        Gson gson = new Gson();
        return gson.toJson(dialogModel);
    }

    /**
     * Gson fills fields by reflection, so no no-argument constructor is needed; keys absent from
     * the JSON leave fields null, zero or false.
     */
    public static DialogModel fromJson(String modelString) {
        Gson gson = new Gson();
        return gson.fromJson(modelString, DialogModel.class);
    }

    @Override
    public String getDialogName() {
        return dialogName;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public MessageModel getLastMessage() {
        return lastMessageModel;
    }

    @Override
    public void setLastMessage(MessageModel lastMessage) {
        this.lastMessageModel = lastMessage;
    }

    @Override
    public ArrayList<UserModel> getUsers() {
        return userModels;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public String getDialogPhoto() {
        // The photo path comes from the dialog id, e.g. id "42" gives profilesImagePath +
        // "42.jpg".
        return ImagePaths.profilesImagePath + getId() + ".jpg";
    }

    public String getMuted() {
        return isMuted;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setMuted(String isMuted) {
        this.isMuted = isMuted;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }
}
