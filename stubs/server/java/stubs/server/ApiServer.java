/*
 * Stand-in for the app's own HTTP API server (it can't be had here): a small working replacement on
 * 127.0.0.1, built on the JDK's HTTP server. It serves the seed data in seed.json and keeps users,
 * favourites, coupons, rooms and chat data in memory. Requests and replies of the first-party
 * endpoints go through the app's own request encoding, app.util.CryptoUtils. Streams, images,
 * pages and playlists are served by StreamFiles.
 */
package stubs.server;

import app.util.CryptoUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class ApiServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Marker the app's shows and player code look for in a reply that needs a page fetched first. */
    static final String WEB_REDIRECT = "myWebDoubleRedirect_";
    private static final int PAGE_SIZE = 2;
    private static final long RESET_CODE_MILLIS = 15 * 60 * 1000L;

    private final HttpServer http;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private final String base;
    final JsonObject seed;
    private final StreamFiles files;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Function<JsonObject, JsonObject>> endpoints = new HashMap<>();

    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String[]> resetCodes = new ConcurrentHashMap<>();
    private final Map<String, JsonArray> favourites = new ConcurrentHashMap<>();
    private final Map<String, String> redeemedCoupons = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> rooms = new ConcurrentHashMap<>();
    private final List<JsonObject> records = new ArrayList<>();

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The seed's URLs are written against {BASE}; inside JSON-in-string values too.
            seed = JsonParser.parseString(text.replace("{BASE}", base)).getAsJsonObject();
        }
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(str(user.getAsJsonObject(), "id"), user.getAsJsonObject().deepCopy());
        }
        files = new StreamFiles(this, base);
        registerEndpoints();
        http.setExecutor(workers);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("The API stand-in could not start on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    /** The pending password-reset code of a user: the stand-in has no mail, so it is shown here and in the log. */
    public String resetCode(String userId) {
        String[] entry = resetCodes.get(userId);
        return entry == null ? null : entry[0];
    }

    /** Adds a coupon code (end date yyyy-MM-dd); the seed holds only an expired one, so that no start passes the coupon check. */
    public void addCoupon(String code, String endDate) {
        JsonObject coupon = new JsonObject();
        coupon.addProperty("code", code);
        coupon.addProperty("end_date", LocalDate.parse(endDate).toString());
        synchronized (seed) {
            list("coupons").add(coupon);
        }
    }

    /** The update descriptor that GET / answers to both update checks; a test may set a newer version in it. */
    public JsonObject updates() {
        return seed.getAsJsonObject("updates");
    }

    /** An Xtream account, as the provider would issue one; the seed holds none. */
    public void addXtreamUser(String username, String password) {
        JsonObject account = new JsonObject();
        account.addProperty("username", username);
        account.addProperty("password", password);
        synchronized (seed) {
            list("xtream_users").add(account);
        }
    }

    /** What the fire-and-forget endpoints received, oldest first: kind "log", "reportLive", "reportShow", "report" or "chat". */
    public List<JsonObject> records(String kind) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (records) {
            records.stream().filter(entry -> str(entry, "kind").equals(kind)).forEach(entry -> found.add(entry.deepCopy()));
        }
        return found;
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in listening at " + server.baseUrl());
    }

    // ---------------------------------------------------------------------------------------
    // HTTP
    // ---------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring(1);
            Function<JsonObject, JsonObject> endpoint = endpoints.get(name);
            if (endpoint != null) {
                JsonObject request = parseRequest(exchange.getRequestBody().readAllBytes());
                JsonObject reply = request == null ? error("bad_request") : answer(endpoint, request);
                send(exchange, 200, "text/plain; charset=utf-8",
                        CryptoUtils.encrypt(GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8));
            } else if (name.equals("uploadImage")) {
                uploadImage(exchange);
            } else {
                files.serve(exchange, name);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonObject answer(Function<JsonObject, JsonObject> endpoint, JsonObject request) {
        try {
            return endpoint.apply(request);
        } catch (RuntimeException e) {
            return error("bad_request");
        }
    }

    /** A POST body is the encoded JSON text; an empty body (getOurApps is a GET) is an empty object. */
    private static JsonObject parseRequest(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        String json = CryptoUtils.decrypt(text);
        try {
            JsonElement element = json == null ? null : JsonParser.parseString(json);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Envelope and lookups
    // ---------------------------------------------------------------------------------------

    private JsonObject reply(int result, String messageKey) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        reply.add("message", seed.getAsJsonObject("messages").get(messageKey).deepCopy());
        return reply;
    }

    private JsonObject ok(String key, JsonElement value) {
        JsonObject reply = reply(0, "ok");
        reply.add(key, value);
        return reply;
    }

    private JsonObject error(String messageKey) {
        return reply(2, messageKey);
    }

    static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString().trim() : value.toString();
    }

    /** Favourites and coupons belong to the user, or to the device of a guest ("empty" user id). */
    private static String owner(JsonObject request) {
        String user = str(request, "user_id");
        return user.isEmpty() || user.equals("empty") ? "device:" + str(request, "device_id") : user;
    }

    JsonArray list(String name) {
        return seed.getAsJsonArray(name);
    }

    private JsonObject find(String listName, String idKey, String id) {
        for (JsonElement item : list(listName)) {
            if (str(item.getAsJsonObject(), idKey).equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The object as the app receives it: server-side keys (redirect targets and flags) left out. */
    private static JsonObject publicCopy(JsonObject item) {
        JsonObject copy = item.deepCopy();
        copy.remove("target");
        copy.remove("redirect");
        copy.remove("links");
        return copy;
    }

    private static JsonArray publicList(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(item -> array.add(publicCopy(item)));
        return array;
    }

    private static boolean inTopic(JsonObject channel, String topic) {
        for (String id : str(channel, "id_topic").split(",")) {
            if (id.trim().equals(topic)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JsonObject item, String key, String word) {
        return str(item, key).toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
    }

    /** The step-1 text of a double redirect (page text or the part between the page's markers) holds a key. */
    private static String redirectKey(JsonObject request) {
        String raw = str(request, "raw_data");
        int from = raw.indexOf("KEY:");
        int to = raw.indexOf(":END", from + 4);
        return from >= 0 && to > from ? raw.substring(from + 4, to).trim() : raw.trim();
    }

    /** A reply whose data tells the app to load a page first and to send its text back. */
    private JsonObject webRedirect(String key) {
        JsonObject page = new JsonObject();
        page.addProperty("url", base + "page/" + key);
        page.addProperty("data", "");
        page.add("headers", new JsonObject());
        page.addProperty("returnFrom", "KEY:");
        page.addProperty("returnTo", ":END");
        page.addProperty("acceptSSL", "0");
        JsonObject reply = reply(0, "ok");
        reply.addProperty("data", WEB_REDIRECT + GSON.toJson(page));
        return reply;
    }

    private static boolean isTrue(JsonObject item, String key) {
        JsonElement value = item.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsBoolean();
    }

    // ---------------------------------------------------------------------------------------
    // Endpoints (request keys and reply keys as the app's request classes write and read them)
    // ---------------------------------------------------------------------------------------

    private void registerEndpoints() {
        endpoints.put("getSettings", this::getSettings);
        endpoints.put("getliveTopics", this::getLiveTopics);
        endpoints.put("getLiveByTopic", this::getLiveByTopic);
        endpoints.put("getLiveById", this::getLiveById);
        endpoints.put("searchLive", this::searchLive);
        endpoints.put("getLiveByRedirect", r -> resolveChannel(str(r, "id"), false));
        endpoints.put("getLiveByDoubleRedirect", r -> resolveChannel(redirectKey(r).isEmpty() ? str(r, "id") : redirectKey(r), false));
        endpoints.put("getLiveByAllStreamsRedirect", r -> resolveChannel(str(r, "id"), true));
        endpoints.put("submitFavourite", this::submitFavourite);
        endpoints.put("getFavourites", this::getFavourites);
        endpoints.put("syncFavourites", this::syncFavourites);
        endpoints.put("getMatches", r -> list("matches").size() == 0 ? reply(1, "no_results") : ok("data", list("matches")));
        endpoints.put("getOurApps", r -> ok("data", list("apps")));
        endpoints.put("logApp", r -> record("log", r, "type", "value"));
        endpoints.put("reportLive", this::reportLive);
        endpoints.put("validateCoupon", this::validateCoupon);
        endpoints.put("activate", this::activate);
        endpoints.put("getShowsTopics", r -> ok("data", publicList(items("show_topics", null, null))));
        endpoints.put("getShowsPage", r -> showsPage(str(r, "id"), r.has("page") ? r.get("page").getAsInt() : 1));
        endpoints.put("getShowsByDoubleRedirect", r -> showsPage(redirectKey(r), 1));
        endpoints.put("getShowEpisodes", r -> episodes(str(r, "id"), true));
        endpoints.put("getShowEpisodesByDoubleRedirect", r -> episodes(redirectKey(r), false));
        endpoints.put("searchShows", r -> searchShows(str(r, "word"), str(r, "smart_search").equals("true")));
        endpoints.put("searchShowsByDoubleRedirect", r -> searchShows(redirectKey(r), str(r, "smart_search").equals("true")));
        endpoints.put("analyzeSearchObject", r -> links(str(r, "id"), true));
        endpoints.put("analyzeSearchObjectByDoubleRedirect", r -> links(redirectKey(r), false));
        endpoints.put("reportShow", r -> record("reportShow", r, "episode"));
        endpoints.put("login", this::login);
        endpoints.put("register", this::register);
        endpoints.put("passwordResetRequest", this::passwordResetRequest);
        endpoints.put("passwordResetResponse", this::passwordResetResponse);
        endpoints.put("deleteAccount", this::deleteAccount);
        endpoints.put("sendChatMessage", this::sendChatMessage);
        endpoints.put("report", r -> record("report", r, "reporter", "reported"));
        endpoints.put("joinRoom", this::joinRoom);
        endpoints.put("leaveRoom", r -> {
            rooms.values().forEach(members -> members.remove(str(r, "uID")));
            return reply(0, "ok");
        });
    }

    private JsonObject getSettings(JsonObject request) {
        JsonObject settings = seed.getAsJsonObject("settings").deepCopy();
        String endDate = redeemedCoupons.get(owner(request));
        if (endDate != null && !LocalDate.parse(endDate).isBefore(LocalDate.now())) {
            JsonObject ads = settings.getAsJsonObject("adsModel");
            ads.addProperty("coupon_active", true);
            ads.addProperty("coupon_end_date", endDate);
        }
        return ok("settings", settings);
    }

    private JsonObject getLiveTopics(JsonObject request) {
        List<JsonObject> topics = items("topics", "type", str(request, "type"));
        return topics.isEmpty() ? reply(1, "no_topics") : ok("live_topics", publicList(topics));
    }

    private JsonObject getLiveByTopic(JsonObject request) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject channel : items("channels", "type", str(request, "type"))) {
            if (inTopic(channel, str(request, "topic"))) {
                found.add(channel);
            }
        }
        return found.isEmpty() ? reply(1, "no_results") : ok("live", publicList(found));
    }

    private JsonObject getLiveById(JsonObject request) {
        Set<String> ids = new HashSet<>();
        JsonElement id = request.get("id");
        if (id != null && id.isJsonArray()) {
            id.getAsJsonArray().forEach(each -> ids.add(each.getAsString()));
        } else {
            ids.add(str(request, "id"));
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject channel : items("channels", null, null)) {
            if (ids.contains(str(channel, "id_live"))) {
                found.add(channel);
            }
        }
        return found.isEmpty() ? reply(1, "no_results") : ok("live", publicList(found));
    }

    private JsonObject searchLive(JsonObject request) {
        String word = str(request, "word");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject channel : items("channels", null, null)) {
            if (!word.isEmpty() && contains(channel, "name", word)) {
                found.add(channel);
            }
        }
        return found.isEmpty() ? reply(1, "no_results") : ok("live", publicList(found));
    }

    /**
     * The stream a redirect channel stands for. With allStreams (favourites saved as
     * "all_streams_redirect") a channel that plays directly answers its own url and agent, and a
     * channel without any stream answers result 1 (no data).
     */
    private JsonObject resolveChannel(String id, boolean allStreams) {
        JsonObject channel = find("channels", "id_live", id);
        if (channel == null) {
            return error("not_found");
        }
        JsonObject stream = publicCopy(channel);
        JsonObject target = channel.getAsJsonObject("target");
        if (target != null) {
            stream.addProperty("url", str(target, "url"));
            stream.addProperty("agent", str(target, "agent"));
        } else if (!allStreams) {
            return error("not_found");
        } else if (str(channel, "url").isEmpty()) {
            return reply(1, "no_results");
        }
        return ok("data", stream);
    }

    private JsonObject submitFavourite(JsonObject request) {
        String category = str(request, "category");
        if (!category.equals("live_fav") && !category.equals("show_fav")) {
            return error("bad_request");
        }
        JsonArray stored = favourites.computeIfAbsent(owner(request) + "|" + category, key -> new JsonArray());
        String operation = str(request, "operation");
        synchronized (stored) {
            if (operation.equals("reorder")) {
                JsonArray order = favouriteList(str(request, "fav_data"));
                if (order == null) {
                    return error("bad_request");
                }
                while (stored.size() > 0) {
                    stored.remove(0);
                }
                stored.addAll(order);
                return reply(0, "fav_saved");
            }
            JsonObject item = favouriteItem(str(request, "fav_data"));
            if (item == null || favouriteKey(item).isEmpty()) {
                return error("bad_request");
            }
            int index = indexOf(stored, favouriteKey(item));
            if (operation.equals("add")) {
                if (index >= 0) {
                    return reply(1, "fav_saved");
                }
                stored.add(item);
            } else if (operation.equals("delete")) {
                if (index < 0) {
                    return reply(1, "fav_saved");
                }
                stored.remove(index);
            } else {
                return error("bad_request");
            }
            return reply(0, "fav_saved");
        }
    }

    /** The whole favourites list of the user for one category ("live_fav" or "show_fav"). */
    private JsonObject getFavourites(JsonObject request) {
        JsonArray stored = favourites.get(owner(request) + "|" + str(request, "category"));
        if (stored == null || stored.size() == 0) {
            JsonObject reply = reply(1, "no_results");
            reply.add("data", new JsonArray());
            return reply;
        }
        synchronized (stored) {
            return ok("data", stored.deepCopy());
        }
    }

    /** Adds a device's local favourites (a JSON array of item JSON texts) to the user's list after login. */
    private JsonObject syncFavourites(JsonObject request) {
        JsonArray items = favouriteList(str(request, "fav_data"));
        String category = str(request, "category");
        if (items == null || (!category.equals("live_fav") && !category.equals("show_fav"))) {
            return error("bad_request");
        }
        JsonArray stored = favourites.computeIfAbsent(owner(request) + "|" + category, key -> new JsonArray());
        synchronized (stored) {
            for (JsonElement item : items) {
                if (indexOf(stored, favouriteKey(item.getAsJsonObject())) < 0) {
                    stored.add(item);
                }
            }
            return ok("data", stored.deepCopy());
        }
    }

    private static JsonObject favouriteItem(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A JSON array whose elements are item objects or their JSON texts. */
    private static JsonArray favouriteList(String json) {
        try {
            JsonArray items = new JsonArray();
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject item = element.isJsonObject() ? element.getAsJsonObject() : favouriteItem(element.getAsString());
                if (item == null) {
                    return null;
                }
                items.add(item);
            }
            return items;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Live favourites are the same item by id_live, show favourites by id (or by name, as the app matches them). */
    private static String favouriteKey(JsonObject item) {
        String id = !str(item, "id_live").isEmpty() ? str(item, "id_live") : str(item, "id");
        return id.isEmpty() ? str(item, "name") : id;
    }

    private static int indexOf(JsonArray stored, String key) {
        for (int i = 0; i < stored.size(); i++) {
            if (favouriteKey(stored.get(i).getAsJsonObject()).equals(key)) {
                return i;
            }
        }
        return -1;
    }

    private JsonObject reportLive(JsonObject request) {
        String id = str(request, "id_live");
        if (find("channels", "id_live", id) == null) {
            return error("not_found");
        }
        return record("reportLive", request, "id_live");
    }

    private JsonObject validateCoupon(JsonObject request) {
        JsonObject coupon = null;
        synchronized (seed) {
            for (JsonElement each : list("coupons")) {
                if (str(each.getAsJsonObject(), "code").equalsIgnoreCase(str(request, "code"))) {
                    coupon = each.getAsJsonObject();
                }
            }
        }
        if (coupon == null) {
            return error("coupon_invalid");
        }
        String endDate = str(coupon, "end_date");
        if (LocalDate.parse(endDate).isBefore(LocalDate.now())) {
            return error("coupon_expired");
        }
        redeemedCoupons.put(owner(request), endDate);
        JsonObject reply = reply(0, "coupon_ok");
        reply.addProperty("data", endDate);
        return reply;
    }

    /** FG activation with a code the stand-in issued at registration. */
    private JsonObject activate(JsonObject request) {
        for (JsonObject user : users.values()) {
            if (str(user, "code").equalsIgnoreCase(str(request, "code")) && !str(request, "code").isEmpty()) {
                JsonObject reply = reply(0, "ok");
                reply.addProperty("data", str(user, "code"));
                return reply;
            }
        }
        return error("invalid_code");
    }

    // --- shows -------------------------------------------------------------------------------

    private List<JsonObject> items(String listName, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement item : list(listName)) {
            if (key == null || str(item.getAsJsonObject(), key).equals(value)) {
                found.add(item.getAsJsonObject());
            }
        }
        return found;
    }

    /** Shows of a topic, PAGE_SIZE per page from page 1; a page past the end is an empty array. */
    private JsonObject showsPage(String topicId, int page) {
        if (find("show_topics", "id", topicId) == null) {
            return error("not_found");
        }
        List<JsonObject> shows = items("shows", "topic", topicId);
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return ok("data", publicList(shows.subList(Math.min(from, shows.size()), Math.min(from + PAGE_SIZE, shows.size()))));
    }

    private JsonObject episodes(String showId, boolean mayRedirect) {
        JsonObject show = find("shows", "id", showId);
        if (show == null) {
            return error("not_found");
        }
        return mayRedirect && isTrue(show, "redirect") ? webRedirect(showId) : ok("data", publicList(items("episodes", "show", showId)));
    }

    private JsonObject links(String episodeId, boolean mayRedirect) {
        JsonObject episode = find("episodes", "id", episodeId);
        if (episode == null) {
            return error("not_found");
        }
        return mayRedirect && isTrue(episode, "redirect") ? webRedirect(episodeId) : ok("data", episode.getAsJsonArray("links").deepCopy());
    }

    /** Shows whose name holds the word; a smart search also looks at titles and takes the words in any order. */
    private JsonObject searchShows(String word, boolean smart) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject show : items("shows", null, null)) {
            boolean match = !word.isEmpty();
            for (String part : smart ? word.split("\\s+") : new String[]{word}) {
                match &= contains(show, "name", part) || (smart && contains(show, "title", part));
            }
            if (match) {
                found.add(show);
            }
        }
        JsonObject reply = found.isEmpty() ? reply(1, "no_results") : reply(0, "ok");
        reply.add("data", publicList(found));
        return reply;
    }

    // --- account -----------------------------------------------------------------------------

    /**
     * The user as the app's MyInfoModel reads it. Its password is the one the app logs in to the chat with: the one the
     * chat account was made with, which a password reset leaves as it is.
     */
    private static JsonObject userInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"id", "email", "name", "password", "gender", "api_key", "created_at"}) {
            info.addProperty(key, str(user, key.equals("password") ? "chat_password" : key));
        }
        return info;
    }

    private JsonObject signedIn(JsonObject user, String messageKey) {
        JsonObject reply = reply(0, messageKey);
        reply.add("data", userInfo(user));
        reply.addProperty("code", str(user, "code"));
        return reply;
    }

    /** The account a request names by its id (the chat id made from the e-mail) or, failing that, by its e-mail. */
    private JsonObject account(JsonObject request) {
        JsonObject user = users.get(str(request, "id"));
        for (JsonObject each : users.values()) {
            if (user == null && !str(request, "email").isEmpty() && str(each, "email").equalsIgnoreCase(str(request, "email"))) {
                user = each;
            }
        }
        return user;
    }

    private JsonObject login(JsonObject request) {
        JsonObject user = account(request);
        if (user == null) {
            return error("unknown_user");
        }
        return str(user, "password").equals(str(request, "password")) ? signedIn(user, "welcome") : error("wrong_password");
    }

    private synchronized JsonObject register(JsonObject request) {
        String id = str(request, "id");
        if (id.isEmpty() || str(request, "email").isEmpty() || str(request, "password").isEmpty()) {
            return error("bad_request");
        }
        if (account(request) != null) {
            return error("user_exists");
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("email", str(request, "email"));
        user.addProperty("name", str(request, "username"));
        user.addProperty("password", str(request, "password"));
        user.addProperty("chat_password", str(request, "password"));
        user.addProperty("gender", str(request, "gender"));
        user.addProperty("api_key", Long.toHexString(random.nextLong()));
        user.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        user.addProperty("code", newFgCode());
        users.put(id, user);
        return signedIn(user, "registered");
    }

    private String newFgCode() {
        while (true) {
            String code = "FG" + (100000 + random.nextInt(900000));
            if (users.values().stream().noneMatch(user -> str(user, "code").equals(code))) {
                return code;
            }
        }
    }

    private JsonObject passwordResetRequest(JsonObject request) {
        JsonObject user = account(request);
        if (user == null) {
            return error("unknown_user");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        resetCodes.put(str(user, "id"), new String[]{code, String.valueOf(System.currentTimeMillis() + RESET_CODE_MILLIS)});
        System.out.println("API stand-in: password reset code for " + str(user, "id") + ": " + code);
        return reply(0, "code_sent");
    }

    private JsonObject passwordResetResponse(JsonObject request) {
        JsonObject user = account(request);
        if (user == null) {
            return error("unknown_user");
        }
        String[] entry = resetCodes.get(str(user, "id"));
        if (entry == null || !entry[0].equals(str(request, "code")) || Long.parseLong(entry[1]) < System.currentTimeMillis()) {
            return error("wrong_code");
        }
        if (str(request, "password").isEmpty()) {
            return error("bad_request");
        }
        user.addProperty("password", str(request, "password"));
        resetCodes.remove(str(user, "id"));
        return reply(0, "password_changed");
    }

    private JsonObject deleteAccount(JsonObject request) {
        JsonObject user = account(request);
        if (user == null) {
            return error("unknown_user");
        }
        if (!str(user, "password").equals(str(request, "password"))) {
            return error("wrong_password");
        }
        String id = str(user, "id");
        users.remove(id);
        favourites.keySet().removeIf(key -> key.startsWith(id + "|"));
        redeemedCoupons.remove(id);
        return reply(0, "account_deleted");
    }

    // --- chat --------------------------------------------------------------------------------

    private JsonObject sendChatMessage(JsonObject request) {
        // The app form-encodes the text before it encodes the request.
        request.addProperty("message", URLDecoder.decode(str(request, "message"), StandardCharsets.UTF_8));
        return record("chat", request, "sender_id", "receiver_id", "message");
    }

    /** A user is in one room at a time; the reply carries the room's head count. */
    private JsonObject joinRoom(JsonObject request) {
        String user = str(request, "uID");
        String room = str(request, "roomID");
        if (user.isEmpty() || room.isEmpty()) {
            return error("bad_request");
        }
        rooms.forEach((id, members) -> {
            if (!id.equals(room)) {
                members.remove(user);
            }
        });
        Set<String> members = rooms.computeIfAbsent(room, id -> ConcurrentHashMap.newKeySet());
        members.add(user);
        JsonObject data = new JsonObject();
        data.addProperty("count", String.valueOf(members.size()));
        data.addProperty("roomID", room);
        return ok("data", data);
    }

    private JsonObject record(String kind, JsonObject request, String... keys) {
        JsonObject entry = new JsonObject();
        entry.addProperty("kind", kind);
        for (String key : keys) {
            entry.addProperty(key, str(request, key));
        }
        synchronized (records) {
            records.add(entry);
        }
        return reply(0, "ok");
    }

    /**
     * uploadImage takes plain JSON (not the request encoding): name, Base64 image and type
     * ("profile" or "post"), and stores the image where the app's image paths look under
     * file_server_url.
     */
    private void uploadImage(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        int status = 200;
        try {
            JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String name = str(body, "name");
            if (!name.matches("[A-Za-z0-9@._-]+")) {
                throw new IllegalArgumentException("name");
            }
            String path = "live/img/users/" + (str(body, "type").equals("profile") ? "profiles/" : "posts/") + name + ".jpg";
            files.store(path, Base64.getMimeDecoder().decode(str(body, "image")));
            answer.addProperty("result", 0);
            answer.addProperty("url", base + path);
        } catch (RuntimeException e) {
            status = 400;
            answer = error("bad_request");
        }
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }
}
