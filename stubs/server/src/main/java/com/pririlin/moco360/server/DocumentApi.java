// Stand-in for the app's backend (stubs/server replaces the app's server): the endpoints of the
// app's DocumentServices: multipart uploads kept as documents served back from this server, and
// the gender-verification images that put a verification up for review.
package com.pririlin.moco360.server;

import static com.pririlin.moco360.server.Json.*;

import com.google.gson.JsonObject;
import com.pririlin.moco360.server.Router.Part;

final class DocumentApi {
    private DocumentApi() {}

    static void register(Router r, State s) {
        r.user("POST /pulse/v1/document", q -> {
            Part file = q.parts.stream().filter(p -> p.filename() != null).findFirst().orElseThrow(() -> fail(BAD_REQUEST, "No file part"));
            return ok(s.saveDocument(q.uid, file, "documents"));
        });
        r.user("POST /pulse/v1/user/verify-gender", q -> {
            int saved = 0;
            for (Part p : q.parts) {
                if (p.filename() == null || p.data().length == 0) continue;
                s.saveDocument(q.uid, p, "verification");
                saved++;
            }
            if (saved == 0) throw fail(BAD_REQUEST, "No images");
            JsonObject me = s.me(q);
            long st = l(me, "gender_verification_status", -1);
            // Submitted images wait for review (status 0, not yet verified).
            if (st == 3 || st == 4 || st == 5) me.addProperty("gender_verification_status", 0);
            return ok(null);
        });
    }
}
