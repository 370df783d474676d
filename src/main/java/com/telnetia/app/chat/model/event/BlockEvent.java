package com.telnetia.app.chat.model.event;

import com.telnetia.app.chat.model.UserModel;

/** Result of blocking a user through the privacy list. */
public class BlockEvent {

    private final UserModel user;
    private final boolean blocked;

    public BlockEvent(UserModel user, boolean blocked) {
        this.user = user;
        this.blocked = blocked;
    }

    public UserModel getUser() {
        return user;
    }

    public boolean isBlocked() {
        return blocked;
    }
}
