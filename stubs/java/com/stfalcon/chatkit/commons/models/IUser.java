// Stand-in for ChatKit (com.stfalcon.chatkit, not served by Maven): a small working replacement written from the app's callers.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
