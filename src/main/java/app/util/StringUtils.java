/*
 * Null-tolerant string checks (isBlank also treats whitespace as empty, isEmpty does not) plus a
 * random UUID string.
 */
package app.util;

import java.util.UUID;

public class StringUtils {

    public static boolean isBlank(String input) {
        return input == null || input.trim().isEmpty();
    }

    public static boolean isEmpty(String input) {
        return input == null || input.isEmpty();
    }

    public static String randomId() {
        return UUID.randomUUID().toString();
    }
}
