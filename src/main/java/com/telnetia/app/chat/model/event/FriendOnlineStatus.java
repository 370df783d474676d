/*
 * Event pairing one user id with that user's online flag, both fixed at construction.
 */
package com.telnetia.app.chat.model.event;

public class FriendOnlineStatus {

    private final String userId;
    private final boolean online;

    public FriendOnlineStatus(String userId, boolean online) {
        this.userId = userId;
        this.online = online;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isOnline() {
        return online;
    }
}
