// Stand-in for the app's backend (stubs/server replaces the app's server): the endpoints of the
// app's UserServices (auth/v1 token, pulse/v1/user/...): login, profile, blocks, friends removal,
// favourites, reports, photos, offers, subscription, devices and logout.
package com.pririlin.moco360.server;

import static com.pririlin.moco360.server.Json.*;
import static com.pririlin.moco360.server.State.now;
import static com.pririlin.moco360.server.State.ts;

import com.google.gson.JsonObject;
import com.pririlin.moco360.server.Router.Req;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class UserApi {
    private UserApi() {}

    static void register(Router r, State s) {
        r.pub("POST /auth/v1/pulse/token", q -> login(s, q));
        r.user("GET /pulse/v1/user/me", q -> ok(s.render(s.me(q), q.uid)));
        r.user("GET /pulse/v1/user/{userId}", q -> ok(s.render(s.userOr404(q.var("userId")), q.uid)));
        r.user("GET /pulse/v1/user", q -> {
            String k = String.valueOf(q.q("keyword")).trim().toLowerCase();
            List<Long> found = new ArrayList<>();
            for (JsonObject u : s.users.values()) {
                long id = l(u, "id");
                if (id != q.uid && b(u, "is_active") && !s.blockedEitherWay(q.uid, id) && !k.isEmpty()
                        && (State.name(u).toLowerCase().contains(k) || k.equals(s(u, "user_name")))) found.add(id);
            }
            return ok(s.render(found, q.uid));
        });
        r.user("PUT /pulse/v1/user", q -> {
            update(s, s.me(q), q.body);
            return ok(null);
        });
        r.user("POST /pulse/v1/user/active", q -> {
            JsonObject u = s.me(q);
            int gender = i(q.body, "gender");
            if (gender != 1 && gender != 2) throw fail(BAD_REQUEST, "gender must be 1 (male) or 2 (female)");
            update(s, u, q.body);
            if (has(q.body, "interests")) s.userInterests.put(q.uid, interestIds(s, q.body));
            if (!b(u, "is_active")) s.credit(u, l(s.settings, gender == 1 ? "male_welcome_bonus_amount" : "female_welcome_bonus_amount"));
            u.addProperty("gender", gender);
            // Males count as verified; females wait for the gender verification.
            u.addProperty("gender_verification_status", gender == 1 ? 2 : 4);
            u.addProperty("is_active", true);
            return ok(null);
        });
        r.user("PUT /pulse/v1/user/verify-gender", q -> {
            int st = i(q.body, "status");
            // A user may only ask to join the female programme or withdraw; reviewers decide the rest.
            if (st != 4 && st != 5) throw fail(BAD_REQUEST, "This verification status is set by the reviewers");
            s.me(q).addProperty("gender_verification_status", st);
            return ok(null);
        });
        r.user("POST /pulse/v1/user/block", q -> {
            long other = l(q.body, "blocked_user_id");
            s.userOr404(other);
            if (other == q.uid) throw fail(BAD_REQUEST, "You cannot block yourself");
            JsonObject blk = s.block(q.uid, other);
            if (blk == null) {
                blk = obj("id", s.next(), "blocker_id", q.uid, "blocked_user_id", other, "created_at", ts(), "updated_at", ts());
                s.blocks.add(blk);
                s.friendRequests.removeIf(fr -> pair(fr, q.uid, other));
                s.favourites.remove(q.uid + ":" + other);
                s.favourites.remove(other + ":" + q.uid);
            }
            return ok(blocked(s, blk, q.uid));
        });
        r.user("GET /pulse/v1/user/block", q -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : s.blocks) if (l(b, "blocker_id") == q.uid) list.add(blocked(s, b, q.uid));
            return obj("status", 1, "data", list, "total", list.size());
        });
        r.user("DELETE /pulse/v1/user/block/{blockedUserId}", q -> {
            long id = q.var("blockedUserId");
            if (!s.blocks.removeIf(b -> l(b, "id") == id && l(b, "blocker_id") == q.uid)) throw fail(NOT_FOUND, "Block " + id + " not found");
            return ok(null);
        });
        r.user("DELETE /pulse/v1/user/friend/{friendRequestId}", q -> {
            long id = q.var("friendRequestId");
            JsonObject f = s.friendRequests.stream().filter(fr -> l(fr, "id") == id && i(fr, "status") == 1
                    && (l(fr, "sender_id") == q.uid || l(fr, "receiver_id") == q.uid)).findFirst().orElse(null);
            if (f == null) throw fail(NOT_FOUND, "Friendship " + id + " not found");
            return unfriend(s, q.uid, l(f, "sender_id") == q.uid ? l(f, "receiver_id") : l(f, "sender_id"));
        });
        // deleteFriendByUserId and unfriend: the same DELETE with a body; data true suits both.
        r.user("DELETE /pulse/v1/user/friend", q -> unfriend(s, q.uid, l(q.body, "user_id")));
        r.user("PUT /pulse/v1/user/friend", q -> {
            long other = l(q.body, "user_id");
            if (s.friendship(q.uid, other) == null) throw fail(NOT_FOUND, "User " + other + " is not your friend");
            if (i(q.body, "type") == 1) s.favourites.add(q.uid + ":" + other);
            else s.favourites.remove(q.uid + ":" + other);
            return ok(null);
        });
        r.user("POST /pulse/v1/user/report", q -> {
            long other = l(q.body, "reported_user_id");
            s.userOr404(other);
            if (other == q.uid) throw fail(BAD_REQUEST, "You cannot report yourself");
            s.reports.add(obj("id", s.next(), "reporter_id", q.uid, "reported_user_id", other, "types", a(q.body, "types"), "created_at", ts()));
            long reporters = s.reports.stream().filter(x -> l(x, "reported_user_id") == other).map(x -> l(x, "reporter_id")).distinct().count();
            if (reporters >= l(s.rules, "reports_to_suspend", Long.MAX_VALUE) && !s.suspensions.containsKey(other))
                s.suspensions.put(other, new long[] {now(), now() + 3600 * l(s.rules, "suspend_hours")});
            return ok(null);
        });
        r.user("GET /pulse/v1/user/photo", q -> {
            long id = q.ql("user-id", q.uid);
            s.userOr404(id);
            return ok(s.photos.getOrDefault(id, List.of()));
        });
        r.user("PUT /pulse/v1/user/photo", q -> {
            Map<Long, JsonObject> old = new HashMap<>();
            for (JsonObject p : s.photos.getOrDefault(q.uid, List.of())) old.put(l(o(p, "document"), "id"), p);
            List<JsonObject> list = new ArrayList<>();
            for (long docId : longs(q.body, "photos")) {
                JsonObject p = old.containsKey(docId) ? old.get(docId)
                        : obj("id", s.next(), "type", 0, "user_id", q.uid, "document", s.ownDocument(q.uid, docId), "created_at", ts());
                p.addProperty("display_order", list.size());
                list.add(p);
            }
            s.photos.put(q.uid, list);
            return ok(null);
        });
        r.user("DELETE /pulse/v1/user/photo/{photoId}", q -> {
            long id = q.var("photoId");
            List<JsonObject> list = s.photos.getOrDefault(q.uid, new ArrayList<>());
            if (!list.removeIf(p -> l(p, "id") == id)) throw fail(NOT_FOUND, "Photo " + id + " not found");
            for (int n = 0; n < list.size(); n++) list.get(n).addProperty("display_order", n);
            return ok(null);
        });
        r.user("GET /pulse/v1/user/offer", q -> {
            List<String> st = q.qs("status"), ty = q.qs("type");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : s.offers)
                if (l(o, "user_id") == q.uid && (st.isEmpty() || st.contains(s(o, "status"))) && (ty.isEmpty() || ty.contains(s(o, "type"))))
                    list.add(offer(s, o));
            return ok(list);
        });
        r.user("GET /pulse/v1/user/offer/current", q -> {
            for (JsonObject o : s.offers)
                if (l(o, "user_id") == q.uid && i(o, "type") <= 1 && i(o, "status") <= 1 && l(o, "valid_to") > now()) return ok(offer(s, o));
            return ok(null);
        });
        r.user("POST /pulse/v1/user/give-coin", q -> {
            long id = l(q.body, "offer_id");
            JsonObject o = s.offers.stream().filter(x -> l(x, "id") == id && l(x, "user_id") == q.uid && i(x, "type") == 2).findFirst().orElse(null);
            if (o == null) throw fail(NOT_FOUND, "Reward " + id + " not found");
            if (i(o, "status") == 2) throw fail(CONFLICT, "This reward was already given");
            if (l(o, "valid_to") <= now()) throw fail(BAD_REQUEST, "This reward has expired");
            JsonObject pkg = State.find(s.coinPackages, l(o, "coin_package_id"));
            s.credit(s.me(q), pkg != null ? l(pkg, "amount") : l(s.settings, "default_reward_coin_amount"));
            o.addProperty("status", 2);
            return ok(null);
        });
        r.user("GET /pulse/v1/user/subscription/current", q -> ok(s.premium(q.uid) ? s.userSubscriptions.get(q.uid) : null));
        // A token for the video SDK: names the user, for any room ("video.<room>.<user id>").
        r.user("POST /pulse/v1/user/twilio-access-token", q -> ok(obj("token", "video.*." + q.uid)));
        r.user("PUT /pulse/v1/user/token", q -> {
            String device = s(q.body, "device_id");
            if (s(q.body, "fcm_token") == null || device == null) throw fail(BAD_REQUEST, "fcm_token and device_id are required");
            JsonObject d = q.body.deepCopy();
            d.addProperty("updated_at", ts());
            s.devices.computeIfAbsent(q.uid, k -> new HashMap<>()).put(device, d);
            return ok(null);
        });
        r.user("POST /pulse/v1/user/logout", q -> {
            s.devices.getOrDefault(q.uid, new HashMap<>()).remove(String.valueOf(s(q.body, "device_id")));
            s.apiTokens.remove(State.bearer(q.header("Authorization")));
            return ok(null);
        });
    }

    /** Grant types social_token (provider + token; the user is created on first sight), user_id and refresh_token. */
    private static Object login(State s, Req q) {
        String grant = String.valueOf(s(q.body, "grant_type")).toLowerCase();
        long uid;
        switch (grant) {
            case "social_token" -> {
                String provider = s(q.body, "provider"), token = s(q.body, "token");
                if (provider == null || token == null || token.isBlank()) throw fail(BAD_REQUEST, "provider and token are required");
                Long known = s.logins.get(provider + ":" + token);
                if (known == null) {
                    String lang = String.valueOf(q.header("Accept-Language"));
                    known = l(s.addUser(lang.length() >= 2 ? obj("language_code", lang.substring(0, 2), "device_language", lang.substring(0, 2)) : new JsonObject()), "id");
                    s.logins.put(provider + ":" + token, known);
                }
                uid = known;
            }
            case "user_id" -> uid = l(s.userOr404(l(q.body, "user_id")), "id");
            case "refresh_token" -> {
                Long known = s.refreshTokens.remove(String.valueOf(s(q.body, "refresh_token")));
                if (known == null) throw new ApiError(401, NO_AUTHENTICATION, "The refresh token is expired or unknown", null);
                uid = known;
            }
            default -> throw fail(BAD_REQUEST, "Unknown grant_type: " + grant);
        }
        s.checkSuspended(uid);
        return ok(s.issueTokens(uid));
    }

    private static void update(State s, JsonObject u, JsonObject body) {
        for (String k : List.of("first_name", "last_name", "email", "country", "language_code", "device_language", "is_notification_received"))
            if (body.has(k)) u.add(k, body.get(k));
        if (has(body, "birthdate")) u.addProperty("birth_year", Instant.ofEpochSecond(l(body, "birthdate")).atZone(ZoneOffset.UTC).getYear());
        if (has(body, "avatar_document_id")) {
            long uid = l(u, "id");
            JsonObject doc = s.ownDocument(uid, l(body, "avatar_document_id"));
            u.addProperty("avatar_document_id", l(doc, "id"));
            if (s.photos.getOrDefault(uid, List.of()).isEmpty()) s.addPhoto(uid, doc);
        }
        u.addProperty("updated_at", ts());
    }

    static List<Long> interestIds(State s, JsonObject body) {
        List<Long> ids = longs(body, "interests");
        for (long id : ids) if (State.find(s.interests, id) == null) throw fail(NOT_FOUND, "Interest " + id + " not found");
        return ids;
    }

    private static boolean pair(JsonObject fr, long a, long b) {
        return l(fr, "sender_id") == a && l(fr, "receiver_id") == b || l(fr, "sender_id") == b && l(fr, "receiver_id") == a;
    }

    private static Object unfriend(State s, long me, long other) {
        if (!s.friendRequests.removeIf(fr -> i(fr, "status") == 1 && pair(fr, me, other))) throw fail(NOT_FOUND, "User " + other + " is not your friend");
        s.favourites.remove(me + ":" + other);
        s.favourites.remove(other + ":" + me);
        return ok(true);
    }

    private static JsonObject blocked(State s, JsonObject b, long viewer) {
        return obj("id", l(b, "id"), "created_at", s(b, "created_at"), "blocked_user", s.render(s.users.get(l(b, "blocked_user_id")), viewer));
    }

    /** The app's OfferProductModel: the offer with its coin package or subscription. */
    static JsonObject offer(State s, JsonObject o) {
        JsonObject out = o.deepCopy();
        out.add("coin_package", el(State.find(s.coinPackages, l(o, "coin_package_id"))));
        out.add("subscription", el(State.find(s.subscriptions, l(o, "subscription_id"))));
        return out;
    }
}
