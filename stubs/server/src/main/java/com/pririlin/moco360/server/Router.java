// Stand-in for the app's backend (stubs/server replaces the app's server): the request model and
// the route table that matches a method and path ("GET /pulse/v1/user/{id}") to a handler.
package com.pririlin.moco360.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Router {
    interface Handler { Object handle(Req r) throws Exception; }

    record Part(String name, String filename, String type, byte[] data) {}

    /** A reply that is not JSON: a served file or an uploaded document. */
    record Raw(String type, byte[] data) {}

    record Route(String method, String[] segs, boolean auth, Handler handler, int vars) {}

    static final class Req {
        final String method, path;
        final Headers headers;
        final Map<String, String> vars = new HashMap<>();
        final Map<String, List<String>> query = new HashMap<>();
        final List<Part> parts = new ArrayList<>();
        JsonObject body = new JsonObject();
        /** The caller, set from the Authorization header on routes that need a user. */
        long uid;

        Req(String method, String path, Headers headers) {
            this.method = method;
            this.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            this.headers = headers;
        }

        long var(String k) {
            try { return Long.parseLong(vars.get(k)); } catch (NumberFormatException e) { throw Json.fail(Json.BAD_REQUEST, "Bad id: " + vars.get(k)); }
        }

        String q(String k) {
            List<String> v = query.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        long ql(String k, long def) {
            try { return q(k) == null ? def : Long.parseLong(q(k).trim()); } catch (NumberFormatException e) { return def; }
        }

        /** Every value of a repeated parameter, comma-separated values split too. */
        List<String> qs(String k) {
            List<String> out = new ArrayList<>();
            for (String v : query.getOrDefault(k, List.of())) for (String x : v.split(",")) if (!x.isBlank()) out.add(x.trim());
            return out;
        }

        String header(String k) { return headers.getFirst(k); }
    }

    private final List<Route> routes = new ArrayList<>();

    /** A route anyone may call (catalogue, settings, login). */
    void pub(String spec, Handler h) { add(spec, false, h); }

    /** A route that needs a valid API token; Req.uid is the caller. */
    void user(String spec, Handler h) { add(spec, true, h); }

    private void add(String spec, boolean auth, Handler h) {
        String[] p = spec.split(" ");
        String[] segs = p[1].substring(1).split("/");
        int vars = 0;
        for (String s : segs) if (s.startsWith("{")) vars++;
        routes.add(new Route(p[0], segs, auth, h, vars));
        // Literal paths win over patterns: /pulse/v1/user/me before /pulse/v1/user/{id}.
        routes.sort(Comparator.comparingInt(Route::vars));
    }

    Route find(Req r) {
        String[] segs = r.path.substring(1).split("/");
        for (Route rt : routes) {
            if (!rt.method.equals(r.method) || rt.segs.length != segs.length) continue;
            Map<String, String> vars = new HashMap<>();
            boolean match = true;
            for (int i = 0; i < segs.length && match; i++) {
                String s = rt.segs[i];
                if (s.startsWith("{")) vars.put(s.substring(1, s.length() - 1), segs[i]);
                else match = s.equals(segs[i]);
            }
            if (match) {
                r.vars.putAll(vars);
                return rt;
            }
        }
        return null;
    }
}
