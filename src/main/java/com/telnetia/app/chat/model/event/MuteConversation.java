/*
 * Despite its name, getDialogId returns the whole DialogModel passed in, not an id.
 */
package com.telnetia.app.chat.model.event;

import com.telnetia.app.chat.model.DialogModel;

/** A dialog whose mute flag changed. */
public class MuteConversation {

    private final DialogModel dialog;

    public MuteConversation(DialogModel dialog) {
        this.dialog = dialog;
    }

    public DialogModel getDialogId() {
        return dialog;
    }
}
