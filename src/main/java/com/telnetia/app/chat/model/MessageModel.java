/*
 * Chat message model used by chatkit lists, carrying sender, text, creation time and either a
 * direct receiver or a room, plus an optional image and a sent-success flag. Public constructors
 * stamp the current time; the direct form starts as not sent successfully, and the room form
 * leaves the flag at its default false. Messages go to and from JSON through Gson with one fixed
 * date pattern shared by toJson and fromJson.
 */
package com.telnetia.app.chat.model;

import java.util.Date;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import app.chat.prefs.ImagePaths;

public class MessageModel implements IMessage, MessageContentType.Image, MessageContentType {

    // Fields are taken from IMessage
    private String id;
    private String text;
    private Date createdAt;
    private UserModel userModel; // Sender

    private UserModel receiver;
    private RoomModel roomModel;
    private Image image;
    private Voice voice;
    private String deliveryReceiptId;
    /**
     * False unless set true by the six-argument constructor or setSentSuccess; outgoing holders
     * show it as a green or red status icon.
     */
    private boolean isSentSuccess;

    public MessageModel(String id, UserModel user, String text, UserModel receiver) {
        this(id, user, text, receiver, new Date(), false);
    }



    public MessageModel(String id, UserModel user, String text, RoomModel group) {
        // Room messages leave receiver null, while direct messages leave roomModel null, so
        // exactly one of the two is set by these constructors.
        this(id, user, text, group, new Date());
    }

    public MessageModel(String id, UserModel user, String text, UserModel receiver, Date createdAt, boolean isSentSuccess) {
        this.id = id;
        this.text = text;
        this.userModel = user;
        this.receiver = receiver;
        this.createdAt = createdAt;
        this.isSentSuccess = isSentSuccess;
    }


    private MessageModel(String id, UserModel user, String text, RoomModel group, Date createdAt) {
        this.id = id;
        this.text = text;
        this.userModel = user;
        this.roomModel = group;
        this.createdAt = createdAt;
    }


    public static String toJson(MessageModel messageModel) {
        Gson gson = new Gson();
        // The date pattern must match the one in fromJson, or createdAt values written here will
        // not parse back.
        gson = new GsonBuilder()
                .setDateFormat("MMM dd, yyyy hh:mm:ss aa")
                .create();
        return gson.toJson(messageModel);
    }

    public static MessageModel fromJson(String modelString) {
        Gson gson = new Gson();
        gson = new GsonBuilder()
                .setDateFormat("MMM dd, yyyy hh:mm:ss aa")
                .create();

        return gson.fromJson(modelString, MessageModel.class);
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public String getText() {
        return text;
    }

    public Image getImage() {
        return image;
    }

    public UserModel getReceiver() {
        return receiver;
    }

    public RoomModel getRoomModel() {
        return roomModel;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getImageUrl() {
        // Null when no image is attached; otherwise the image's url is used as a file name, e.g.
        // url "abc" gives postsImagePath + "abc.jpg".
        return image == null ? null : ImagePaths.postsImagePath + image.url + ".jpg";
    }

    @Override
    public UserModel getUser() {
        return userModel;
    }

    public boolean isSentSuccess() {
        return isSentSuccess;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setSentSuccess(boolean sentSuccess) {
        isSentSuccess = sentSuccess;
    }

    public static class Image{
        private String url;

        public Image(String url) {
            this.url = url;
        }
    }

    public static class Voice{
        private String url;
        private int duration;
    }
}
