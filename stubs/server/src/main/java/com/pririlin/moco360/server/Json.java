// Stand-in for the app's backend (stubs/server replaces the app's server): the JSON helpers, the
// reply envelopes the app's BaseResponseModel/ResponseModel read, and the error object its Error reads.
package com.pririlin.moco360.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class Json {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // Error codes the app knows (base.model.Error); the others are plain failures.
    static final int NO_AUTHENTICATION = 201, TOKEN_EXPIRED = 202, SUSPENDED = 203, NOT_ENOUGH_COIN = 401,
            NOT_PREMIUM = 802, SEARCHING = 807, IN_CALL = 808, BAD_REQUEST = 400, NOT_FOUND = 404, CONFLICT = 409;

    private Json() {}

    static JsonObject parse(String text) {
        if (text == null || text.isBlank()) return new JsonObject();
        JsonElement e = new JsonParser().parse(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static JsonElement get(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e;
    }

    static boolean has(JsonObject o, String k) { return get(o, k) != null; }

    static long l(JsonObject o, String k) { return l(o, k, 0); }

    /** Numbers and numeric strings alike ("15", 15, 15.0). */
    static long l(JsonObject o, String k, long def) {
        JsonElement e = get(o, k);
        try { return e == null ? def : new BigDecimal(e.getAsString()).longValue(); } catch (RuntimeException x) { return def; }
    }

    static int i(JsonObject o, String k) { return (int) l(o, k, 0); }

    static double d(JsonObject o, String k) {
        JsonElement e = get(o, k);
        try { return e == null ? 0 : new BigDecimal(e.getAsString()).doubleValue(); } catch (RuntimeException x) { return 0; }
    }

    static String s(JsonObject o, String k) {
        JsonElement e = get(o, k);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static boolean b(JsonObject o, String k) {
        String v = s(o, k);
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    static JsonObject o(JsonObject o, String k) {
        JsonElement e = get(o, k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray a(JsonObject o, String k) {
        JsonElement e = get(o, k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<Long> longs(JsonObject o, String k) {
        List<Long> out = new ArrayList<>();
        for (JsonElement e : a(o, k)) out.add(e.getAsLong());
        return out;
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    /** {"status":1,"data":...}: a success the app's BaseResponseModel.isSuccess() accepts. */
    static JsonObject ok(Object data) {
        JsonObject r = obj("status", 1);
        if (data != null) r.add("data", el(data));
        return r;
    }

    static ApiError fail(int code, String message) { return new ApiError(200, code, message, null); }

    /** A failure: HTTP status (200 for business errors, 401 for tokens) and the app's error object. */
    static final class ApiError extends RuntimeException {
        final int http, code;
        final JsonObject payload;

        ApiError(int http, int code, String message, JsonObject payload) {
            super(message);
            this.http = http;
            this.code = code;
            this.payload = payload;
        }

        JsonObject body() {
            JsonObject error = obj("code", code, "message", getMessage());
            if (payload != null) error.add("payload", payload);
            return obj("status", 0, "error", error);
        }
    }
}
