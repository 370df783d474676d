/*
 * Forwards a salt, with an empty chunk array, to the library's getString helper.
 */
package com.braroRia.dialog;

import io.michaelrocks.paranoid.DeobfuscatorHelper;

public class StringResolver {
    private static final String[] chunks = new String[0];

    public static String getString(long salt) {
        return DeobfuscatorHelper.getString(salt, chunks);
    }
}
