// Stand-in for the app's backend (stubs/server replaces the app's server): the endpoints of the
// app's StoreServices: internal products, coin packages, subscriptions, purchase verification
// (a well-formed purchase of a known product, once per token, credits what it grants: coins, or
// a subscription with its monthly coins and its offer's gift in the bag) and the
// exchange rates the app fetches by full URL.
package com.pririlin.moco360.server;

import static com.pririlin.moco360.server.Json.*;
import static com.pririlin.moco360.server.State.now;

import com.google.gson.JsonObject;
import com.pririlin.moco360.server.Router.Req;

final class StoreApi {
    private StoreApi() {}

    static void register(Router r, State s) {
        r.pub("GET /pulse/v1/product/{productId}", q -> {
            JsonObject p = State.find(s.internalProducts, q.var("productId"));
            if (p == null) throw fail(NOT_FOUND, "Product " + q.var("productId") + " not found");
            return ok(p);
        });
        // Packages only offers sell stay out of the list.
        r.pub("GET /pulse/v1/coin-package", q -> ok(s.coinPackages.stream().filter(p -> !b(p, "offer_only")).toList()));
        r.pub("GET /v1/engagement/subscription", q -> ok(s.subscriptions));
        r.user("POST /pulse/v1/iap/verify", q -> verify(s, q, true, true));
        r.user("POST /pulse/v1/coin-package/verify-iap", q -> verify(s, q, true, false));
        r.user("POST /pulse/v1/subscription/verify-iap", q -> verify(s, q, false, true));
        // Answers the currency converter URL the app asks (q=EUR_USD,...), from the seed's USD rates.
        r.pub("GET /api/v7/convert", q -> {
            JsonObject out = new JsonObject();
            for (String pair : q.qs("q")) {
                String[] c = pair.split("_");
                if (c.length == 2 && s.exchangeRates.has(c[0]) && s.exchangeRates.has(c[1]))
                    out.addProperty(pair, d(s.exchangeRates, c[0]) / d(s.exchangeRates, c[1]));
            }
            return out;
        });
    }

    /** Body: os, iap_product_id and receipt_data (the purchase token). */
    private static Object verify(State s, Req q, boolean coins, boolean subs) {
        String product = s(q.body, "iap_product_id"), receipt = s(q.body, "receipt_data");
        JsonObject pkg = coins ? byIap(s.coinPackages.stream(), product) : null, sub = subs && pkg == null ? byIap(s.subscriptions.stream(), product) : null;
        if (pkg == null && sub == null) throw fail(NOT_FOUND, "Unknown product " + product);
        if (receipt == null || receipt.isBlank()) throw fail(BAD_REQUEST, "The purchase has no receipt");
        if (!s.receipts.add(receipt)) throw fail(CONFLICT, "This purchase was already verified");
        JsonObject me = s.me(q);
        if (pkg != null) {
            s.credit(me, l(pkg, "amount"));
        } else {
            JsonObject old = s.userSubscriptions.get(q.uid);
            long start = s.premium(q.uid) ? l(old, "ended_at") : now(), end = start + l(sub, "month_number") * 30 * 86400;
            s.userSubscriptions.put(q.uid, obj("id", s.next(), "user_id", q.uid, "subscription", sub, "subscription_package_id", l(sub, "id"),
                    "payment_channel", "google_play", "payment_subscription_id", product, "payment_method", 1, "status", 1,
                    "start_at", String.valueOf(start), "latest_free_coin_added_at", State.ts(), "ended_at", String.valueOf(end),
                    "renew_at", String.valueOf(end), "created_at", State.ts()));
            s.credit(me, l(sub, "free_coin_per_month"));
            // A subscription's offer (Platinum's) is a gift for some days, put in the bag.
            JsonObject gift = o(sub, "offer");
            if (has(sub, "offer")) s.addToBag(q.uid, l(gift, "gift_id"), l(gift, "duration"), "Subscription");
        }
        // An offer of this product is used up.
        for (JsonObject o : s.offers)
            if (l(o, "user_id") == q.uid && (pkg != null && l(o, "coin_package_id") == l(pkg, "id") || sub != null && l(o, "subscription_id") == l(sub, "id")))
                o.addProperty("status", 2);
        return ok(null);
    }

    private static JsonObject byIap(java.util.stream.Stream<JsonObject> products, String iap) {
        return products.filter(p -> iap != null && iap.equals(s(p, "iap_product_id"))).findFirst().orElse(null);
    }
}
