/*
 * The list is stored as passed, not copied, so later changes by whoever built it show through
 * getStatusList.
 */
package com.telnetia.app.chat.model.event;

import java.util.List;

/** The online state of every roster friend. */
public class FriendsStatus {

    private final List<FriendOnlineStatus> statusList;

    public FriendsStatus(List<FriendOnlineStatus> statusList) {
        this.statusList = statusList;
    }

    public List<FriendOnlineStatus> getStatusList() {
        return statusList;
    }
}
