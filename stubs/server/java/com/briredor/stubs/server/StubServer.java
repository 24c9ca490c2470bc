/* Stand-in for the app's own backend server (the one behind every class in com.briredor.api.service),
 * which cannot be had: a small HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1, started by
 * the tests and by the README's start command, answering every path the service classes call from an
 * in-memory store seeded by stubs/server/data.json. It is test code, not part of the app. */
package com.briredor.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** The system property ApiUrls reads its base URL from. */
    public static final String BASE_PROPERTY = "briredor.api.base";
    public static final String DATA_PROPERTY = "briredor.stub.data";

    private static StubServer running;

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Store store;
    private final Api api;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private volatile Billing billing = Billing.UNPAID;
    private volatile CountDownLatch filesHeld;
    private volatile int heldAfter;

    /**
     * Binds 127.0.0.1 on a free port and loads the data file (system property briredor.stub.data, else
     * stubs/server/data.json under the working directory). Sets briredor.api.base to this server's base
     * URL unless a running one set it. If that property names a free port of 127.0.0.1 (a stopped
     * server's, or one given for a manual run), that port is taken, so ApiUrls, which reads the
     * property once, stays valid.
     */
    public static synchronized StubServer start() {
        try {
            return new StubServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StubServer() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        String prop = System.getProperty(BASE_PROPERTY);
        Matcher m = Pattern.compile("http://127\\.0\\.0\\.1:(\\d+)/").matcher(prop == null ? "" : prop);
        HttpServer h = null;
        if (running == null && m.matches()) {
            try {
                h = HttpServer.create(new InetSocketAddress(loopback, Integer.parseInt(m.group(1))), 0);
            } catch (IOException busy) {
                h = null;
            }
        }
        http = h != null ? h : HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = new Store(base, Paths.get(System.getProperty(DATA_PROPERTY, "stubs/server/data.json")));
        api = new Api(this, store);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        if (running == null) System.setProperty(BASE_PROPERTY, base);
        running = this;
    }

    public String baseUrl() {
        return base;
    }

    public Store store() {
        return store;
    }

    /** For test code only: the stand-in itself never reports a payment as made. */
    public void setBilling(Billing billing) {
        this.billing = billing == null ? Billing.UNPAID : billing;
    }

    Billing billing() {
        return billing;
    }

    /** For test code: a slow network. Game files send their first bytes, then the rest only after releaseFiles(). */
    public void holdFiles(int afterBytes) {
        heldAfter = afterBytes;
        filesHeld = new CountDownLatch(1);
    }

    public void releaseFiles() {
        CountDownLatch held = filesHeld;
        filesHeld = null;
        if (held != null) held.countDown();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (StubServer.class) {
            if (running == this) running = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start();
        System.out.println("[stub-server] serving " + s.baseUrl() + " (stop with Ctrl-C)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", Store.png(path.substring(5)));
            } else if (path.startsWith("/upload/")) {
                byte[] b = store.upload(path.substring(8));
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", b);
            } else if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
            } else {
                serveApi(ex, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"code\":500,\"message\":\"服务器错误\",\"data\":null}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveApi(HttpExchange ex, String path) throws IOException {
        Api.Handler h = api.route(path);
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        int code = Api.OK;
        String message = "成功";
        Object data;
        synchronized (store) {
            try {
                data = h == null ? null : h.handle(new Api.Req(path, p));
            } catch (Api.ApiError e) {
                code = e.code;
                message = e.getMessage();
                data = e.data;
            }
        }
        System.out.println("[stub-server] " + ex.getRequestMethod() + " " + path + " -> " + (h == null ? 404 : code));
        if (h == null) {
            send(ex, 404, "application/json; charset=utf-8", "{\"code\":404,\"message\":\"接口不存在\",\"data\":null}".getBytes(StandardCharsets.UTF_8));
        } else if (data instanceof Api.Html) {
            send(ex, 200, "text/html; charset=utf-8", ((Api.Html) data).text.getBytes(StandardCharsets.UTF_8));
        } else {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("message", message);
            o.add("data", gson.toJsonTree(data));
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** /files/<game id or "app">.apk: a small generated package, with Range support. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        String id = name.endsWith(".apk") ? name.substring(0, name.length() - 4) : "";
        boolean known;
        synchronized (store) {
            known = id.equals("app") || store.game(id) != null;
        }
        if (!known) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] b = store.gameFile(id);
        int from = 0, to = b.length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ft = range.substring(6).split("-", 2);
            try {
                from = Integer.parseInt(ft[0].trim());
                if (ft.length > 1 && !ft[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(ft[1].trim()));
                status = 206;
            } catch (NumberFormatException e) {
                from = 0;
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        byte[] part = new byte[to - from + 1];
        System.arraycopy(b, from, part, 0, part.length);
        CountDownLatch held = filesHeld;
        if (held == null || part.length <= heldAfter || ex.getRequestMethod().equals("HEAD")) {
            send(ex, status, "application/vnd.android.package-archive", part);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(status, part.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(part, 0, heldAfter);
            out.flush();
            held.await(10, TimeUnit.SECONDS);
            out.write(part, heldAfter, part.length - heldAfter);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Form-encoded pairs (a query string or a POST body) into the map. */
    private static void parse(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
