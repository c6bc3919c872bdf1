/*
 * Stand-in for Flutter's JSONMethodCodec (io.flutter.plugin.common): a call is the UTF-8 JSON
 * {"method": ..., "args": ...}; decoded arguments are org.json values (a map arrives as a
 * JSONObject). A success reply is [result], an error [code, message, details].
 */
package io.flutter.plugin.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class JSONMethodCodec implements MethodCodec {
    public static final JSONMethodCodec INSTANCE = new JSONMethodCodec();

    private JSONMethodCodec() {
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodCall methodCall) {
        try {
            JSONObject map = new JSONObject();
            map.put("method", methodCall.method);
            map.put("args", JSONObject.wrap(methodCall.arguments));
            return encode(map);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public MethodCall decodeMethodCall(ByteBuffer message) {
        try {
            ByteBuffer copy = message.duplicate();
            byte[] bytes = new byte[copy.remaining()];
            copy.get(bytes);
            // Anything after the first JSON value is ignored here. Flutter's codec checks for
            // leftover text and rejects it as invalid JSON.
            Object json = new JSONTokener(new String(bytes, StandardCharsets.UTF_8)).nextValue();
            if (json instanceof JSONObject) {
                JSONObject map = (JSONObject) json;
                Object args = map.opt("args");
                return new MethodCall(map.getString("method"), args == JSONObject.NULL ? null : args);
            }
            throw new IllegalArgumentException("Invalid method call: " + json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encode(new JSONArray().put(JSONObject.wrap(result)));
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        return encode(new JSONArray().put(errorCode).put(JSONObject.wrap(errorMessage)).put(JSONObject.wrap(errorDetails)));
    }

    private static ByteBuffer encode(Object json) {
        return ByteBuffer.wrap(json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
