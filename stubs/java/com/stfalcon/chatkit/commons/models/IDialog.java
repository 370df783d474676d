// Stand-in for ChatKit (com.stfalcon.chatkit, not served by Maven): a small working replacement written from the app's callers.
package com.stfalcon.chatkit.commons.models;

import java.util.List;

public interface IDialog<MESSAGE extends IMessage> {
    String getId();

    String getDialogPhoto();

    String getDialogName();

    List<? extends IUser> getUsers();

    MESSAGE getLastMessage();

    void setLastMessage(MESSAGE message);

    int getUnreadCount();
}
