// Stand-in for the app's remote services (config, content API, pipeline API, consent service), which
// cannot be reached here. One small HTTP server on 127.0.0.1 answers them under these prefixes:
//   /config/   init_config.json (GET), notification_email (POST, form field email)
//   /tfc/      the content API of api/thefanclub/TheFanClubApiService (see Content.java)
//   /pipeline/ social pages, user/{deviceId} (POST), stagefilms, of api/pipeline/PipelineApiService
//   /consent/  schema, datasubjects/{subjectId} (GET/POST), token: the consent protocol of the team rules
//   /dailymotion/ playlist/{id}/videos: the video host's API that TheFanClubApiManager.getRouteVideos reads
//   /tvt/      analytics hits (kept, answered 204);  /web/* small HTML pages;  /img/* a 1x1 PNG
// Answers are computed from the request and the data files in the data dir (system property stub.data,
// default stubs/server/data relative to the working directory). What the app sends is kept in memory:
// posted(route) gives it back, and later reads (consent GET, GET pipeline/user/{id}) return it.
package com.galvimex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** Bodies the app sent, by route name: see posted(). */
    private static final Map<String, List<String>> POSTED = new ConcurrentHashMap<>();
    /** Saved consent statuses: subject id -> purpose Id -> TransactionStatus. */
    private static final Map<String, Map<String, String>> CONSENT = new ConcurrentHashMap<>();
    /** Last user data per device id. */
    private static final Map<String, String> USERS = new ConcurrentHashMap<>();
    /** "off", "soft" or "force": what force_update of the served config asks for. */
    private static volatile String updateMode = mode(System.getProperty("stub.forceUpdate", "off"));
    /** Top-level values that replace those of the served config: see setConfigValue(). */
    private static final Map<String, JsonElement> CONFIG_VALUES = new ConcurrentHashMap<>();
    private static final boolean LOG = Boolean.getBoolean("stub.log");
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Content content;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        content = new Content(Paths.get(System.getProperty("stub.data", "stubs/server/data")), base);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port, see port()). */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws InterruptedException {
        String env = System.getenv("STUB_PORT");
        int port = Integer.parseInt(System.getProperty("stub.port", env != null && !env.isEmpty() ? env : "18080"));
        StubServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in server listening on http://127.0.0.1:" + server.port() + "/");
        Thread.currentThread().join();
    }

    /**
     * What the app sent, oldest first. Route names: "pipeline/user" (JSON bodies of POST user/{id}),
     * "config/notification_email" (form bodies), "tfc/usersubscription" (JSON of the path values: email,
     * locale, newsletter, partners), "consent/datasubjects" (JSON bodies of the consent POSTs), "tvt"
     * (path?query of analytics hits). A route with a last path value ("pipeline/user/{deviceId}",
     * "consent/datasubjects/{subjectId}") gives that one's bodies only.
     */
    public static List<String> posted(String route) {
        return List.copyOf(POSTED.getOrDefault(route, Collections.emptyList()));
    }

    /** Forgets everything sent so far (bodies, saved consents, user data). */
    public static void clearPosted() {
        POSTED.clear();
        CONSENT.clear();
        USERS.clear();
    }

    /** true: the served config asks for a mandatory update; false: up to date. */
    public static void setForceUpdate(boolean force) {
        updateMode = force ? "force" : "off";
    }

    /** "off" (up to date), "soft" (optional update) or "force" (mandatory update); also -Dstub.forceUpdate. */
    public static void setUpdateMode(String mode) {
        updateMode = mode(mode);
    }

    /** Serves [json] (a JSON value, e.g. "true") as the config's top-level [key]; null serves the data file's again. */
    public static void setConfigValue(String key, String json) {
        if (json == null) {
            CONFIG_VALUES.remove(key);
        } else {
            CONFIG_VALUES.put(key, JsonParser.parseString(json));
        }
    }

    private static String mode(String value) {
        String v = value == null ? "" : value.trim().toLowerCase();
        return v.equals("true") || v.equals("force") ? "force" : v.equals("soft") ? "soft" : "off";
    }

    static void record(String route, String key, String body) {
        POSTED.computeIfAbsent(route, k -> new CopyOnWriteArrayList<>()).add(body);
        if (key != null) {
            POSTED.computeIfAbsent(route + "/" + key, k -> new CopyOnWriteArrayList<>()).add(body);
        }
    }

    /** One answer: status, content type, bytes. */
    record Reply(int status, String type, byte[] body) {
        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(JsonElement json) {
            return json == null ? notFound() : json(200, json);
        }

        static Reply notFound() {
            return json(404, obj("error", "not found"));
        }

        static Reply error(String message) {
            return json(400, obj("error", message));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String method = ex.getRequestMethod();
        String rawPath = ex.getRequestURI().getRawPath();
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = route(method, rawPath, ex.getRequestURI().getRawQuery(), body);
        } catch (UncheckedIOException e) { // a data file missing or unreadable
            reply = Reply.json(500, obj("error", String.valueOf(e)));
        } catch (RuntimeException e) { // path values or body not as the routes expect
            reply = Reply.error(String.valueOf(e));
        }
        if (LOG) {
            System.out.println(method + " " + ex.getRequestURI() + " -> " + reply.status());
        }
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (reply.body().length == 0) {
            ex.sendResponseHeaders(reply.status(), -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.body().length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body());
            }
        }
        ex.close();
    }

    private Reply route(String method, String rawPath, String rawQuery, String body) {
        String[] raw = rawPath.replaceFirst("^/", "").split("/", -1);
        String prefix = raw[0];
        String[] segs = new String[raw.length - 1];
        for (int i = 1; i < raw.length; i++) {
            segs[i - 1] = decode(raw[i]);
        }
        boolean post = method.equals("POST");
        switch (prefix) {
            case "config":
                return config(post, segs, body);
            case "tfc": // GETs only; paths end in ".ijson"
                if (segs.length > 0) {
                    segs[segs.length - 1] = segs[segs.length - 1].replaceFirst("\\.ijson$", "");
                }
                return post ? Reply.notFound() : Reply.json(content.tfc(segs));
            case "pipeline":
                return pipeline(post, segs, query(rawQuery), body);
            case "consent":
                return consent(post, segs, body);
            case "dailymotion":
                return post ? Reply.notFound() : Reply.json(content.playlist(segs, query(rawQuery)));
            case "tvt":
                record("tvt", null, rawPath + (rawQuery == null ? "" : "?" + rawQuery) + (body.isEmpty() ? "" : " " + body));
                return new Reply(204, "text/plain", new byte[0]);
            case "web":
                String page = String.join("/", segs);
                return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + page + "</title></head><body><h1>" + page + "</h1><p>Stand-in page.</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            case "img":
                return new Reply(200, "image/png", PNG);
            default:
                return Reply.notFound();
        }
    }

    private Reply config(boolean post, String[] segs, String body) {
        String name = segs.length == 1 ? segs[0] : "";
        if (!post && name.equals("init_config.json")) {
            JsonObject config = content.load("init_config.json").getAsJsonObject();
            CONFIG_VALUES.forEach(config::add);
            if (!updateMode.equals("off")) {
                // The app is version 740: above it on current_version gives an update; min_version above
                // 740 makes it mandatory (InitConfig.checkVersion).
                JsonObject android = config.getAsJsonObject("force_update").getAsJsonObject("android");
                android.addProperty("current_version", 750);
                android.addProperty("min_version", updateMode.equals("force") ? 745 : 740);
            }
            return Reply.json(config);
        }
        if (post && name.equals("notification_email")) {
            String email = query(body).get("email");
            if (email == null || !email.contains("@")) {
                return Reply.error("form field email missing or invalid");
            }
            record("config/notification_email", null, body);
            return Reply.json(obj("status", "ok", "email", email));
        }
        return Reply.notFound();
    }

    private Reply pipeline(boolean post, String[] segs, Map<String, String> query, String body) {
        String first = segs.length > 0 ? segs[0] : "";
        if (first.equals("user") && segs.length == 2) {
            String device = segs[1];
            if (!post) {
                String saved = USERS.get(device);
                return saved == null ? Reply.notFound() : Reply.json(JsonParser.parseString(saved));
            }
            JsonElement user = JsonParser.parseString(body);
            if (!user.isJsonObject()) {
                return Reply.error("user data must be a JSON object");
            }
            USERS.put(device, body);
            record("pipeline/user", device, body);
            return Reply.json(new JsonObject());
        }
        if (post) {
            return Reply.notFound();
        }
        // social/_/pages/p{page}/l{limit}?filter=network
        if (first.equals("social") && segs.length == 5 && segs[3].startsWith("p") && segs[4].startsWith("l")) {
            return Reply.json(content.social(Integer.parseInt(segs[3].substring(1)),
                    Integer.parseInt(segs[4].substring(1)), query.get("filter")));
        }
        if (first.equals("stagefilms") && segs.length == 4) {
            return Reply.json(content.stageFilm(segs[1], segs[2], segs[3]));
        }
        return Reply.notFound();
    }

    private Reply consent(boolean post, String[] segs, String body) {
        String first = segs.length > 0 ? segs[0] : "";
        JsonArray known = content.load("purposes.json").getAsJsonArray();
        if (first.equals("token")) {
            return Reply.json(obj("access_token", "stand-in-token", "token_type", "Bearer", "expires_in", 3600));
        }
        if (first.equals("schema") && !post) {
            JsonArray list = new JsonArray();
            for (JsonElement e : known) {
                list.add(obj("Id", e.getAsJsonObject().get("Id"), "Label", e.getAsJsonObject().get("Label")));
            }
            return Reply.json(obj("purposes", list));
        }
        if (!first.equals("datasubjects") || segs.length != 2 || segs[1].isEmpty()) {
            return Reply.notFound();
        }
        String subject = segs[1];
        if (post) {
            JsonElement parsed = JsonParser.parseString(body);
            JsonArray sent = parsed.isJsonArray() ? parsed.getAsJsonArray()
                    : parsed.isJsonObject() && parsed.getAsJsonObject().has("purposes")
                    ? parsed.getAsJsonObject().getAsJsonArray("purposes") : null;
            if (sent == null) {
                return Reply.error("expected {\"purposes\": [...]}");
            }
            Map<String, String> saved = CONSENT.computeIfAbsent(subject, k -> new ConcurrentHashMap<>());
            int count = 0;
            for (JsonElement e : sent) {
                JsonObject p = e.getAsJsonObject();
                String id = purposeId(known, p);
                if (id != null && p.has("TransactionStatus") && !p.get("TransactionStatus").isJsonNull()) {
                    saved.put(id, p.get("TransactionStatus").getAsString());
                    count++;
                }
            }
            record("consent/datasubjects", subject, body);
            return Reply.json(obj("saved", count));
        }
        Map<String, String> saved = CONSENT.getOrDefault(subject, Collections.emptyMap());
        JsonArray purposes = new JsonArray();
        for (JsonElement e : known) {
            JsonObject p = e.getAsJsonObject();
            String status = saved.get(p.get("Id").getAsString());
            if (status != null) {
                p.addProperty("TransactionStatus", status);
            }
            purposes.add(p);
        }
        return Reply.json(obj("Purposes", purposes));
    }

    /** The known purpose a sent one stands for: by Id, else by Label. */
    private static String purposeId(JsonArray known, JsonObject sent) {
        for (String key : new String[]{"Id", "Label"}) {
            JsonElement value = sent.get(key);
            if (value == null || value.isJsonNull()) {
                continue;
            }
            for (JsonElement e : known) {
                if (value.equals(e.getAsJsonObject().get(key))) {
                    return e.getAsJsonObject().get("Id").getAsString();
                }
            }
        }
        return null;
    }

    /** Decodes a query string or a form body into a map (first value wins). */
    static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.putIfAbsent(key, value);
        }
        return map;
    }

    /** Path segments: percent-decoding only ('+' stays '+', as in a path). */
    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static JsonPrimitive str(String s) {
        return new JsonPrimitive(s);
    }

    /** A JSON object from key, value pairs (values: JsonElement, String, Number, Boolean or null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static List<JsonObject> objects(JsonElement array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array.getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }
}
