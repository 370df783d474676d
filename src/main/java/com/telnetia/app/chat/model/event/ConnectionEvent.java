package com.telnetia.app.chat.model.event;

/** A chat connection, login, registration or room broadcast, with the account name or a room's occupants count. */
public class ConnectionEvent {

    private final String action;
    private String name;
    private String count;
    private String room;

    public ConnectionEvent(String action) {
        this.action = action;
    }

    public ConnectionEvent(String action, String name) {
        this.action = action;
        this.name = name;
    }

    public ConnectionEvent(String action, String count, String room) {
        this.action = action;
        this.count = count;
        this.room = room;
    }

    public String getAction() {
        return action;
    }

    public String getCount() {
        return count;
    }

    public String getRoom() {
        return room;
    }
}
