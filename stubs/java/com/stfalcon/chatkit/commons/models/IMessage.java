// Stand-in for ChatKit (com.stfalcon.chatkit, not served by Maven): a small working replacement written from the app's callers.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
