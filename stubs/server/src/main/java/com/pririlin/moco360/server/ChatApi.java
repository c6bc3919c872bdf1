// Stand-in for the app's backend (stubs/server replaces the app's server): the endpoints of the
// app's ChatServices: video-chat search (two searching users whose filters fit are matched into a
// room), direct calls, updates, history, camera effects, message suggestions and conversations.
package com.pririlin.moco360.server;

import static com.pririlin.moco360.server.Json.*;
import static com.pririlin.moco360.server.State.ts;

import com.google.gson.JsonObject;
import com.pririlin.moco360.server.Router.Part;
import com.pririlin.moco360.server.Router.Req;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

final class ChatApi {
    private ChatApi() {}

    static void register(Router r, State s) {
        r.user("POST /pulse/v1/video-chat/search", q -> search(s, q));
        r.user("POST /pulse/v1/video-chat/search/cancel", q -> {
            if (s.searching.remove(q.uid) != null) s.notifyAll();
            JsonObject chat = s.videoChats.get(l(q.body, "video_chat_id", -1));
            if (chat != null && member(chat, q.uid)) end(chat, l(q.body, "duration"));
            return ok(null);
        });
        r.user("POST /pulse/v1/video-chat/call", q -> {
            long to = l(q.body, "called_user_id");
            JsonObject callee = s.userOr404(to);
            if (to == q.uid) throw fail(BAD_REQUEST, "You cannot call yourself");
            if (s.blockedEitherWay(q.uid, to)) throw fail(BAD_REQUEST, "This user is blocked");
            for (JsonObject c : s.videoChats.values())
                if (member(c, to) && i(c, "status") != 2) throw fail(IN_CALL, State.name(callee) + " is in another call");
            JsonObject chat = open(s, q.uid, to, "direct");
            JsonObject me = s.me(q);
            s.push(to, "type", 6, "id", l(chat, "id"), "title", State.name(me), "body", "Incoming video call",
                    "user_display_name", State.name(me), "user_avatar", s(o(o(s.render(me, to), "avatar"), "document"), "url"));
            return ok(view(s, chat, q.uid));
        });
        r.user("GET /pulse/v1/video-chat/{videoChatId}", q -> ok(view(s, chat(s, q, q.var("videoChatId")), q.uid)));
        r.user("PUT /pulse/v1/video-chat/{videoChatId}", q -> {
            JsonObject chat = chat(s, q, q.var("videoChatId"));
            int status = i(q.body, "status");
            if (status == 1 && i(chat, "status") == 0) {
                // Both joined: the chat counts as a match and enters both users' history.
                chat.addProperty("status", 1);
                chat.addProperty("updated_at", ts());
                for (long[] p : new long[][] {{l(chat, "a"), l(chat, "b")}, {l(chat, "b"), l(chat, "a")}}) {
                    s.history.add(obj("id", s.next(), "owner_id", p[0], "user_id", p[1], "video_chat_id", l(chat, "id"), "created_at", ts(), "updated_at", ts()));
                    s.daily(p[0])[1]++;
                }
            } else if (status == 2) {
                end(chat, l(q.body, "duration"));
                for (JsonObject h : s.history) if (l(h, "video_chat_id") == l(chat, "id")) h.addProperty("updated_at", ts());
            } else if (status != 1 && status != 0) {
                throw fail(BAD_REQUEST, "Unknown video-chat status " + status);
            }
            return ok(null);
        });
        r.user("POST /pulse/v1/video-chat/reject/{videoChatId}", q -> hangUp(s, q));
        r.user("POST /pulse/v1/video-chat/hang-up/{videoChatId}", q -> hangUp(s, q));
        r.user("GET /pulse/v1/video-chat", q -> {
            String field = "updated_at".equals(q.q("field")) ? "updated_at" : "created_at";
            boolean asc = "asc".equalsIgnoreCase(q.q("sort_type"));
            long cursor = q.ql("cursor", 0);
            int size = (int) Math.max(1, q.ql("size", 25));
            Comparator<JsonObject> order = Comparator.comparingLong((JsonObject h) -> l(h, field)).thenComparingLong(h -> l(h, "id"));
            List<JsonObject> mine = new ArrayList<>(s.history.stream().filter(h -> l(h, "owner_id") == q.uid).sorted(asc ? order : order.reversed()).toList());
            // The cursor is the id of the last entry of the previous page.
            int from = 0;
            for (int n = 0; cursor > 0 && n < mine.size(); n++) if (l(mine.get(n), "id") == cursor) from = n + 1;
            List<JsonObject> page = new ArrayList<>();
            for (JsonObject h : mine.subList(from, Math.min(mine.size(), from + size))) {
                JsonObject out = h.deepCopy();
                out.add("user", s.render(s.users.get(l(h, "user_id")), q.uid));
                page.add(out);
            }
            long last = from + size < mine.size() ? l(page.get(page.size() - 1), "id") : 0;
            return obj("status", 1, "data", page, "last_cursor", last);
        });
        r.user("DELETE /pulse/v1/video-chat/{videoChatHistoryId}", q -> {
            long id = q.var("videoChatHistoryId");
            if (!s.history.removeIf(h -> l(h, "id") == id && l(h, "owner_id") == q.uid)) throw fail(NOT_FOUND, "History entry " + id + " not found");
            return ok(null);
        });
        r.user("DELETE /pulse/v1/video-chat", q -> {
            s.history.removeIf(h -> l(h, "owner_id") == q.uid);
            return ok(null);
        });
        r.pub("GET /pulse/v1/effect", q -> {
            List<String> wanted = q.qs("available_status");
            return ok(s.effects.stream().filter(e -> wanted.isEmpty() || wanted.contains(s(e, "available_status"))).toList());
        });
        // Suggestions of one category, in the asked language (English when it has none).
        r.pub("GET /v1/message-suggestions", q -> {
            String lang = String.valueOf(q.q("language")), category = String.valueOf(q.q("type_of_category"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject g : s.suggestions) {
                if (!category.equals(s(g, "category"))) continue;
                JsonObject titles = o(g, "titles"), texts = o(g, "messages");
                JsonObject out = obj("id", l(g, "id"), "type", s(g, "type"), "created_at", ts(),
                        "localized_title", titles.has(lang) ? titles.get(lang) : titles.get("en"), "messages", texts.has(lang) ? texts.get(lang) : texts.get("en"));
                if (has(g, "gift_id")) {
                    JsonObject gift = s.gift(l(g, "gift_id"));
                    out.add("data", obj("id", l(gift, "id"), "name", s(gift, "name"), "category_id", l(gift, "category_id"),
                            "price_in_coin", l(gift, "price_in_coin"), "gems_value", l(gift, "gems_value"), "quantity", l(g, "quantity", 1),
                            "extension", obj("image_url", s(o(gift, "extension"), "image_url"), "thumb_url", s(o(gift, "extension"), "thumb_url"))));
                }
                list.add(out);
            }
            return ok(list);
        });
        r.user("GET /pulse/v1/conversation", q -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : s.conversations) if (longs(c, "member_ids").contains(q.uid)) list.add(conversation(s, c, q.uid));
            return ok(list);
        });
        r.user("POST /pulse/v1/conversation", q -> {
            List<Long> others = has(q.body, "members") ? longs(q.body, "members") : List.of(l(q.body, has(q.body, "user_id") ? "user_id" : "participant_id"));
            List<Long> members = new ArrayList<>(List.of(q.uid));
            for (long id : others) if (l(s.userOr404(id), "id") != q.uid && !members.contains(id)) members.add(id);
            if (members.size() < 2) throw fail(BAD_REQUEST, "A conversation needs another member");
            for (JsonObject c : s.conversations)
                if (longs(c, "member_ids").containsAll(members) && longs(c, "member_ids").size() == members.size()) return ok(conversation(s, c, q.uid));
            long id = s.next();
            JsonObject c = obj("id", id, "type", members.size() > 2 ? 1 : 0, "twi_sid", "CH" + id, "twi_service_sid", "IS" + s.base.hashCode(),
                    "twi_unique_name", "conversation-" + id, "member_ids", members, "created_at", ts(), "updated_at", ts());
            s.conversations.add(c);
            return ok(conversation(s, c, q.uid));
        });
        r.user("POST /pulse/v1/conversation/upload", q -> {
            Part file = q.parts.stream().filter(p -> p.filename() != null).findFirst().orElseThrow(() -> fail(BAD_REQUEST, "No file part"));
            String messageId = q.parts.stream().filter(p -> "message_id".equals(p.name())).map(p -> new String(p.data())).findFirst().orElse(null);
            JsonObject doc = s.saveDocument(q.uid, file, "media");
            JsonObject m = obj("id", l(doc, "id"), "sid", "ME" + l(doc, "id"), "size", file.data().length, "content_type", file.type(),
                    "filename", s(doc, "name"), "url", s(doc, "url"), "message_id", messageId, "created_at", ts());
            s.media.add(m);
            return ok(m);
        });
    }

    /** Waits (up to the setting discover_search_timeout, in seconds) for another searcher whose filters fit. */
    private static Object search(State s, Req q) throws InterruptedException {
        JsonObject me = s.me(q);
        int wanted = i(q.body, "gender");
        JsonObject region = has(q.body, "region_id") ? State.find(s.regions, l(q.body, "region_id")) : null;
        if (has(q.body, "region_id") && region == null) throw fail(NOT_FOUND, "Region not found");
        if (region != null && b(region, "is_premium") && !s.premium(q.uid)) throw fail(NOT_PREMIUM, "This region needs a premium subscription");
        boolean freeCall = wanted == 2 && b(q.body, "gain_free_female_call") && State.isVerifiedMale(me) && s.freeCallsLeft(q.uid) > 0;
        long fee = wanted != 0 && !State.isFree(me) && !freeCall ? s.price("gender_filter_product_id") : 0;
        if (l(me, "coin_amount") < fee) throw fail(NOT_ENOUGH_COIN, "Not enough coins for the gender filter");
        s.daily(q.uid)[0]++;
        JsonObject mine = obj("user_id", q.uid, "gender", wanted, "countries", region == null ? "" : s(region, "countries"), "fee", fee, "free_call", freeCall);
        s.searching.remove(q.uid);
        s.matched.remove(q.uid);
        for (JsonObject other : s.searching.values()) {
            if (!fits(s, mine, other) || !fits(s, other, mine)) continue;
            long otherId = l(other, "user_id");
            s.searching.remove(otherId);
            pay(s, mine);
            pay(s, other);
            JsonObject chat = open(s, otherId, q.uid, "random");
            s.matched.put(otherId, l(chat, "id"));
            s.notifyAll();
            return ok(view(s, chat, q.uid));
        }
        s.searching.put(q.uid, mine);
        s.notifyAll();
        long deadline = System.currentTimeMillis() + 1000 * l(s.settings, "discover_search_timeout", 15);
        while (true) {
            Long chat = s.matched.remove(q.uid);
            if (chat != null) return ok(view(s, s.videoChats.get(chat), q.uid));
            if (s.searching.get(q.uid) != mine) throw fail(SEARCHING, "The search was cancelled");
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                s.searching.remove(q.uid);
                throw fail(NOT_FOUND, "No one is available right now, try again");
            }
            s.wait(left);
        }
    }

    /** Whether b's user suits a's filters (gender, region) and can still pay its own fee. */
    private static boolean fits(State s, JsonObject a, JsonObject b) {
        long ua = l(a, "user_id"), ub = l(b, "user_id");
        JsonObject other = s.users.get(ub);
        String countries = s(a, "countries");
        return ua != ub && !s.blockedEitherWay(ua, ub) && (i(a, "gender") == 0 || i(a, "gender") == l(other, "gender"))
                && (countries.isEmpty() || Arrays.asList(countries.split(",")).contains(s(other, "country")))
                && l(other, "coin_amount") >= l(b, "fee");
    }

    private static void pay(State s, JsonObject search) {
        long uid = l(search, "user_id");
        s.charge(s.users.get(uid), l(search, "fee"));
        if (b(search, "free_call")) s.daily(uid)[2]++;
    }

    private static JsonObject open(State s, long a, long b, String kind) {
        long id = s.next();
        JsonObject chat = obj("id", id, "a", a, "b", b, "kind", kind, "unique_name", "room-" + id, "sid", "RM" + id, "status", 0,
                "duration", 0, "created_at", ts(), "updated_at", ts());
        s.videoChats.put(id, chat);
        return chat;
    }

    private static boolean member(JsonObject chat, long uid) { return l(chat, "a") == uid || l(chat, "b") == uid; }

    private static JsonObject chat(State s, Req q, long id) {
        JsonObject chat = s.videoChats.get(id);
        if (chat == null || !member(chat, q.uid)) throw fail(NOT_FOUND, "Video chat " + id + " not found");
        return chat;
    }

    private static void end(JsonObject chat, long duration) {
        chat.addProperty("status", 2);
        chat.addProperty("duration", Math.max(l(chat, "duration"), duration));
        chat.addProperty("updated_at", ts());
    }

    private static Object hangUp(State s, Req q) {
        JsonObject chat = chat(s, q, q.var("videoChatId"));
        // The app sends its own end-of-call update alongside, which may arrive first: the other side is told once.
        if (!b(chat, "hung_up")) {
            chat.addProperty("hung_up", true);
            end(chat, 0);
            s.push(l(chat, "a") == q.uid ? l(chat, "b") : l(chat, "a"), "type", 7, "id", l(chat, "id"));
        }
        return ok(null);
    }

    /** The app's SearchFriendModel for one side: the other user, the room and this side's access token. */
    private static JsonObject view(State s, JsonObject chat, long viewer) {
        long other = l(chat, "a") == viewer ? l(chat, "b") : l(chat, "a");
        List<JsonObject> common = new ArrayList<>();
        List<Long> theirs = s.userInterests.getOrDefault(other, List.of());
        for (long id : s.userInterests.getOrDefault(viewer, List.of())) if (theirs.contains(id)) common.add(State.find(s.interests, id));
        boolean ownsEffect = s.bag.stream().anyMatch(x -> l(x, "user_id") == viewer && l(x, "valid_to") > State.now());
        return obj("id", l(chat, "id"), "unique_name", s(chat, "unique_name"), "sid", s(chat, "sid"),
                "access_token", "video." + s(chat, "unique_name") + "." + viewer, "user", s.render(s.users.get(other), viewer),
                "common_interests", common, "is_show_property_nodge", !ownsEffect, "created_at", s(chat, "created_at"));
    }

    private static JsonObject conversation(State s, JsonObject c, long viewer) {
        JsonObject out = c.deepCopy();
        out.add("members", el(s.render(longs(c, "member_ids"), viewer)));
        return out;
    }
}
