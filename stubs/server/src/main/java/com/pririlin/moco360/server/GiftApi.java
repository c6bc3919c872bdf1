// Stand-in for the app's backend (stubs/server replaces the app's server): the endpoints of the
// app's GiftServices: the gift catalogue by category and type, recommendations from what a user
// has received, sending gifts (coins move to the receiver's gems) and buying entrance effects.
package com.pririlin.moco360.server;

import static com.pririlin.moco360.server.Json.*;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class GiftApi {
    private GiftApi() {}

    static void register(Router r, State s) {
        r.pub("GET /v1/engagement/gift", q -> {
            List<String> types = q.qs("type_of_gift");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : s.categories) {
                List<JsonObject> gifts = objects(a(c, "gifts")).stream().filter(g -> types.isEmpty() || types.contains(s(g, "type_of_gift"))).toList();
                if (!gifts.isEmpty()) list.add(obj("id", l(c, "id"), "name", s(c, "name"), "gifts", gifts));
            }
            return ok(list);
        });
        // The gifts the called user received most, then the cheapest.
        r.user("GET /v1/pulse/gift/recommend", q -> {
            long to = q.ql("called_user_id", 0);
            return ok(s.gifts.values().stream().filter(g -> "gift_item".equals(s(g, "type_of_gift")))
                    .sorted(Comparator.comparingLong((JsonObject g) -> -s.giftCounts.getOrDefault(to + ":" + l(g, "id"), 0L))
                            .thenComparingLong(g -> l(g, "price_in_coin")))
                    .limit(l(s.rules, "recommended_gifts", 3)).toList());
        });
        r.user("POST /v1/engagement/gift/send", q -> {
            JsonObject gift = s.gift(l(q.body, "gift_id")), me = s.me(q);
            if (!"gift_item".equals(s(gift, "type_of_gift"))) throw fail(BAD_REQUEST, "This item cannot be sent");
            long to = l(q.body, "receiver_id"), quantity = Math.max(1, l(q.body, "quantity"));
            JsonObject receiver = s.userOr404(to);
            if (to == q.uid) throw fail(BAD_REQUEST, "You cannot send a gift to yourself");
            if (s.blockedEitherWay(q.uid, to)) throw fail(BAD_REQUEST, "This user is blocked");
            s.charge(me, l(gift, "price_in_coin") * quantity);
            s.addGems(receiver, l(gift, "gems_value") * quantity);
            s.addScore(me, l(gift, "price_in_coin") * quantity);
            s.giftCounts.merge(to + ":" + l(gift, "id"), quantity, Long::sum);
            return ok(null);
        });
        // Buying an item with a duration (an entrance effect) puts it in the bag, or extends it there.
        r.user("POST /v1/engagement/gift/buy", q -> {
            JsonObject gift = s.gift(l(q.body, "gift_id")), me = s.me(q);
            long days = l(o(gift, "extension"), "duration_in_days");
            if (days <= 0) throw fail(BAD_REQUEST, "This item cannot be bought");
            s.charge(me, l(gift, "price_in_coin"));
            s.addToBag(q.uid, l(gift, "id"), days, "Store");
            return ok(true);
        });
    }
}
