/*
 * Holds a list of RoomModel entries, stored as the reference passed in.
 */
package com.telnetia.app.chat.model.event;

import com.telnetia.app.chat.model.RoomModel;

import java.util.List;

public class Rooms {

    private final List<RoomModel> rooms;

    public Rooms(List<RoomModel> rooms) {
        this.rooms = rooms;
    }
}
