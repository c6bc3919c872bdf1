// Stand-in for the app's backend (stubs/server replaces the app's server): the endpoints of the
// app's BagServices: the user's bag (rented entrance effects and other items, until they expire)
// and choosing the entrance effect the user shows.
package com.pririlin.moco360.server;

import static com.pririlin.moco360.server.Json.*;
import static com.pririlin.moco360.server.State.now;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

final class BagApi {
    private BagApi() {}

    static void register(Router r, State s) {
        r.user("GET /v1/engagement/user/bag", q -> {
            expire(s, q.uid);
            List<String> types = q.qs("type_of_gift");
            JsonObject bag = obj("free_gift", new ArrayList<>(), "entrance_effect", new ArrayList<>(), "frame_icon", new ArrayList<>());
            for (JsonObject x : s.bag) {
                JsonObject gift = s.gifts.get(l(x, "gift_id"));
                String type = s(gift, "type_of_gift");
                if (l(x, "user_id") != q.uid || !bag.has(type) || !types.isEmpty() && !types.contains(type)) continue;
                JsonObject out = x.deepCopy();
                out.add("gift", gift);
                bag.getAsJsonArray(type).add(out);
            }
            return ok(bag);
        });
        r.user("POST /v1/engagement/gift/set_effect", q -> {
            expire(s, q.uid);
            long id = l(q.body, "user_gift_id");
            JsonObject item = s.bag.stream().filter(x -> l(x, "id") == id && l(x, "user_id") == q.uid).findFirst()
                    .orElseThrow(() -> fail(NOT_FOUND, "Bag item " + id + " not found or expired"));
            if (!"entrance_effect".equals(s(s.gifts.get(l(item, "gift_id")), "type_of_gift"))) throw fail(BAD_REQUEST, "Not an entrance effect");
            for (JsonObject x : s.bag) if (l(x, "user_id") == q.uid) x.addProperty("choose", x == item);
            State.ext(s.me(q)).addProperty("entrance_effect_id", l(item, "gift_id"));
            return ok(true);
        });
    }

    /** Drops the user's expired items; an expired chosen effect is no longer shown. */
    private static void expire(State s, long uid) {
        s.bag.removeIf(x -> {
            boolean gone = l(x, "user_id") == uid && l(x, "valid_to") <= now();
            if (gone && b(x, "choose")) State.ext(s.users.get(uid)).addProperty("entrance_effect_id", 0);
            return gone;
        });
    }
}
