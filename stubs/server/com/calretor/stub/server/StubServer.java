// Stand-in for the vendor backend (api host P01Url.ip and update host UpdateUrl), which cannot be reached here.
package com.calretor.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the vendor backend (api host P01Url.ip and update host UpdateUrl): a small HTTP server
 * on 127.0.0.1 that holds its state in memory ({@link State}) and does the work of every endpoint the
 * app calls. This file is the core: routing, the {isSuccess, errorCode, errorDesc, data} envelope
 * (HTTP 200 also on business errors), the token check, JSON helpers, the seeding API for tests and
 * the start. The endpoints are in the *Api files by area.
 * <p>
 * Alone: {@code java -cp <test class path> com.calretor.stub.server.StubServer [port]} (or
 * -Dstub.server.port=N); then start the app with -Dp01.url.ip=http://127.0.0.1:N/v3
 * -Dupdate.url.host=http://127.0.0.1:N.
 */
public class StubServer {

    /** A business error: answered as isSuccess 0 with this errorCode. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code) {
            super(code);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    /** One request: path parameters after the route, query, JSON body (or multipart file), caller. */
    static class Req {
        String method;
        List<String> params = new ArrayList<>();
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        Map<String, List<String>> headers;
        byte[] file;
        String fileName;
        State.Member me;

        String param(int i) {
            if (i >= params.size()) throw new Fail("110");
            return params.get(i);
        }

        String s(String key) {
            return str(body, key);
        }

        int i(String key, int def) {
            return num(body, key, def);
        }

        boolean has(String key) {
            return body.has(key) && !body.get(key).isJsonNull();
        }
    }

    private static class Route {
        boolean auth;
        boolean raw;
        Handler h;
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static StubServer shared;

    public final State state = new State();
    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        AccountApi.register(this);
        DeviceApi.register(this);
        BindApi.register(this);
        AuthApi.register(this);
        TempPassApi.register(this);
        RecordApi.register(this);
        MiscApi.register(this);
        http.start();
        state.baseUrl = "http://127.0.0.1:" + port();
    }

    /** Starts a server on a free port. */
    public static StubServer start() throws IOException {
        return new StubServer(0);
    }

    /**
     * Starts one server for the whole JVM (once) and points the app's url settings at it; call it
     * before P01Url / UpdateUrl are loaded.
     */
    public static synchronized StubServer startShared() {
        if (shared == null) {
            // started from a daemon thread, so its dispatcher thread is a daemon too and never
            // keeps the JVM alive
            Thread t = new Thread(() -> {
                try {
                    shared = start();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (shared == null) throw new IllegalStateException("stub server did not start");
            System.setProperty("p01.url.ip", shared.apiUrl());
            System.setProperty("update.url.host", shared.baseUrl());
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.server.port", "8080"));
        StubServer s = new StubServer(port);
        System.out.println("Stub server on " + s.baseUrl() + " ; start the app with -Dp01.url.ip=" + s.apiUrl()
                + " -Dupdate.url.host=" + s.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port (the update host; also serves /files/). */
    public String baseUrl() {
        return state.baseUrl;
    }

    /** The value for P01Url.ip. */
    public String apiUrl() {
        return baseUrl() + "/v3";
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------- seeding / reading for tests

    public State.Member addAccount(String phone, String password) {
        synchronized (state) {
            if (state.member(phone) != null) throw new IllegalArgumentException("account exists " + phone);
            return state.addMember(phone, password);
        }
    }

    /** Logs the account in as the app does and returns the new token (older tokens go stale). */
    public String login(String phone) {
        synchronized (state) {
            return state.newToken(account(phone));
        }
    }

    private State.Member account(String phone) {
        State.Member m = state.member(phone);
        if (m == null) throw new IllegalArgumentException("no account " + phone);
        return m;
    }

    /** The last SMS code sent to this phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            State.Sms s = state.sms.get(phone);
            return s == null ? null : s.code;
        }
    }

    /**
     * Adds a lock of family dtype (1 P01, 2 P02, 11 A1, 13 box, 14 padlock, 21 offline, 41 TM) with
     * this MAC to the account, with fresh keys, as if the app had added it.
     */
    public State.Device addDevice(String phone, int dtype, String mac, String name) {
        synchronized (state) {
            return state.seedDevice(account(phone), dtype, mac, name);
        }
    }

    public State.Device device(String mac) {
        synchronized (state) {
            return state.deviceByMac(mac);
        }
    }

    /** Passwords, cards, fingerprints of the device (v1 and v3). */
    public List<State.Bind> binds(String did) {
        synchronized (state) {
            List<State.Bind> l = new ArrayList<>();
            for (State.Bind b : state.binds) if (b.did.equals(did)) l.add(b);
            return l;
        }
    }

    /** v1 records (A1, box, padlock, offline) of the device. */
    public List<State.Record> records(String did) {
        synchronized (state) {
            List<State.Record> l = new ArrayList<>();
            for (State.Record x : state.records) if (x.did.equals(did)) l.add(x);
            return l;
        }
    }

    /** v3 logs (P01, P02, TM) of the device. */
    public List<State.Log> logs(String did) {
        synchronized (state) {
            List<State.Log> l = new ArrayList<>();
            for (State.Log x : state.logs) if (x.did.equals(did)) l.add(x);
            return l;
        }
    }

    /** Offers a newer app version; the APK is served from the returned URL. */
    public String addAppRelease(String aversion, String acontent, int aupflag, byte[] apk) {
        synchronized (state) {
            return state.addRelease("app", "1", "0", aversion, acontent, aupflag, "app-" + aversion + ".apk", apk);
        }
    }

    /** Offers firmware for btproject ("1" P01/A1/P02/TM, "2" box) and hardware version. */
    public String addFirmware(String btproject, String bthardver, String btsoftver, String fileName, byte[] bin) {
        synchronized (state) {
            return state.addRelease("bt", btproject, bthardver, btsoftver, "", 0, fileName, bin);
        }
    }

    /** Registers what a lock's QR code stands for (type e.g. "B1 ...", "A1 ...", "02 ..."). */
    public void addQrCode(String text, String mac, String type) {
        synchronized (state) {
            state.qrCodes.put(text, new String[]{mac, type});
        }
    }

    // ---------------------------------------------------------------- routing

    void route(String method, String path, boolean auth, Handler h) {
        Route r = new Route();
        r.auth = auth;
        r.h = h;
        routes.put(method + " " + path, r);
    }

    /** A route whose handler returns the whole answer (update host), not the envelope's data. */
    void rawRoute(String method, String path, Handler h) {
        route(method, path, false, h);
        routes.get(method + " " + path).raw = true;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                byte[] f;
                synchronized (state) {
                    f = state.files.get(path.substring(7));
                }
                if (f == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "application/octet-stream", f);
                }
                return;
            }
            // the longest registered prefix wins; the rest of the path are the parameters
            List<String> segs = new ArrayList<>(Arrays.asList(path.split("/")));
            List<String> params = new ArrayList<>();
            Route route = null;
            while (segs.size() > 1) {
                route = routes.get(ex.getRequestMethod() + " " + String.join("/", segs));
                if (route != null) break;
                params.add(0, segs.remove(segs.size() - 1));
            }
            if (route == null) {
                send(ex, 404, "text/plain", ("no route " + ex.getRequestMethod() + " " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req();
            r.method = ex.getRequestMethod();
            for (String p : params) r.params.add(URLDecoder.decode(p, "UTF-8"));
            r.headers = ex.getRequestHeaders();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) r.query.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
            readBody(ex, r);
            Object answer;
            synchronized (state) {
                answer = answer(route, r);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(Route route, Req r) {
        if (route.raw) return route.h.handle(r);
        try {
            if (route.auth) {
                r.me = state.tokens.get(r.query.get("token"));
                if (r.me == null) throw new Fail("100");
            }
            return envelope(1, "", route.h.handle(r));
        } catch (Fail f) {
            return envelope(0, f.code, null);
        } catch (RuntimeException e) {
            // a request the server cannot read (e.g. a non-numeric id): "110" unknown error, still HTTP 200
            e.printStackTrace();
            return envelope(0, "110", null);
        }
    }

    private static Map<String, Object> envelope(int ok, String code, Object data) {
        return m("isSuccess", ok, "errorCode", code, "errorDesc", code, "data", data);
    }

    private static void readBody(HttpExchange ex, Req r) throws IOException {
        byte[] b = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            readFilePart(b, type.substring(type.indexOf("boundary=") + 9), r);
            return;
        }
        String text = new String(b, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return;
        try {
            JsonElement e = new JsonParser().parse(text);
            if (e.isJsonObject()) r.body = e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // not JSON: an empty body
        }
    }

    /** Takes the part named "file" of a multipart body. */
    private static void readFilePart(byte[] body, String boundary, Req r) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"file\"")) continue;
            String h = part.substring(0, head);
            int fn = h.indexOf("filename=\"");
            r.fileName = fn < 0 ? "file" : h.substring(fn + 10, h.indexOf('"', fn + 10));
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            r.file = content.getBytes(StandardCharsets.ISO_8859_1);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---------------------------------------------------------------- JSON helpers

    /** A JSON object from key, value pairs (insertion order kept). */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** The value as a string, whether it came as a string or a number; "" when absent. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        if (!e.isJsonPrimitive()) return e.toString();
        if (e.getAsJsonPrimitive().isNumber()) {
            double d = e.getAsDouble();
            if (d == Math.rint(d) && !Double.isInfinite(d)) return String.valueOf((long) d);
        }
        return e.getAsString();
    }

    /** The value as an int, from a number or a numeric string; def otherwise. */
    static int num(JsonObject o, String key, int def) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A list of strings sent as a JSON array, or as a string holding a JSON array. */
    static List<JsonElement> list(JsonObject o, String key) {
        List<JsonElement> l = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonPrimitive()) {
            try {
                e = new JsonParser().parse(e.getAsString());
            } catch (RuntimeException ex) {
                e = null;
            }
        }
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : (JsonArray) e) l.add(x);
        }
        return l;
    }

    static String asString(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
