// Stand-in for the app's backend (stubs/server replaces the app's server): all of its state, in
// memory, loaded from the seed (moco360-seed.json), and the rules the handlers share (users as the
// app's UserModel sees them, relations, coins, tokens, files). Handlers run under this object's lock.
package com.pririlin.moco360.server;

import static com.pririlin.moco360.server.Json.*;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pririlin.moco360.server.Router.Part;
import com.pririlin.moco360.server.Router.Raw;
import com.pririlin.moco360.server.Router.Req;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class State {
    private static final SecureRandom RANDOM = new SecureRandom();

    final String base;
    final JsonObject settings, rules, exchangeRates;
    final List<JsonObject> interests, regions, categories, coinPackages, subscriptions, internalProducts, effects,
            suggestions, offerTemplates;
    final Map<Long, JsonObject> users = new LinkedHashMap<>(), gifts = new LinkedHashMap<>(), documents = new HashMap<>(),
            videoChats = new LinkedHashMap<>(), userSubscriptions = new HashMap<>();
    final Map<Long, List<Long>> userInterests = new HashMap<>();
    final Map<Long, List<JsonObject>> photos = new HashMap<>(), pushes = new HashMap<>();
    final Map<Long, Map<String, JsonObject>> devices = new HashMap<>();
    /** "provider:social token" to user id. */
    final Map<String, Long> logins = new HashMap<>(), refreshTokens = new HashMap<>(), giftCounts = new HashMap<>();
    /** API token to {user id, expiry in epoch seconds}. */
    final Map<String, long[]> apiTokens = new HashMap<>();
    /** API tokens of the sessions the backend ended (endSessions). */
    final Set<String> endedTokens = new HashSet<>();
    final Map<Long, long[]> suspensions = new HashMap<>();
    final Map<Long, String> timezones = new HashMap<>();
    /** "user:local date" to {searches, completed matches, free calls used}. */
    final Map<String, int[]> daily = new HashMap<>();
    final List<JsonObject> friendRequests = new ArrayList<>(), blocks = new ArrayList<>(), reports = new ArrayList<>(),
            bag = new ArrayList<>(), offers = new ArrayList<>(), history = new ArrayList<>(),
            conversations = new ArrayList<>(), media = new ArrayList<>();
    /** "viewer:friend" pairs the viewer marked favourite. */
    final Set<String> favourites = new HashSet<>(), receipts = new HashSet<>();
    /** Users waiting in a video-chat search, with their filters; and the chat each was matched into. */
    final Map<Long, JsonObject> searching = new LinkedHashMap<>();
    final Map<Long, Long> matched = new HashMap<>();
    final Map<String, Raw> files = new HashMap<>();
    private long seq = 10_000;

    State(String base) {
        this.base = base;
        String text;
        try (InputStream in = State.class.getResourceAsStream("/moco360-seed.json")) {
            text = new String(in.readAllBytes(), UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Seed URLs name the app's own host; they are served here, so point them at this server.
        JsonObject seed = parse(text.replace("https://api.backend.example/", base + "/"));
        settings = o(seed, "settings");
        rules = o(seed, "rules");
        exchangeRates = o(seed, "exchange_rates");
        interests = objects(a(seed, "interests"));
        regions = objects(a(seed, "regions"));
        categories = objects(a(seed, "gift_categories"));
        coinPackages = objects(a(seed, "coin_packages"));
        subscriptions = objects(a(seed, "subscriptions"));
        internalProducts = objects(a(seed, "internal_products"));
        effects = objects(a(seed, "effects"));
        suggestions = objects(a(seed, "suggestions"));
        offerTemplates = objects(a(seed, "offers"));
        for (JsonObject c : categories) for (JsonObject g : objects(a(c, "gifts"))) gifts.put(l(g, "id"), g);
        for (JsonObject f : objects(a(seed, "files"))) {
            byte[] data = Base64.getDecoder().decode(s(f, "base64"));
            if (has(f, "zip_entries")) data = zip(f, data);
            for (JsonElement p : a(f, "paths")) files.put(p.getAsString(), new Raw(contentType(p.getAsString()), data));
        }
        for (JsonObject u : objects(a(seed, "users"))) {
            String login = s(u, "login");
            List<Long> ints = longs(u, "interests");
            List<String> pics = new ArrayList<>();
            for (JsonElement p : a(u, "photos")) pics.add(p.getAsString());
            for (String k : List.of("login", "interests", "photos")) u.remove(k);
            long id = l(addUser(u), "id");
            if (login != null) logins.put(login, id);
            userInterests.put(id, ints);
            for (String p : pics) addPhoto(id, document(next(), id, p.substring(p.lastIndexOf('/') + 1), base + p));
            if (!pics.isEmpty()) users.get(id).addProperty("avatar_document_id", l(o(photos.get(id).get(0), "document"), "id"));
        }
    }

    // ---- For tests: read-only accessors (copies; the server's own state is not exposed), and endSessions.

    /** The user as GET /pulse/v1/user/{id} shows it to a stranger, or null. */
    public synchronized JsonObject user(long id) { return users.containsKey(id) ? render(users.get(id), 0) : null; }

    public synchronized long coins(long id) { return l(users.get(id), "coin_amount"); }

    public synchronized List<Long> userIds() { return new ArrayList<>(users.keySet()); }

    /** The push messages (FCM data: type, id, ...) the backend sent this user, oldest first. */
    public synchronized List<JsonObject> pushes(long userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : pushes.getOrDefault(userId, List.of())) out.add(p.deepCopy());
        return out;
    }

    /** The devices this user registered for push (fcm_token, device_id, os, ...), by device id. */
    public synchronized Map<String, JsonObject> devices(long userId) {
        Map<String, JsonObject> out = new HashMap<>();
        devices.getOrDefault(userId, Map.of()).forEach((k, v) -> out.put(k, v.deepCopy()));
        return out;
    }

    /** The video chat (users a and b; status 0 open, 1 both joined, 2 ended; duration), or null. */
    public synchronized JsonObject videoChat(long id) { return videoChats.containsKey(id) ? videoChats.get(id).deepCopy() : null; }

    /** Whether the user is waiting in a video-chat search. */
    public synchronized boolean isSearching(long userId) { return searching.containsKey(userId); }

    /** The reports made about this user (reporter_id, types), oldest first. */
    public synchronized List<JsonObject> reports(long userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : reports) if (l(r, "reported_user_id") == userId) out.add(r.deepCopy());
        return out;
    }

    /**
     * Ends the user's sessions, as the backend's staff may: calls with their API tokens are
     * answered with code 201 and a message (HTTP 200, an urgent error to the app, which signs the
     * user out), and their refresh tokens are dropped.
     */
    public synchronized void endSessions(long userId) {
        apiTokens.entrySet().removeIf(e -> e.getValue()[0] == userId && endedTokens.add(e.getKey()));
        refreshTokens.values().removeIf(id -> id == userId);
    }

    // ---- Ids and times.

    long next() { return ++seq; }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String ts() { return String.valueOf(now()); }

    static String random() { return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE); }

    // ---- Users.

    JsonObject addUser(JsonObject u) {
        long id = has(u, "id") ? l(u, "id") : users.keySet().stream().mapToLong(x -> x).max().orElse(0) + 1;
        // user_name is the public ID users share to be found ("My ID").
        JsonObject d = obj("id", id, "user_name", String.format("%06d", id), "first_name", "", "last_name", "", "country", s(rules, "default_country"),
                "language_code", "en", "device_language", "en", "birth_year", 0, "coin_amount", 0, "is_active", false,
                "is_notification_received", true, "created_at", ts(), "updated_at", ts(),
                "extension", obj("frame_image", "", "offered_reward", 0, "gems_total", 0, "gems_available", 0, "level", 1,
                        "score", 0, "progress_to_level_up", 0, "xp_next_level", l(rules, "xp_per_level"), "is_idol", false,
                        "entrance_effect_id", 0));
        for (String k : u.keySet()) {
            if (k.equals("extension")) for (String e : o(u, k).keySet()) ext(d).add(e, o(u, k).get(e));
            else d.add(k, u.get(k));
        }
        users.put(id, d);
        for (JsonObject t : offerTemplates) {
            offers.add(obj("id", next(), "user_id", id, "type", i(t, "type"), "status", 0, "valid_from", ts(),
                    "valid_to", String.valueOf(now() + 3600 * l(t, "valid_hours")), "coin_package_id", get(t, "coin_package_id"),
                    "subscription_id", get(t, "subscription_id")));
        }
        return d;
    }

    JsonObject me(Req r) { return users.get(r.uid); }

    JsonObject userOr404(long id) {
        JsonObject u = users.get(id);
        if (u == null) throw fail(NOT_FOUND, "User " + id + " not found");
        return u;
    }

    static JsonObject ext(JsonObject u) { return u.getAsJsonObject("extension"); }

    /** The user as the viewer sees it: the app's UserModel, with friend status relative to the viewer. */
    JsonObject render(JsonObject u, long viewer) {
        JsonObject o = u.deepCopy();
        long id = l(u, "id");
        o.addProperty("user_id", id);
        o.addProperty("display_name", name(u));
        o.addProperty("friend_status", relation(viewer, id));
        o.addProperty("friend_request_count", friendRequests.stream().filter(r -> l(r, "receiver_id") == id && i(r, "status") == 0).count());
        o.addProperty("is_premium", premium(id));
        JsonObject doc = documents.get(l(u, "avatar_document_id", -1));
        if (doc != null) o.add("avatar", obj("id", l(doc, "id"), "type", 0, "user_id", id, "document", doc, "display_order", 0));
        return o;
    }

    List<JsonObject> render(List<Long> ids, long viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (long id : ids) out.add(render(users.get(id), viewer));
        return out;
    }

    static String name(JsonObject u) { return (java.util.Objects.toString(s(u, "first_name"), "") + " " + java.util.Objects.toString(s(u, "last_name"), "")).trim(); }

    /** The app's friend status codes: 0 stranger, 1 requesting, 2 requested, 3 friend, 4 favourite, 5 blocked, 6 blocked by. */
    int relation(long viewer, long other) {
        if (viewer == 0 || viewer == other) return 0;
        if (block(viewer, other) != null) return 5;
        if (block(other, viewer) != null) return 6;
        if (friendship(viewer, other) != null) return favourites.contains(viewer + ":" + other) ? 4 : 3;
        if (request(viewer, other, 0) != null) return 1;
        return request(other, viewer, 0) != null ? 2 : 0;
    }

    JsonObject request(long sender, long receiver, int status) {
        for (JsonObject r : friendRequests) if (l(r, "sender_id") == sender && l(r, "receiver_id") == receiver && i(r, "status") == status) return r;
        return null;
    }

    JsonObject friendship(long a, long b) {
        JsonObject r = request(a, b, 1);
        return r != null ? r : request(b, a, 1);
    }

    JsonObject block(long blocker, long blocked) {
        for (JsonObject b : blocks) if (l(b, "blocker_id") == blocker && l(b, "blocked_user_id") == blocked) return b;
        return null;
    }

    boolean blockedEitherWay(long a, long b) { return block(a, b) != null || block(b, a) != null; }

    /** Verified females use fees free (the app's UserModel.isUsedFeaturesFree). */
    static boolean isFree(JsonObject u) {
        int st = (int) l(u, "gender_verification_status", -1);
        return l(u, "gender") == 2 && st != 0 && st != 3 && st != 4 && st != 5;
    }

    static boolean isVerifiedMale(JsonObject u) {
        int st = (int) l(u, "gender_verification_status", -1);
        return l(u, "gender") == 1 && st != 0 && st != 3 && st != 4 && st != 5;
    }

    boolean premium(long uid) {
        JsonObject sub = userSubscriptions.get(uid);
        return sub != null && l(sub, "ended_at") > now();
    }

    void charge(JsonObject u, long coins) {
        if (coins <= 0) return;
        if (l(u, "coin_amount") < coins) throw fail(NOT_ENOUGH_COIN, "Not enough coins: " + coins + " needed");
        u.addProperty("coin_amount", l(u, "coin_amount") - coins);
    }

    void credit(JsonObject u, long coins) { u.addProperty("coin_amount", l(u, "coin_amount") + coins); }

    /** Puts a gift in the user's bag for some days, or extends the one still there. */
    void addToBag(long uid, long giftId, long days, String from) {
        JsonObject item = bag.stream().filter(x -> l(x, "user_id") == uid && l(x, "gift_id") == giftId && l(x, "valid_to") > now())
                .findFirst().orElse(null);
        if (item == null) {
            item = obj("id", next(), "user_id", uid, "gift_id", giftId, "choose", false, "count", 0, "valid_to", now(),
                    "received_from", from, "created_at", ts());
            bag.add(item);
        }
        item.addProperty("valid_to", l(item, "valid_to") + days * 86400);
        item.addProperty("count", i(item, "count") + 1);
        item.addProperty("updated_at", ts());
    }

    void addGems(JsonObject u, long gems) {
        ext(u).addProperty("gems_total", l(ext(u), "gems_total") + gems);
        ext(u).addProperty("gems_available", l(ext(u), "gems_available") + gems);
    }

    void addScore(JsonObject u, long points) {
        long score = l(ext(u), "score") + points, per = Math.max(1, l(rules, "xp_per_level"));
        ext(u).addProperty("score", score);
        ext(u).addProperty("level", 1 + score / per);
        ext(u).addProperty("progress_to_level_up", score % per * 100 / per);
        ext(u).addProperty("xp_next_level", per - score % per);
    }

    /** The coin price of the internal product a setting names (add friend, gender filter). */
    long price(String settingKey) {
        JsonObject p = find(internalProducts, l(settings, settingKey));
        return p == null ? 0 : (long) Math.ceil(d(p, "price"));
    }

    static JsonObject find(List<JsonObject> list, long id) {
        for (JsonObject o : list) if (l(o, "id") == id) return o;
        return null;
    }

    JsonObject gift(long id) {
        JsonObject g = gifts.get(id);
        if (g == null) throw fail(NOT_FOUND, "Gift " + id + " not found");
        return g;
    }

    void checkSuspended(long uid) {
        long[] s = suspensions.get(uid);
        if (s != null && s[1] > now())
            throw new ApiError(200, SUSPENDED, "This account is suspended", obj("suspended_from", s[0], "suspended_to", s[1]));
    }

    // ---- Tokens.

    /** The app's ApiTokenModel; the chat token is JWT-shaped, its payload naming the user as "uid". */
    JsonObject issueTokens(long uid) {
        String api = "api." + uid + "." + random(), refresh = "refresh." + uid + "." + random();
        long ttl = l(rules, "api_token_ttl_seconds", 86400), expires = now() + ttl;
        apiTokens.put(api, new long[] {uid, expires});
        refreshTokens.put(refresh, uid);
        return obj("access_token", api, "refresh_token", refresh, "expire_at", expires, "expire_in", ttl,
                "extension", obj("chat_token", chatToken(uid)));
    }

    static String chatToken(long uid) {
        java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(("{\"uid\":\"" + uid + "\"}").getBytes(java.nio.charset.StandardCharsets.UTF_8)) + "." + random();
    }

    static String bearer(String header) { return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : ""; }

    /** HTTP 401 with code 201 without a token, 202 for an unknown or expired one (the app then refreshes); 201 with HTTP 200 for an ended session. */
    long authenticate(String header) {
        String token = bearer(header);
        if (token.isEmpty()) throw new ApiError(401, NO_AUTHENTICATION, "No API token", null);
        if (endedTokens.contains(token)) throw new ApiError(200, NO_AUTHENTICATION, "Your session has ended. Please log in again.", null);
        long[] t = apiTokens.get(token);
        if (t == null || t[1] <= now()) throw new ApiError(401, TOKEN_EXPIRED, "The API token is expired or unknown", null);
        checkSuspended(t[0]);
        return t[0];
    }

    // ---- Documents, photos, files.

    JsonObject document(long id, long owner, String name, String url) {
        JsonObject doc = obj("id", id, "name", name, "url", url, "user_id", owner, "created_at", ts(), "updated_at", ts());
        documents.put(id, doc);
        return doc;
    }

    /** Keeps an uploaded part's bytes and serves them back at the document's url. */
    JsonObject saveDocument(long owner, Part part, String folder) {
        long id = next();
        String name = part.filename() == null || part.filename().isBlank() ? "file" : part.filename().replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "/files/" + folder + "/" + id + "/" + name;
        files.put(path, new Raw(part.type() != null ? part.type() : contentType(name), part.data()));
        return document(id, owner, name, base + path);
    }

    JsonObject ownDocument(long owner, long id) {
        JsonObject doc = documents.get(id);
        if (doc == null || l(doc, "user_id") != owner) throw fail(NOT_FOUND, "Document " + id + " not found");
        return doc;
    }

    void addPhoto(long uid, JsonObject doc) {
        List<JsonObject> list = photos.computeIfAbsent(uid, k -> new ArrayList<>());
        list.add(obj("id", next(), "type", 0, "user_id", uid, "document", doc, "display_order", list.size(), "created_at", ts()));
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".zip") ? "application/zip" : p.endsWith(".mp3") ? "audio/mpeg" : p.endsWith(".mp4") ? "video/mp4"
                : p.endsWith(".json") ? "application/json" : "application/octet-stream";
    }

    private static byte[] zip(JsonObject f, byte[] entry) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (JsonElement e : a(f, "zip_entries")) {
                z.putNextEntry(new ZipEntry(e.getAsString()));
                z.write(entry);
                z.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- Pushes and the daily task counters.

    void push(long uid, Object... kv) { pushes.computeIfAbsent(uid, k -> new ArrayList<>()).add(obj(kv)); }

    ZoneId zone(long uid) {
        try { return ZoneId.of(timezones.getOrDefault(uid, "UTC")); } catch (DateTimeException e) { return ZoneOffset.UTC; }
    }

    /** Today's {searches, completed matches, free calls used} in the user's time zone. */
    int[] daily(long uid) { return daily.computeIfAbsent(uid + ":" + LocalDate.now(zone(uid)), k -> new int[3]); }

    JsonObject dailyRules() { return o(rules, "daily_task"); }

    int freeCallsLeft(long uid) {
        int[] d = daily(uid);
        return Math.max(0, (d[1] >= l(dailyRules(), "match_total") ? i(dailyRules(), "reward_free_calls") : 0) - d[2]);
    }
}
