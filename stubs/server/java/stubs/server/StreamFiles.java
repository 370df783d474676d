/*
 * Part of the stand-in for the app's own HTTP API server (ApiServer): everything it serves that is
 * not an encoded API reply. Live HLS playlists over the shipped 2 s media clips, a looping MP3
 * radio stream, the DASH and SmoothStreaming clips, placeholder and uploaded images under
 * file_server_url, the double-redirect and web-player pages, the M3U playlist and the Xtream
 * playlist call, the update-check JSON and the settings' documents.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class StreamFiles {

    private static final long SEGMENT_MILLIS = 2000;
    private static final int RADIO_REPEATS = 150;
    private static final Set<String> DIRECT_AGENTS = Set.of("hls", "dash", "ss", "mp4", "mp3", "advanced");
    private static final Map<String, String> TYPES = Map.of("m3u8", "application/vnd.apple.mpegurl",
            "ts", "video/mp2t", "mp4", "video/mp4", "m4s", "video/mp4", "mp3", "audio/mpeg",
            "mpd", "application/dash+xml", "png", "image/png", "jpg", "image/jpeg", "m3u", "audio/x-mpegurl");

    private final ApiServer api;
    private final String base;
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();

    StreamFiles(ApiServer api, String base) {
        this.api = api;
        this.base = base;
    }

    void store(String path, byte[] data) {
        stored.put(path, data);
    }

    void serve(HttpExchange exchange, String path) throws IOException {
        String name = path.replaceAll("^.*/", "");
        boolean safe = !path.contains("..");
        if (path.isEmpty()) {
            // The update checks (com.braroRia, com.rentatro) GET their placeholder host's root.
            text(exchange, 200, "application/json; charset=utf-8", ApiServer.GSON.toJson(api.seed.get("updates")));
        } else if (path.equals("live/playlist.m3u")) {
            text(exchange, 200, TYPES.get("m3u"), playlist());
        } else if (path.matches("(live|radio)/[A-Za-z0-9_-]+\\.m3u8")) {
            text(exchange, 200, TYPES.get("m3u8"), livePlaylist(path.substring(0, path.length() - 5)));
        } else if (path.matches("(live|radio)/[A-Za-z0-9_-]+/[0-9]+\\.ts")) {
            bytes(exchange, path.startsWith("radio/") ? "audio.ts" : "seg.ts");
        } else if (path.matches("radio/[A-Za-z0-9_-]+\\.mp3")) {
            radio(exchange);
        } else if (path.startsWith("live/img/") && safe) {
            image(exchange, path);
        } else if (path.startsWith("media/") && safe) {
            bytes(exchange, path.substring(6).endsWith(".ism") ? path.substring(6) + "/Manifest" : path.substring(6));
        } else if (path.equals("android/androidApi.php")) {
            xtream(exchange);
        } else if (path.startsWith("page/")) {
            text(exchange, 200, "text/html; charset=utf-8", "<html><body><p>stream KEY:" + name + ":END</p></body></html>");
        } else if (path.matches("player/[A-Za-z0-9_-]+")) {
            text(exchange, 200, "text/html; charset=utf-8", "<html><body style=\"margin:0;background:#000\"><video src=\""
                    + base + "live/" + name + ".m3u8\" autoplay controls style=\"width:100%;height:100%\"></video></body></html>");
        } else if (path.startsWith("doc/") && api.seed.getAsJsonObject("docs").has(name)) {
            text(exchange, 200, "text/html; charset=utf-8", api.seed.getAsJsonObject("docs").get(name).getAsString());
        } else {
            text(exchange, 404, "text/plain; charset=utf-8", "Not found: " + path);
        }
    }

    /**
     * A live window of three 2 s segments that moves with the clock. The same clip backs every
     * segment, so each segment after the first starts a new discontinuity.
     */
    private static String livePlaylist(String stream) {
        long last = System.currentTimeMillis() / SEGMENT_MILLIS;
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n")
                .append("#EXT-X-MEDIA-SEQUENCE:").append(last - 2).append('\n')
                .append("#EXT-X-DISCONTINUITY-SEQUENCE:").append(last - 2).append('\n');
        for (long segment = last - 2; segment <= last; segment++) {
            m3u8.append(segment > last - 2 ? "#EXT-X-DISCONTINUITY\n" : "").append("#EXTINF:2.000,\n")
                    .append(stream.replaceAll("^.*/", "")).append('/').append(segment).append(".ts\n");
        }
        return m3u8.toString();
    }

    /** A radio stream: the MP3 clip over and over (MP3 frames join end to end), about five minutes. */
    private void radio(HttpExchange exchange) throws IOException {
        byte[] clip = resource("radio.mp3");
        exchange.getResponseHeaders().set("Content-Type", TYPES.get("mp3"));
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < RADIO_REPEATS; i++) {
                out.write(clip);
            }
        } catch (IOException listenerLeft) {
            // The player stopped reading.
        }
    }

    /** Uploaded images are served as stored; other images under live/img are plain placeholders. */
    private void image(HttpExchange exchange, String path) throws IOException {
        byte[] data = stored.get(path);
        if (data == null && !path.startsWith("live/img/users/")) {
            data = stored.computeIfAbsent(path, StreamFiles::placeholder);
        }
        if (data == null) {
            text(exchange, 404, "text/plain; charset=utf-8", "No image");
        } else {
            ApiServer.send(exchange, 200, type(path), data);
        }
    }

    /** One solid square, its colour taken from the path so that images tell apart. */
    private static byte[] placeholder(String path) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * The Xtream call of the activation screen: androidApi.php?url=SERVER/&mode=live&username=..&password=..
     * answers the M3U playlist for a known account, and 401 otherwise.
     */
    private void xtream(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        boolean known = false;
        for (JsonElement account : api.list("xtream_users")) {
            known |= ApiServer.str(account.getAsJsonObject(), "username").equals(query.get("username"))
                    && ApiServer.str(account.getAsJsonObject(), "password").equals(query.get("password"));
        }
        if (known && query.containsKey("url")) {
            text(exchange, 200, TYPES.get("m3u"), playlist());
        } else {
            text(exchange, 401, "text/plain; charset=utf-8", "Invalid username or password");
        }
    }

    /** The seed channels that play directly, as an M3U playlist (logo, group, referer as the app's parser reads them). */
    private String playlist() {
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        for (JsonElement element : api.list("channels")) {
            JsonObject channel = element.getAsJsonObject();
            String agent = ApiServer.str(channel, "agent");
            if (!DIRECT_AGENTS.contains(agent)) {
                continue;
            }
            String url = ApiServer.str(channel, "url");
            String referer = "";
            if (agent.equals("advanced")) {
                JsonObject advanced = com.google.gson.JsonParser.parseString(url).getAsJsonObject();
                url = ApiServer.str(advanced, "url");
                referer = ApiServer.str(advanced.getAsJsonObject("headers"), "referer");
            }
            m3u.append("#EXTINF:-1 tvg-id=\"").append(ApiServer.str(channel, "id_live"))
                    .append("\" tvg-name=\"").append(ApiServer.str(channel, "name"))
                    .append("\" tvg-logo=\"").append(ApiServer.str(channel, "img_url"))
                    .append("\" group-title=\"").append(ApiServer.str(channel, "name_topic")).append("\",")
                    .append(ApiServer.str(channel, "name")).append('\n');
            if (!referer.isEmpty()) {
                m3u.append("#EXTVLCOPT:http-referrer=").append(referer).append('\n');
            }
            m3u.append(url).append('\n');
        }
        return m3u.toString();
    }

    private void bytes(HttpExchange exchange, String resourcePath) throws IOException {
        byte[] data = resource(resourcePath);
        if (data == null) {
            text(exchange, 404, "text/plain; charset=utf-8", "No media");
        } else {
            ApiServer.send(exchange, 200, resourcePath.endsWith("Manifest") ? "application/vnd.ms-sstr+xml" : type(resourcePath), data);
        }
    }

    private static byte[] resource(String path) throws IOException {
        try (InputStream in = StreamFiles.class.getResourceAsStream("media/" + path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static String type(String path) {
        return TYPES.getOrDefault(path.replaceAll("^.*\\.", ""), "application/octet-stream");
    }

    private static void text(HttpExchange exchange, int status, String type, String body) throws IOException {
        ApiServer.send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }
}
