package com.telnetia.app.chat.model.event;

/** Result ("success" or "error") of an image upload of a type ("profile", "post"). */
public class ImageUploaded {

    private final String type;
    private final String status;

    public ImageUploaded(String type, String status) {
        this.type = type;
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }
}
