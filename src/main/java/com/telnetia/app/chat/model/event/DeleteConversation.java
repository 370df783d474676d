/*
 * Event naming the dialog, by its id string, whose conversation was deleted.
 */
package com.telnetia.app.chat.model.event;

public class DeleteConversation {

    private final String dialogId;

    public DeleteConversation(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getDialogId() {
        return dialogId;
    }
}
