// Stand-in for the app's HTTP backend server (the real one can't be had here): a plain JDK
// HttpServer on 127.0.0.1 that answers the calls of model/api/ApiService.kt, in memory, seeded from
// the class-path resource backend/seed.json. This file holds the HTTP plumbing, routing, start/stop
// and the upload store; the endpoints are in AccountApi, DoctorApi, OrderApi and SocialApi.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final int MAX_UPLOAD = 10 * 1024 * 1024;

    /** An errcode reply: the dispatcher turns it into {errcode, errmsg} plus the route's empty fields. */
    static final class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    interface Handler { Map<String, Object> handle(Req r); }

    private record Route(boolean auth, Map<String, Object> template, Handler handler) {}

    /** One call: its query parameters, its JSON body and, once the token is checked, its user. */
    static final class Req {
        final Map<String, String> query;
        final JsonObject body;
        Store.User user;

        Req(Map<String, String> query, JsonObject body) { this.query = query; this.body = body; }

        String q(String k) { return query.getOrDefault(k, ""); }

        String need(String k) {
            String v = q(k).trim();
            if (v.isEmpty()) throw new ApiError(40003, "缺少参数 " + k);
            return v;
        }

        int qi(String k, int def) {
            String v = q(k).trim();
            if (v.isEmpty()) return def;
            try { return Integer.parseInt(v); } catch (NumberFormatException e) { throw new ApiError(40003, "参数 " + k + " 不是整数"); }
        }

        String bs(String k) {
            JsonElement e = body.get(k);
            return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
        }

        int bi(String k) {
            JsonElement e = body.get(k);
            try { return e == null || e.isJsonNull() ? 0 : e.getAsInt(); } catch (RuntimeException x) { throw new ApiError(40003, "参数 " + k + " 不是整数"); }
        }

        boolean bb(String k) {
            JsonElement e = body.get(k);
            return e != null && e.isJsonPrimitive() && e.getAsBoolean();
        }

        JsonArray ba(String k) {
            JsonElement e = body.get(k);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }

        List<String> bl(String k) {
            List<String> out = new ArrayList<>();
            for (JsonElement e : ba(k)) if (e.isJsonPrimitive()) out.add(e.getAsString());
            return out;
        }
    }

    final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("backend/seed.json")) {
            if (in == null) throw new IOException("backend/seed.json is not on the class path");
            store = new Store(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        AccountApi.register(this);
        DoctorApi.register(this);
        OrderApi.register(this);
        SocialApi.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in failed to start: " + e.getMessage(), e);
        }
    }

    /** Base URL, ending with "/", e.g. "http://127.0.0.1:8787/". */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code made for this phone ("86" + 11 digits) and method, or null. */
    public String smsCode(String phone, String method) {
        synchronized (store) { return store.lastSms.get(phone + "|" + method); }
    }

    /** The texts the user with this phone ("86" + 11 digits) has sent as advice, oldest first. */
    public List<String> advice(String phone) {
        List<String> texts = new ArrayList<>();
        synchronized (store) {
            for (String[] a : store.advice) if (store.users.get(a[0]).phone.equals(phone)) texts.add(a[2]);
        }
        return texts;
    }

    /** Gives the user with this phone ("86" + 11 digits) a card of this type from now on, as buying one outside the app does. */
    public void grantCard(String phone, String cardId) {
        synchronized (store) {
            for (Store.User u : store.users.values()) if (u.phone.equals(phone)) store.grantCard(u, store.cardTypes.get(cardId), Store.now());
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("Backend stand-in listening on " + s.url());
        Thread.currentThread().join();
    }

    void route(String method, String path, boolean auth, Map<String, Object> template, Handler h) {
        routes.put(method + " " + path, new Route(auth, template, h));
    }

    /** Makes a signed upload URL on this server; see files(). */
    String newUpload(String suffix) {
        String name = Store.randomHex(16) + "." + suffix;
        String sign = Store.randomHex(16);
        store.uploads.put(name, new String[]{sign, String.valueOf(Store.now() + 3600)});
        return url() + "files/" + name + "?sign=" + sign;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private void dispatch(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = ex.getRequestMethod();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.startsWith("files/")) {
                files(ex, method, path.substring(6), query);
                return;
            }
            if (path.equals("rg/test") && method.equals("GET")) {
                String html = "<html><body><h3>心理测评（替身页）</h3><p>user " + query.getOrDefault("user_id", "").replaceAll("[^A-Za-z0-9_]", "")
                        + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Route rt = routes.get(method + " " + path);
            Map<String, Object> out = obj("errcode", 0, "errmsg", "ok");
            if (rt == null) {
                boolean other = routes.containsKey("GET " + path) || routes.containsKey("POST " + path);
                out.put("errcode", 40004);
                out.put("errmsg", other ? "method not allowed" : "no such endpoint");
                send(ex, other ? 405 : 404, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
                return;
            }
            out.putAll(rt.template);
            try {
                Req r = new Req(query, readBody(ex));
                synchronized (store) {
                    if (rt.auth) r.user = store.auth(r.q("access_token"));
                    out.putAll(rt.handler.handle(r));
                }
            } catch (ApiError e) {
                out.put("errcode", e.code);
                out.put("errmsg", e.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** PUT files/NAME?sign=S stores the bytes of a URL made by uploadUrl; GET files/NAME serves them. */
    private void files(HttpExchange ex, String method, String name, Map<String, String> query) throws IOException {
        if (method.equals("PUT")) {
            byte[] data = ex.getRequestBody().readNBytes(MAX_UPLOAD + 1);
            int status;
            synchronized (store) {
                String[] up = store.uploads.get(name);
                if (up == null || !up[0].equals(query.get("sign")) || Long.parseLong(up[1]) < Store.now()) status = 403;
                else if (data.length > MAX_UPLOAD) status = 413;
                else {
                    store.uploads.remove(name);
                    files.put(name, data);
                    status = 200;
                }
            }
            send(ex, status, "text/plain", new byte[0]);
        } else if (method.equals("GET")) {
            byte[] data;
            synchronized (store) { data = files.get(name); }
            if (data == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, contentType(name), data);
        } else {
            send(ex, 405, "text/plain", new byte[0]);
        }
    }

    private static String contentType(String name) {
        String s = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (s) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            default: return "application/octet-stream";
        }
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // falls through to the error below
        }
        throw new ApiError(40003, "请求体不是 JSON 对象");
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i);
            String v = i < 0 ? "" : part.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        }
    }
}
