// Stand-in for the app's backend (stubs/server replaces the app's server): an HTTP server on
// 127.0.0.1 answering every endpoint of the app's Retrofit services from in-memory state.
//   java -jar stubs/server/target/moco360-server-1.0.jar <port>
//   in-process: BackendServer server = BackendServer.start(0); server.port(); server.stop();
package com.pririlin.moco360.server;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pririlin.moco360.server.Router.Part;
import com.pririlin.moco360.server.Router.Raw;
import com.pririlin.moco360.server.Router.Req;
import com.pririlin.moco360.server.Router.Route;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Router router = new Router();
    private final State state;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        state = new State("http://127.0.0.1:" + http.getAddress().getPort());
        UserApi.register(router, state);
        FriendApi.register(router, state);
        ChatApi.register(router, state);
        GiftApi.register(router, state);
        BagApi.register(router, state);
        StoreApi.register(router, state);
        DocumentApi.register(router, state);
        InterestApi.register(router, state);
        EventApi.register(router, state);
        SettingApi.register(router, state);
        // Searches wait for a partner, so every request gets its own (daemon) thread.
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static BackendServer start(int port) throws IOException { return new BackendServer(port); }

    public int port() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:<port>/": the URL to hand the app's base-URL override. */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** Read-only view of the state, for assertions. */
    public State state() { return state; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Sends one request as a client would and returns the parsed JSON reply (errors included). */
    public JsonObject call(String method, String path, String apiToken, String jsonBody) throws IOException, InterruptedException {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port() + path))
                .method(method, jsonBody == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(jsonBody))
                .header("Content-Type", "application/json; charset=utf-8");
        if (apiToken != null) b.header("Authorization", "Bearer " + apiToken);
        return Json.parse(HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString()).body());
    }

    /** Logs a user in by id (grant type user_id) and returns its API token. */
    public String login(long userId) throws IOException, InterruptedException {
        JsonObject r = call("POST", "/auth/v1/pulse/token", null, "{\"grant_type\":\"user_id\",\"user_id\":" + userId + "}");
        return Json.s(Json.o(r, "data"), "access_token");
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + s.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestHeaders());
            query(ex.getRequestURI().getRawQuery(), r);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(r.header("Content-Type"));
            if (ct.startsWith("multipart/")) multipart(body, ct, r.parts);
            else r.body = Json.parse(new String(body, UTF_8));
            synchronized (state) {
                Route rt = router.find(r);
                Object res;
                if (rt != null) {
                    if (rt.auth()) r.uid = state.authenticate(r.header("Authorization"));
                    res = rt.handler().handle(r);
                } else if ("GET".equals(r.method) && state.files.containsKey(r.path)) {
                    res = state.files.get(r.path);
                } else {
                    throw new Json.ApiError(404, Json.NOT_FOUND, "No such endpoint: " + r.method + " " + r.path, null);
                }
                if (res instanceof Raw raw) {
                    type = raw.type();
                    out = raw.data();
                } else {
                    out = Json.GSON.toJson(res).getBytes(UTF_8);
                }
            }
        } catch (Json.ApiError e) {
            code = e.http;
            out = Json.GSON.toJson(e.body()).getBytes(UTF_8);
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            code = 400;
            out = Json.GSON.toJson(Json.fail(Json.BAD_REQUEST, "Malformed request: " + e.getMessage()).body()).getBytes(UTF_8);
        } catch (Exception e) {
            code = 500;
            out = Json.GSON.toJson(Json.fail(500, String.valueOf(e)).body()).getBytes(UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        } catch (IOException ignored) {
            // The client went away.
        } finally {
            ex.close();
        }
    }

    private static void query(String raw, Req r) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8);
            r.query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static void multipart(byte[] body, String contentType, List<Part> parts) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) return;
        byte[] delim = ("--" + m.group(1)).getBytes(ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start), headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, UTF_8);
            parts.add(new Part(group(head, "(?<!file)name=\"([^\"]*)\""), group(head, "filename=\"([^\"]*)\""),
                    group(head, "(?i)content-type:\\s*([^\\s;]+)"), Arrays.copyOfRange(body, headEnd + 4, next - 2)));
            pos = next;
        }
    }

    private static String group(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
