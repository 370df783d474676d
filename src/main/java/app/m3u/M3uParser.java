/*
 * Parses playlist text line by line into M3uEntry objects. The header must come first; an #EXTINF
 * line starts a pending entry, #EXTVLCOPT lines add options to it, and the next plain line sets
 * its URL and adds it to the list. Attributes and options go through one key switch in
 * M3uEntry.set.
 */
package app.m3u;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the text of an M3U/M3U8 playlist into entries: each "#EXTINF" line gives the name (after
 * the last comma) and the tvg-/group attributes, "#EXTVLCOPT" lines give the user agent and
 * referer, and the next plain line is the stream URL.
 */
public class M3uParser {

    /**
     * Matches key="value" pairs such as tvg-logo="a.png"; the key may contain letters, digits, _
     * and -.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    public ArrayList<M3uEntry> parse(String text) throws IOException {
        ArrayList<M3uEntry> entries = new ArrayList<>();
        // A byte order mark is removed so that it cannot hide the #EXTM3U header.
        BufferedReader reader = new BufferedReader(new StringReader(text.replace("\uFEFF", "")));
        String line = reader.readLine();
        // Empty text or a first line without #EXTM3U fails with IOException.
        if (line == null || !line.trim().startsWith("#EXTM3U")) {
            throw new IOException("not an M3U playlist");
        }
        M3uEntry entry = null;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXTINF")) {
                entry = new M3uEntry();
                // For `#EXTINF:-1 tvg-logo="a" group-title="News",BBC One` the name is "BBC One",
                // logo "a" and group "News"; a comma inside the name cuts it at the last comma.
                // Without a comma the name is "" and the whole line is searched for attributes.
                int comma = line.lastIndexOf(',');
                entry.name = comma >= 0 ? line.substring(comma + 1).trim() : "";
                Matcher matcher = ATTRIBUTE.matcher(comma >= 0 ? line.substring(0, comma) : line);
                while (matcher.find()) {
                    entry.set(matcher.group(1).toLowerCase(), matcher.group(2));
                }
            } else if (line.startsWith("#EXTVLCOPT:") && entry != null) {
                String option = line.substring("#EXTVLCOPT:".length());
                int eq = option.indexOf('=');
                if (eq > 0) {
                    entry.set(option.substring(0, eq).trim().toLowerCase(), option.substring(eq + 1).trim());
                }
            } else if (!line.isEmpty() && !line.startsWith("#") && entry != null) {
                entry.url = line;
                entries.add(entry);
                entry = null;
            }
        }
        return entries;
    }

    /**
     * Fields stay null when the playlist does not give them; name is never null for an added
     * entry.
     */
    public static class M3uEntry {
        private String name, logo, group, category, region, url, agent, referer;

        /**
         * Keys arrive lowercased; unknown keys are ignored, and a later synonym overwrites an
         * earlier one, e.g. logo after tvg-logo.
         */
        private void set(String key, String value) {
            switch (key) {
                case "tvg-logo": case "logo": logo = value; break;
                case "group-title": group = value; break;
                case "tvg-category": case "category": category = value; break;
                case "tvg-country": case "region": region = value; break;
                case "http-user-agent": case "user-agent": agent = value; break;
                case "http-referrer": case "http-referer": case "referer": referer = value; break;
                default: break;
            }
        }

        public String getName() { return name; }
        public String getLogo() { return logo; }
        public String getGroup() { return group; }
        public String getCategory() { return category; }
        public String getRegion() { return region; }
        public String getUrl() { return url; }
        public String getAgent() { return agent; }
        public String getReferer() { return referer; }
    }
}
