// Stand-in for the app's backend (stubs/server replaces the app's server): the endpoints of the
// app's FriendServices (pulse/v1/user/friend-request, pulse/v1/user/friend): requests sent for a
// fee, accepted (for a fee) or declined, and the friend list with favourites, search and paging.
package com.pririlin.moco360.server;

import static com.pririlin.moco360.server.Json.*;
import static com.pririlin.moco360.server.State.ts;

import com.google.gson.JsonObject;
import com.pririlin.moco360.server.Router.Req;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class FriendApi {
    private FriendApi() {}

    static void register(Router r, State s) {
        r.user("POST /pulse/v1/user/friend-request", q -> {
            long to = l(q.body, "receiver_id");
            JsonObject me = s.me(q), receiver = s.userOr404(to);
            if (to == q.uid) throw fail(BAD_REQUEST, "You cannot befriend yourself");
            if (s.blockedEitherWay(q.uid, to)) throw fail(BAD_REQUEST, "This user is blocked");
            if (s.friendship(q.uid, to) != null) throw fail(CONFLICT, "You are already friends");
            if (s.request(q.uid, to, 0) != null) throw fail(CONFLICT, "The friend request was already sent");
            s.charge(me, State.isFree(me) ? 0 : s.price("add_friend_product_id"));
            // A request crossing one from the other side makes them friends at once.
            JsonObject fr = s.request(to, q.uid, 0);
            if (fr != null) {
                fr.addProperty("status", 1);
                fr.addProperty("updated_at", ts());
            } else {
                fr = obj("id", s.next(), "sender_id", q.uid, "receiver_id", to, "status", 0, "created_at", ts(), "updated_at", ts());
                s.friendRequests.add(fr);
            }
            return ok(obj("id", l(fr, "id"), "status", i(fr, "status"), "created_at", s(fr, "created_at"),
                    "sender", s.render(s.users.get(l(fr, "sender_id")), q.uid), "receiver", s.render(s.users.get(l(fr, "receiver_id")), q.uid)));
        });
        r.user("PUT /pulse/v1/user/friend-request", q -> answer(s, q, s.request(l(q.body, "user_id"), q.uid, 0)));
        r.user("PUT /pulse/v1/user/friend-request/{friendRequestId}", q -> {
            long id = q.var("friendRequestId");
            return answer(s, q, s.friendRequests.stream()
                    .filter(fr -> l(fr, "id") == id && l(fr, "receiver_id") == q.uid && i(fr, "status") == 0).findFirst().orElse(null));
        });
        // Requests received; without a status, the pending ones.
        r.user("GET /pulse/v1/user/friend-request", q -> {
            long status = q.ql("status", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject fr : s.friendRequests)
                if (l(fr, "receiver_id") == q.uid && i(fr, "status") == status)
                    list.add(obj("id", l(fr, "id"), "status", i(fr, "status"), "created_at", s(fr, "created_at"),
                            "updated_at", s(fr, "updated_at"), "sender", s.render(s.users.get(l(fr, "sender_id")), q.uid)));
            return ok(list);
        });
        // Friends, favourites first then by name; type 1 favourites only, 0 the others; keyword on the name.
        r.user("GET /pulse/v1/user/friend", q -> {
            long type = q.ql("type", -1);
            String keyword = q.q("keyword") == null ? "" : q.q("keyword").trim().toLowerCase();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject fr : s.friendRequests) {
                if (i(fr, "status") != 1 || l(fr, "sender_id") != q.uid && l(fr, "receiver_id") != q.uid) continue;
                JsonObject friend = s.users.get(l(fr, "sender_id") == q.uid ? l(fr, "receiver_id") : l(fr, "sender_id"));
                int fav = s.favourites.contains(q.uid + ":" + l(friend, "id")) ? 1 : 0;
                if ((type < 0 || type == fav) && State.name(friend).toLowerCase().contains(keyword))
                    list.add(obj("id", l(fr, "id"), "type", fav, "created_at", s(fr, "updated_at"), "friend", s.render(friend, q.uid)));
            }
            list.sort(Comparator.comparingInt((JsonObject f) -> -i(f, "type")).thenComparing(f -> State.name(o(f, "friend")).toLowerCase()));
            int skip = (int) Math.min(list.size(), Math.max(0, q.ql("skip", 0)));
            int take = (int) Math.max(0, q.ql("take", 25));
            return obj("status", 1, "data", list.subList(skip, Math.min(list.size(), skip + take)), "total", list.size());
        });
    }

    /** status 1 accepts (the acceptor pays the add-friend fee unless free), 2 declines. */
    private static Object answer(State s, Req q, JsonObject fr) {
        if (fr == null) throw fail(NOT_FOUND, "Friend request not found");
        int status = i(q.body, "status");
        if (status != 1 && status != 2) throw fail(BAD_REQUEST, "status must be 1 (accept) or 2 (decline)");
        if (status == 1) {
            JsonObject me = s.me(q);
            s.charge(me, State.isFree(me) ? 0 : s.price("add_friend_product_id"));
        }
        fr.addProperty("status", status);
        fr.addProperty("updated_at", ts());
        return ok(null);
    }
}
