/*
 * Event carrying one boolean online state, fixed at construction.
 */
package com.telnetia.app.chat.model.event;

public class MyOnlineStatus {

    private final boolean online;

    public MyOnlineStatus(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }
}
