package com.telnetia.app.chat.model.event;

import com.telnetia.app.chat.model.MessageModel;

/** A message was stored: the dialog it belongs to is rebuilt from it. */
public class UpdateDialog {

    private final MessageModel message;

    public UpdateDialog(MessageModel message) {
        this.message = message;
    }

    public MessageModel getDialogId() {
        return message;
    }
}
