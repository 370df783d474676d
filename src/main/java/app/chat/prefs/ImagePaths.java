/*
 * Builds four fixed image URL prefixes by appending path segments to MyApplication.apiKey; they
 * are computed once, when this class is first loaded.
 */
package app.chat.prefs;

import com.telnetia.app.MyApplication;

public class ImagePaths {
    public static final String servicesImagePath = MyApplication.apiKey + "live/img/services/";
    public static final String roomsImagePath = MyApplication.apiKey + "live/img/rooms/";
    public static final String profilesImagePath = MyApplication.apiKey + "live/img/users/profiles/";
    public static final String postsImagePath = MyApplication.apiKey + "live/img/users/posts/";
}
