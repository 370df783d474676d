/*
 * Returns a random version-4 UUID in its 36-character hyphenated form.
 */
package app.chat.prefs;

import java.util.UUID;

public class UuidUtil {

    public static String newUuid() {
        return UUID.randomUUID().toString();
    }
}
