/*
 * Holds a list of UserModel members, stored as the reference passed in.
 */
package com.telnetia.app.chat.model.event;

import com.telnetia.app.chat.model.UserModel;

import java.util.List;

public class GroupMembers {

    private final List<UserModel> members;

    public GroupMembers(List<UserModel> members) {
        this.members = members;
    }
}
