// Stand-in for the app's backend server (the API behind R.string.url / the ChangeUrl preference):
// the 43 POST paths in the envelope {"Code","Message","RequestId","data"} (always HTTP 200), the
// media downloads (with Range), the uploaded covers, plan/evaluation pages and the update check
// (GET /update.json, /apk/app.apk). JDK com.sun.net.httpserver + Gson, loopback only.
// Standalone: java -cp <gson>:<classes> stubserver.StubServer [port]   (default 8080)
// In tests: StubServer.start(0), then point ChangeUrl at baseUrl(); stop() at the end.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    interface Api { Object handle(Req r) throws Exception; }

    interface Defaults { Object get(); }

    /** A business error: Code != 200, with Message and (unless given) the endpoint's default data. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code; final Object data; final boolean hasData;
        Fail(int code, String message) { super(message); this.code = code; this.data = null; this.hasData = false; }
        Fail(int code, String message, Object data) { super(message); this.code = code; this.data = data; this.hasData = true; }
    }

    private static class Route { Defaults defaults; Api api; }

    final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private String version = "1.0";

    private StubServer(int port) throws IOException {
        store = new Store(findData(), ZoneId.of(System.getProperty("stubserver.zone", ZoneId.systemDefault().getId())));
        Accounts.register(this);
        Sport.register(this);
        Points.register(this);
        Clubs.register(this);
        Activities.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    // ---------------------------------------------------------------- public API (tests, start)

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 8080);
        StubServer s = start(port);
        System.out.println("stub server listening on " + s.baseUrl());
        Thread.currentThread().join();
    }

    /** The code the app last sent to /sendsms for this phone, or null. */
    public synchronized String lastSmsCode(String phone) { return store.sms.get(phone); }

    /** Marks an order paid (WeChat's payment notice) and joins its user to the activity. */
    public synchronized void markOrderPaid(String orderId) { Activities.markPaid(store, orderId); }

    /** Id of the newest order of the user with this phone, or null. */
    public synchronized String lastOrderId(String phone) {
        String id = null;
        Store.User u = store.byPhone(phone);
        for (Store.Order o : store.orders.values()) if (u != null && o.uid == u.id) id = o.id;
        return id;
    }

    /** Adds an H-coin record (negative: a deduction) for the user with this phone. */
    public synchronized void addHcoins(String phone, int hcoin, String aname) {
        store.addCoin(store.byPhone(phone).id, hcoin, "", aname, "", store.now());
    }

    /** Whether the user with this phone has joined the activity. */
    public synchronized boolean joined(String phone, int aid) {
        Store.User u = store.byPhone(phone);
        return u != null && store.join(u.id, aid) != null;
    }

    /** Version answered by /update.json ("1.0" by default). */
    public synchronized void setVersion(String v) { version = v; }

    /** Total points (积分) of the user with this phone, or -1 when unknown. */
    public synchronized int points(String phone) {
        Store.User u = store.byPhone(phone);
        return u == null ? -1 : store.totalPoints(u.id);
    }

    /** H-coin balance of the user with this phone, or -1 when unknown. */
    public synchronized int hcoins(String phone) {
        Store.User u = store.byPhone(phone);
        return u == null ? -1 : store.balance(u.id);
    }

    /** Plan ids of the sessions the user with this phone uploaded (/InsertGCWIntegral), oldest first. */
    public synchronized List<Integer> sessionPlans(String phone) {
        List<Integer> ids = new ArrayList<>();
        Store.User u = store.byPhone(phone);
        for (Store.Session x : store.sessions) if (u != null && x.uid == u.id) ids.add(x.planId);
        return ids;
    }

    /** The profile as /getuserext answers it (plus id, club code, admin flag), or null. */
    public synchronized Map<String, Object> profile(String phone) {
        Store.User u = store.byPhone(phone);
        return u == null ? null : Accounts.profile(store, u);
    }

    /** The plan (dance id) the user with this phone chose through /InsertUserMovementStore, or -1. */
    public synchronized int plan(String phone) {
        Store.User u = store.byPhone(phone);
        return u == null ? -1 : u.msid;
    }

    /** Fixes the server clock (epoch ms), or null for the real clock. */
    public synchronized void setNow(Long epochMillis) { store.fixedNow = epochMillis; }

    // ---------------------------------------------------------------- plumbing

    void api(String path, Defaults defaults, Api api) {
        Route r = new Route();
        r.defaults = defaults;
        r.api = api;
        routes.put(path.substring(1).toLowerCase(), r);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** Request: query and body parameters merged (body wins), the JSON body, uploaded files, the user. */
    class Req {
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final List<byte[]> files = new ArrayList<>();
        final List<String> fileNames = new ArrayList<>();
        JsonElement json;
        String body = "", token = "";

        String str(String k) {
            List<String> v = params.get(k);
            return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0);
        }

        boolean has(String k) { return !str(k).isEmpty(); }

        int num(String k, int def) {
            try {
                return Integer.parseInt(str(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        Store.User userOrNull() {
            Store.Token t = store.tokens.get(token);
            return t == null || t.expires < store.now() ? null : store.users.get(t.uid);
        }

        Store.User user() {
            Store.Token t = store.tokens.get(token);
            if (t == null) throw new Fail(5000, "请先登录");
            if (t.expires < store.now()) throw new Fail(5001, "登录已过期，请重新登录");
            return store.users.get(t.uid);
        }

        String base() { return baseUrl(); }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Route route = routes.get(path.substring(path.lastIndexOf('/') + 1).toLowerCase());
            if (route != null) {
                Req r = read(ex);
                send(ex, 200, "application/json; charset=utf-8", call(route, r).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/update.json")) {
                String json = gson.toJson(m("version", version, "url", baseUrl() + "/apk/app.apk"));
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (path.contains("/apk/")) {
                sendFile(ex, file("app.apk"), "application/vnd.android.package-archive");
            } else if (path.contains("/Resources/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                sendFile(ex, file("media/" + name), name.endsWith(".mp4") ? "video/mp4" : "image/jpeg");
            } else if (path.contains("/uploads/")) {
                byte[] img;
                synchronized (this) {
                    img = store.uploads.get(path.substring(path.lastIndexOf('/') + 1));
                }
                sendFile(ex, img, "image/jpeg");
            } else if (path.contains("/page/") || path.contains("/eval/")) {
                Req r = read(ex);
                String html;
                synchronized (this) {
                    html = path.contains("/page/") ? Sport.planPage(store, path) : Activities.evalPage(store, path, r, ex.getRequestMethod());
                }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "not found" : html).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized String call(Route route, Req r) {
        Map<String, Object> env = new LinkedHashMap<>();
        Object data;
        int code = 200;
        String message = "succeed";
        try {
            data = route.api.handle(r);
        } catch (Fail f) {
            code = f.code;
            message = f.getMessage();
            data = f.hasData ? f.data : route.defaults.get();
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            message = "服务器错误: " + e;
            data = route.defaults.get();
        }
        env.put("Code", code);
        env.put("Message", message);
        env.put("RequestId", requestId());
        env.put("data", data);
        return gson.toJson(env);
    }

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private final Random ids = new Random();

    private String requestId() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(ID_CHARS.charAt(ids.nextInt(ID_CHARS.length())));
        return sb.toString();
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (type.startsWith("multipart/")) {
            int b = type.indexOf("boundary=");
            String boundary = ex.getRequestHeaders().getFirst("Content-Type").substring(b + 9).split(";")[0].trim().replace("\"", "");
            parseMultipart(body, boundary, r);
        } else {
            r.body = new String(body, StandardCharsets.UTF_8);
            String t = r.body.trim();
            if (type.contains("json") || t.startsWith("{") || t.startsWith("[")) {
                try {
                    r.json = JsonParser.parseString(t);
                } catch (RuntimeException e) {
                    r.json = null;
                }
                if (r.json != null && r.json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : r.json.getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonPrimitive()) {
                            r.params.put(e.getKey(), new ArrayList<>(Arrays.asList(e.getValue().getAsString())));
                        }
                    }
                }
            } else {
                Map<String, List<String>> form = new LinkedHashMap<>();
                parseForm(r.body, form);
                r.params.putAll(form);
            }
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || auth.trim().isEmpty() || auth.trim().equals("null")) auth = r.str("token");
        r.token = auth.trim();
        return r;
    }

    private static void parseForm(String s, Map<String, List<String>> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        Map<String, List<String>> seen = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            seen.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        into.putAll(seen);
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd + 4);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (filename != null) {
                r.files.add(content);
                r.fileNames.add(filename);
            } else if (name != null) {
                r.params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String part : head.split(";|\r\n")) {
            part = part.trim();
            if (part.startsWith(key + "=")) return part.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private byte[] file(String rel) throws IOException {
        File f = new File(store.dataDir, rel);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Sends a file, honouring a single "Range: bytes=a-b" (206), as xUtils' auto-resume asks. */
    private static void sendFile(HttpExchange ex, byte[] data, String type) throws IOException {
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=") || range.contains(",")) {
            send(ex, 200, type, data);
            return;
        }
        String[] se = range.substring(6).trim().split("-", -1);
        long len = data.length, start, end;
        try {
            if (se[0].isEmpty()) {
                start = Math.max(0, len - Long.parseLong(se[1]));
                end = len - 1;
            } else {
                start = Long.parseLong(se[0]);
                end = se[1].isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(se[1]));
            }
        } catch (NumberFormatException e) {
            send(ex, 200, type, data);
            return;
        }
        if (start >= len || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        send(ex, 206, type, Arrays.copyOfRange(data, (int) start, (int) end + 1));
    }

    private static File findData() {
        String p = System.getProperty("stubserver.data");
        if (p != null) return new File(p);
        File f = new File("stubs/server/data");
        if (f.isDirectory()) return f;
        try {
            File c = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (File d = c; d != null; d = d.getParentFile()) {
                File x = new File(d, "stubs/server/data");
                if (x.isDirectory()) return x;
            }
        } catch (Exception ignored) {
            // fall through to the working-directory path
        }
        return f;
    }
}
