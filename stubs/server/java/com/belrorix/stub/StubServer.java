// Stand-in for the app's backend (not available here): a small working HTTP server on the JDK's
// com.sun.net.httpserver with Gson, holding its state in memory. Every API answer is wrapped in the
// app's envelope BaseResp {code, message, result, success}, always with HTTP 200.
package com.belrorix.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StubServer {

    /** One request as received: method, path (no leading slash), raw query, headers, body. */
    public static final class Recorded {
        public final String method, path, query, body;
        public final Map<String, List<String>> headers;

        Recorded(String method, String path, String query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** First value of a header, case-insensitive, or null. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " /" + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** An answer with success:false. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** What a handler sees of a request. */
    static final class Req {
        final String method, path, base;
        final Map<String, String> query;
        final Headers headers;
        final byte[] body;
        final Matcher match;
        final StubState state;
        private JsonObject json;

        Req(String method, String path, String base, Map<String, String> query, Headers headers, byte[] body, Matcher match, StubState state) {
            this.method = method;
            this.path = path;
            this.base = base;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.match = match;
            this.state = state;
        }

        String group(int i) {
            return match.group(i);
        }

        String q(String name) {
            return query.get(name);
        }

        int qint(String name, int def) {
            try {
                return Integer.parseInt(query.get(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        JsonObject json() {
            if (json == null) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JsonElement e = text.isEmpty() ? null : JsonParser.parseString(text);
                json = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            }
            return json;
        }

        String str(String key) {
            JsonElement e = json().get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        Integer intOrNull(String key) {
            JsonElement e = json().get(key);
            return e == null || e.isJsonNull() ? null : e.getAsInt();
        }

        String bearer() {
            String h = headers.getFirst("Authorization");
            if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
            String key = h.substring(7).trim();
            return key.isEmpty() ? null : key;
        }

        /** The caller, or null when the Bearer key is not a live session. */
        StubState.User user() {
            return state.userByKey(bearer());
        }

        /** The caller; answers code 401 when there is none. */
        StubState.User me() {
            StubState.User u = user();
            if (u == null) throw new Fail(401, "请先登录");
            return u;
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final Map<String, String> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put("about", "关于我们");
        PAGES.put("feedback", "意见反馈");
        PAGES.put("terms", "用户协议");
        PAGES.put("privacy", "隐私政策");
        PAGES.put("data-collection", "个人信息收集清单");
        PAGES.put("third-party", "第三方信息共享清单");
        PAGES.put("membership", "会员服务协议");
    }

    final StubData data;
    final StubState state;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final List<Route> routes = new ArrayList<>();
    private final List<Recorded> recorded = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();

    private StubServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        data = new StubData("stub-data.json");
        state = new StubState(data);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        StubApi.register(this);
    }

    /** Starts on 127.0.0.1:port; port 0 picks a free one. */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not bind port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Port from args[0] (default 8080); prints the base URL and runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        System.out.println("Stand-in backend running at " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------- test hooks ----------------

    /** The last code "sent" to this phone and not yet used, or null. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            return state.smsCodes.get(phone);
        }
    }

    /** Every request received so far, oldest first. */
    public List<Recorded> requests() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }

    /** Requests whose path (no leading slash, e.g. "api/vocabulary") equals the given one. */
    public List<Recorded> requests(String path) {
        List<Recorded> out = new ArrayList<>();
        for (Recorded r : requests()) if (r.path.equals(path)) out.add(r);
        return out;
    }

    public void clearRequests() {
        recorded.clear();
    }

    /** The next request on this path (e.g. "api/recommend") answers HTTP 503, as an outage would. */
    public void failNext(String path) {
        failing.add(path);
    }

    /** The only way an order becomes paid: by its order_no or its numeric id. */
    public void markOrderPaid(String orderNoOrId) {
        synchronized (state) {
            state.markPaid(orderNoOrId);
        }
    }

    /** Id (as sent in order_id) of the newest order of this phone's user, or null. */
    public String lastOrderId(String phone) {
        synchronized (state) {
            return state.lastOrderId(phone);
        }
    }

    /** Creates the user if needed and returns a key for "Authorization: Bearer <key>"; onboarded gives a new user a stage and interests. */
    public String createUserSession(String phone, boolean onboarded) {
        synchronized (state) {
            StubState.User u = state.userByPhone(phone, true);
            if (onboarded && u.interests.isEmpty()) {
                u.interests.add(data.list("interests").get(0).getAsJsonObject().get("name").getAsString());
                if (u.eduStage == null) u.eduStage = data.list("roles").get(0).getAsJsonObject().get("id").getAsInt();
            }
            return state.newSession(u);
        }
    }

    /** The user id of this phone, or -1. */
    public long userId(String phone) {
        synchronized (state) {
            StubState.User u = state.userByPhone(phone, false);
            return u == null ? -1 : u.id;
        }
    }

    /** Latest version served by api/system/version/info; a null url serves download/app-release.apk here. */
    public void setVersionInfo(String version, String minVersion, String downloadUrl) {
        synchronized (state) {
            state.version = version;
            state.minVersion = minVersion;
            state.downloadUrl = downloadUrl;
        }
    }

    // ---------------- routing ----------------

    void route(String method, String regex, Handler h) {
        routes.add(new Route(method, Pattern.compile(regex), h));
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            String rawQuery = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, List<String>> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, new ArrayList<>(v)));
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            boolean binary = contentType != null && contentType.startsWith("multipart/");
            recorded.add(new Recorded(method, path, rawQuery, headers,
                    binary ? new String(body, StandardCharsets.ISO_8859_1) : new String(body, StandardCharsets.UTF_8)));
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? baseUrl() : "http://" + host + "/";
            String decoded = URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
            if (!path.startsWith("api/")) {
                serveStatic(ex, decoded);
                return;
            }
            if (failing.remove(path)) {
                send(ex, 503, "application/json; charset=UTF-8", envelope(503, "服务暂不可用", null, false));
                return;
            }
            for (Route r : routes) {
                Matcher mt = r.pattern.matcher(decoded);
                if (!r.method.equals(method) || !mt.matches()) continue;
                Req req = new Req(method, decoded, base, parseQuery(rawQuery), ex.getRequestHeaders(), body, mt, state);
                Object result;
                try {
                    synchronized (state) {
                        result = r.handler.handle(req);
                    }
                } catch (Fail f) {
                    send(ex, 200, "application/json; charset=UTF-8", envelope(f.code, f.getMessage(), null, false));
                    return;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(ex, 200, "application/json; charset=UTF-8", envelope(400, "请求参数错误: " + e.getMessage(), null, false));
                    return;
                }
                send(ex, 200, "application/json; charset=UTF-8", envelope(200, "success", result, true));
                return;
            }
            send(ex, 404, "application/json; charset=UTF-8", envelope(404, "接口不存在: " + path, null, false));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8", envelope(500, String.valueOf(e), null, false));
        }
    }

    private static byte[] envelope(int code, String message, Object result, boolean success) {
        Map<String, Object> env = m("code", code, "message", message, "result", result, "success", success);
        return GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------- static content: pages, images, audio, avatars, downloads ----------------

    private void serveStatic(HttpExchange ex, String path) throws IOException {
        Matcher mt;
        if ((mt = Pattern.compile("pages/([\\w-]+)(?:\\.html)?/?").matcher(path)).matches() && PAGES.containsKey(mt.group(1))) {
            String title = PAGES.get(mt.group(1));
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                    + "</h1><p>" + title + "（本页由替身服务器提供）。</p></body></html>";
            send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        } else if ((mt = Pattern.compile("images/([\\w-]+)\\.png").matcher(path)).matches()) {
            send(ex, 200, "image/png", image(mt.group(1)));
        } else if (Pattern.matches("audio/[\\w-]+\\.wav", path)) {
            // Every audio URL gets the same quarter second of silence here, whatever word its name
            // carries, unlike the app's backend, which serves each word's own pronunciation.
            send(ex, 200, "audio/wav", silence());
        } else if ((mt = Pattern.compile("avatars/([\\w.-]+)").matcher(path)).matches()) {
            Object[] a;
            synchronized (state) {
                a = state.avatars.get(mt.group(1));
            }
            if (a == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, (String) a[1], (byte[]) a[0]);
        } else if (Pattern.matches("download/[\\w.-]+\\.apk", path)) {
            // Any .apk name gets the same few text bytes here, which are not an installable
            // Android package, unlike a real release download.
            send(ex, 200, "application/vnd.android.package-archive", "stand-in package".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A solid 320x180 picture whose colour follows its name. */
    private byte[] image(String name) throws IOException {
        synchronized (images) {
            byte[] cached = images.get(name);
            if (cached != null) return cached;
            BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
            for (int y = 0; y < 180; y++) for (int x = 0; x < 320; x++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(name, out.toByteArray());
            return out.toByteArray();
        }
    }

    /** 0.25 s of 8 kHz 8-bit mono silence as a WAV file. */
    private static byte[] silence() {
        int n = 2000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + n, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, 8000, 4);
        le(out, 8000, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, n, 4);
        for (int i = 0; i < n; i++) out.write(128);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((v >> (8 * i)) & 0xff);
    }

    /** Parts of a multipart/form-data body: name -> {bytes, filename or null, content type or null}. */
    static Map<String, Object[]> multipart(String contentType, byte[] body) {
        Map<String, Object[]> parts = new LinkedHashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return parts;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String chunk : text.split("--" + Pattern.quote(bm.group(1)))) {
            if (chunk.startsWith("--") || chunk.isBlank()) continue;
            String part = chunk.startsWith("\r\n") ? chunk.substring(2) : chunk;
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
            if (!name.find()) continue;
            parts.put(name.group(1), new Object[]{content.getBytes(StandardCharsets.ISO_8859_1),
                    file.find() ? file.group(1) : null, type.find() ? type.group(1).trim() : null});
        }
        return parts;
    }
}
