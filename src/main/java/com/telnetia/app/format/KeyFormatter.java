package com.telnetia.app.format;

/**
 * Cuts a value out of a text: what stands between the first "from" marker and the next "to"
 * marker after it. The text is "" when a marker is missing.
 */
public class KeyFormatter {

    public static String extract(String text, String from, String to) {
        if (text == null) return "";
        int start = text.indexOf(from);
        if (start < 0) return "";
        start += from.length();
        int end = text.indexOf(to, start);
        if (end < 0) return "";
        return text.substring(start, end);
    }
}
