// Stand-in for the app's backend (stubs/server replaces the app's server): the endpoints of the
// app's InterestServices: the interest list, a user's interests, and updating one's own.
package com.pririlin.moco360.server;

import static com.pririlin.moco360.server.Json.*;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

final class InterestApi {
    private InterestApi() {}

    static void register(Router r, State s) {
        r.pub("GET /pulse/v1/interest", q -> ok(s.interests));
        r.user("GET /pulse/v1/user/interest", q -> {
            long id = q.ql("user-id", q.uid);
            s.userOr404(id);
            List<JsonObject> list = new ArrayList<>();
            for (long i : s.userInterests.getOrDefault(id, List.of())) list.add(obj("id", i, "interest", State.find(s.interests, i)));
            return obj("status", 1, "data", list);
        });
        r.user("PUT /pulse/v1/user/interest", q -> {
            s.userInterests.put(q.uid, UserApi.interestIds(s, q.body));
            return ok(null);
        });
    }
}
