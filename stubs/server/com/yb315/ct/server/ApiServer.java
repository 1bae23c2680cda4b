package com.yb315.ct.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Server replacement: the app's own server can't be had here, so this is a small working stand-in
 * for it, written from AppApi's paths and form fields and from the beans the app reads. It runs on
 * the JDK's HTTP server on a loopback port, keeps its state in memory (seeded from
 * stubs/server/seed.json) and computes every answer from the request and that state. Answers use
 * the envelope {code, msg, data}; code 200 is success.
 */
public class ApiServer {

    public static final int OK = 200;

    /** A refusal: answered as {code, msg}. */
    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its form fields, uploaded files and the logged-in member (when the token is known). */
    public static class Req {
        public final Map<String, String> form = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public JsonObject member;

        public String get(String name) {
            String value = form.get(name);
            if (value == null) {
                throw new Fail(301, "缺少参数" + name);
            }
            return value;
        }

        public String opt(String name, String fallback) {
            String value = form.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public int num(String name, int fallback) {
            String value = form.get(name);
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        }

        /** The logged-in member; an unknown token is a session expiry (316). */
        public JsonObject me() {
            if (member == null) {
                throw new Fail(316, "登录已过期");
            }
            return member;
        }
    }

    public interface Endpoint {
        Object handle(Req req);
    }

    final Gson gson = new GsonBuilder().serializeNulls().create();
    JsonObject db;
    /** token -> member */
    final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** Files the server serves under /files/ (downloads, uploaded avatars, QR codes). */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** SMS codes sent, by member name (the phone that would receive them is a device; tests read them here). */
    final Map<String, String> smsCodes = new HashMap<>();
    private HttpServer http;
    /** Requests being answered, and when the last one was (ms): tests wait for a quiet server. */
    private final AtomicInteger answering = new AtomicInteger();
    private volatile long lastAnswered;

    public ApiServer() {
        reset();
    }

    /** Back to the seed data and the endpoints as served, with no one logged in. */
    public synchronized void reset() {
        endpoints.clear();
        AccountEndpoints.register(this);
        Shops.register(this);
        HomeEndpoints.register(this);
        OrderEndpoints.register(this);
        PayEndpoints.register(this);
        CustomerEndpoints.register(this);
        StatisticEndpoints.register(this);
        MemberEndpoints.register(this);
        ActivityEndpoints.register(this);
        try (InputStream in = open("seed.json")) {
            db = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        sessions.clear();
        files.clear();
        smsCodes.clear();
    }

    /** The last SMS code sent for a member name. */
    public String smsCode(String memberName) {
        return smsCodes.get(memberName);
    }

    private static InputStream open(String name) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/" + name);
        return in != null ? in : new FileInputStream("stubs/server/" + name);
    }

    /** Serves path with endpoint until the next reset; returns the endpoint it replaces. */
    public Endpoint on(String path, Endpoint endpoint) {
        return endpoints.put(path.toLowerCase(Locale.ROOT), endpoint);
    }

    public ApiServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> {
            answering.incrementAndGet();
            try {
                serve(ex);
            } finally {
                lastAnswered = System.currentTimeMillis();
                answering.decrementAndGet();
            }
        });
        // Requests are answered side by side (the endpoints one at a time), as a server does.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** No request open, and none answered for {@code millis} since {@code since} (ms). */
    public boolean quietSince(long since, long millis) {
        return answering.get() == 0 && System.currentTimeMillis() - Math.max(since, lastAnswered) > millis;
    }

    public void stop() {
        http.stop(0);
    }

    public JsonObject state() {
        return db;
    }

    /** The member for a login name, or null. */
    public JsonObject member(String name) {
        for (JsonElement m : db.getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("member_name").getAsString().equals(name)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    String newToken(JsonObject member) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.values().remove(member);
        sessions.put(token, member);
        return token;
    }

    String fileUrl(String name, byte[] content) {
        files.put(name, content);
        return baseUrl() + "files/" + name;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            byte[] body = files.get(path.substring("/files/".length()));
            send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body);
            return;
        }
        Req req = new Req();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), req);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req.form);
        }
        String token = ex.getRequestHeaders().getFirst("token");
        req.member = token == null ? null : sessions.get(token);
        JsonObject answer = new JsonObject();
        Endpoint endpoint = endpoints.get(path.replaceAll("^/+", "").toLowerCase(Locale.ROOT));
        try {
            if (endpoint == null) {
                throw new Fail(404, "未知接口" + path);
            }
            Object data;
            synchronized (this) {
                data = endpoint.handle(req);
            }
            if (data instanceof JsonObject && ((JsonObject) data).has("code")) {
                answer = (JsonObject) data;
            } else {
                answer.addProperty("code", OK);
                answer.addProperty("msg", data instanceof String ? (String) data : "成功");
                answer.add("data", data == null || data instanceof String ? null : gson.toJsonTree(data));
            }
        } catch (Fail fail) {
            answer.addProperty("code", fail.code);
            answer.addProperty("msg", fail.getMessage());
        }
        send(ex, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", status == 200 && ex.getRequestURI().getPath().startsWith("/files/")
                ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String body, Map<String, String> form) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Page {@code page} (from 1) of {@code limit} rows of {@code rows}. */
    static JsonArray page(JsonArray rows, int page, int limit) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * limit; i < rows.size() && i < page * limit; i++) {
            out.add(rows.get(i));
        }
        return out;
    }
}
