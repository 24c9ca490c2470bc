/* Part of the server stand-in (stubs/server) for the app's own backend: the in-memory store, seeded
 * from data.json, with the state changes the endpoints make (accounts, tokens, SMS codes, tasks,
 * listings and bids, orders, bills, uploads) and the generated files (PNG images, game packages). */
package com.briredor.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Store {

    /** The app's placeholder sign secret (api.service.*). */
    static final String SECRET = "YOUR_SIGN_SECRET";
    private static final Pattern REL_TIME = Pattern.compile("@(-?\\d+)([dh])(?: (\\d\\d):(\\d\\d))?");

    final String base;
    final JsonObject root;
    final List<JsonObject> users, games, categories, gifts, hall, trumpets, listings, tasks, banners, medals;
    final Map<String, String> tokens = new HashMap<>();          // token -> member_id
    final Map<String, String> sms = new HashMap<>();             // mobile -> last code
    final Map<String, JsonObject> orders = new LinkedHashMap<>(); // order_no -> order
    final Set<String> worships = new HashSet<>();                // worshipper id | worshipped name | day
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random rnd = new SecureRandom();
    private int seq = 3000;

    Store(String base, Path data) throws IOException {
        this.base = base;
        root = resolve(new JsonParser().parse(new String(Files.readAllBytes(data), StandardCharsets.UTF_8))).getAsJsonObject();
        users = list(root, "users");
        games = list(root, "games");
        categories = list(root, "categories");
        gifts = list(root, "gifts");
        hall = list(root, "halloffame");
        trumpets = list(root, "trumpets");
        listings = list(root, "listings");
        tasks = list(root, "tasks");
        banners = list(root, "banners");
        medals = list(root, "medals");
        for (JsonObject u : users) {
            if (!s(u, "token").isEmpty()) tokens.put(s(u, "token"), s(u, "member_id"));
            u.remove("token");
        }
    }

    // ---- for tests (read-only use mostly)

    /** The last SMS code sent to this mobile (also printed), or null. */
    public synchronized String smsCode(String mobile) {
        return sms.get(mobile);
    }

    /** A user by member id, user name or mobile, or null. */
    public synchronized JsonObject user(String key) {
        JsonObject u = userById(key);
        return u != null ? u : userByName(key);
    }

    public synchronized JsonObject listing(String tradeId) {
        return find(listings, "trade_id", tradeId);
    }

    public synchronized JsonObject order(String orderNo) {
        return orders.get(orderNo);
    }

    /** The app version record that /version/index serves. */
    public synchronized JsonObject version() {
        return root.getAsJsonObject("version");
    }

    /** A fresh token for the user, as /login/index would give. */
    public synchronized String login(String userName) {
        return newToken(userByName(userName));
    }

    /** The platform's audit of a listing awaiting it (status 0): on sale (1) or rejected (3). */
    public synchronized void audit(String tradeId, boolean pass, String reason) {
        JsonObject l = listing(tradeId);
        if (l != null && i(l, "good_status") == 0) {
            l.addProperty("good_status", pass ? 1 : 3);
            l.addProperty("examine_explain", pass ? "" : reason);
            if (pass) l.addProperty("up_time", now());
        }
    }

    /** For test code: n more games like the seeded one (new ids, numbered names), a catalogue long enough to page through. */
    public synchronized List<String> addGames(String likeId, int n) {
        List<String> ids = new ArrayList<>();
        JsonObject like = game(likeId);
        for (int k = 1; k <= n; k++) {
            JsonObject g = like.deepCopy();
            String id = newId();
            g.addProperty("game_id", id);
            g.addProperty("game_name", s(like, "game_name") + k);
            g.addProperty("downurl", base + "files/" + id + ".apk");
            games.add(g);
            ids.add(id);
        }
        return ids;
    }

    // ---- accounts

    JsonObject userById(String id) {
        return find(users, "member_id", id);
    }

    JsonObject userByName(String name) {
        JsonObject u = find(users, "user_name", name);
        return u != null || name.isEmpty() ? u : userByMobile(name);
    }

    JsonObject userByMobile(String mobile) {
        return mobile.isEmpty() ? null : find(users, "user_mobile", mobile);
    }

    JsonObject userByToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : userById(id);
    }

    String newToken(JsonObject u) {
        String t = "tk" + hex(12);
        tokens.put(t, s(u, "member_id"));
        return t;
    }

    void dropTokens(JsonObject u) {
        tokens.values().removeIf(id -> id.equals(s(u, "member_id")));
    }

    JsonObject createUser(String name, String password, String mobile) {
        JsonObject u = new JsonObject();
        u.addProperty("member_id", String.valueOf(++seq));
        u.addProperty("user_name", name);
        u.addProperty("password", password);
        u.addProperty("nick_name", "");
        u.addProperty("gender", 0);
        u.addProperty("headpic", "");
        u.addProperty("coin_total", 0);
        u.addProperty("user_mobile", mobile);
        u.addProperty("isset_nick_name", 0);
        u.addProperty("real_name", "");
        u.addProperty("identitycard", "");
        u.addProperty("wallets", 0.0);
        u.addProperty("m_type", 1);
        u.addProperty("member_level", 1);
        users.add(u);
        return u;
    }

    /** Makes, keeps and prints a 6-digit code for the mobile. */
    String sendSms(String mobile) {
        String code = String.format(Locale.US, "%06d", rnd.nextInt(1000000));
        sms.put(mobile, code);
        System.out.println("[stub-server] SMS to " + mobile + ": code " + code);
        return code;
    }

    // ---- tasks, progress, bills

    int taskStatus(JsonObject u, JsonObject t) {
        JsonElement e = obj(u, "tasks").get(taskKey(t));
        return e != null ? e.getAsInt() : "hot".equals(s(t, "kind")) ? -1 : 0;
    }

    void setTaskStatus(JsonObject u, JsonObject t, int status) {
        obj(u, "tasks").addProperty(taskKey(t), status);
    }

    private String taskKey(JsonObject t) {
        return "day".equals(s(t, "kind")) ? s(t, "task_id") + "@" + now().substring(0, 10) : s(t, "task_id");
    }

    /** Something the user did: tasks in progress (status 0) waiting for it get their reward ready (1). */
    void trigger(JsonObject u, String event) {
        for (JsonObject t : tasks) {
            if (event.equals(s(t, "trigger")) && taskStatus(u, t) == 0) setTaskStatus(u, t, 1);
        }
    }

    void addProgress(JsonObject u, int type, String title, String gameId) {
        JsonObject p = new JsonObject();
        p.addProperty("id", "p" + (++seq));
        p.addProperty("p_type", type);
        p.addProperty("title", title);
        p.addProperty("game_id", gameId);
        p.addProperty("medal_id", "");
        p.addProperty("add_time", now());
        arr(u, "progress").add(p);
    }

    void addBill(JsonObject u, String title, double money, int useType, int walletsType) {
        JsonObject b = new JsonObject();
        b.addProperty("use_title", title);
        b.addProperty("pay_money", money(money));
        b.addProperty("add_time", now());
        b.addProperty("use_type", useType);
        b.addProperty("wallets_type", walletsType);
        arr(u, "bills").add(b);
    }

    /** The user's count behind medal type 1 sign-in, 2 worship given, 3 worshipped, 4 games tried. */
    int medalCount(JsonObject u, int type) {
        String[] keys = {"sign_count", "worship_count", "worshipped_count", "play_count"};
        return type >= 1 && type <= 4 ? i(u, keys[type - 1]) : 0;
    }

    /** The highest medal of the type the user has reached, or null. */
    JsonObject medal(JsonObject u, int type) {
        JsonObject best = null;
        for (JsonObject m : medals) {
            if (i(m, "type") == type && i(m, "nums") <= medalCount(u, type) && (best == null || i(m, "nums") > i(best, "nums"))) best = m;
        }
        return best;
    }

    // ---- games

    public JsonObject game(String id) {
        return find(games, "game_id", id);
    }

    List<JsonObject> tables(JsonObject g) {
        List<JsonObject> t = list(g, "opentables");
        t.sort((a, b) -> s(a, "open_time").compareTo(s(b, "open_time")));
        return t;
    }

    /** The first opening from today on, else the latest one, else null. */
    JsonObject nextTable(JsonObject g) {
        List<JsonObject> t = tables(g);
        String today = day(0);
        for (JsonObject x : t) if (s(x, "open_time").compareTo(today) >= 0) return x;
        return t.isEmpty() ? null : t.get(t.size() - 1);
    }

    boolean opensOn(JsonObject g, int dayOffset) {
        for (JsonObject x : tables(g)) if (s(x, "open_time").startsWith(day(dayOffset))) return true;
        return false;
    }

    boolean subscribed(JsonObject g, JsonObject u) {
        return arr(g, "subscribers").contains(new JsonPrimitive(s(u, "member_id")));
    }

    int giftsGiven(JsonObject gift) {
        int n = 0;
        for (JsonObject u : users) if (obj(u, "gifts").has(s(gift, "gift_id"))) n++;
        return n;
    }

    // ---- trade

    JsonObject trumpet(String uuid) {
        return find(trumpets, "uuid", uuid);
    }

    String newId() {
        return String.valueOf(++seq);
    }

    /** Bids waiting past their end time become expired (4). */
    void expire(JsonObject listing) {
        String now = now();
        for (JsonObject b : list(listing, "bids")) {
            if (i(b, "is_success") == 3 && s(b, "end_time").compareTo(now) < 0) {
                b.addProperty("is_success", 4);
                b.addProperty("update_time", s(b, "end_time"));
            }
        }
    }

    /** The listing is sold to the buyer: the trumpet changes hands and the seller is paid less the fee (3%, at least 1 yuan). */
    void sell(JsonObject l, String buyerId, double price) {
        l.addProperty("good_status", 100);
        l.addProperty("buyer_id", buyerId);
        l.addProperty("trade_time", now());
        for (JsonObject b : list(l, "bids")) {
            if (i(b, "is_success") == 3) {
                b.addProperty("is_success", 2);
                b.addProperty("update_time", now());
            }
        }
        JsonObject t = trumpet(s(l, "uuid"));
        if (t != null) t.addProperty("member_id", buyerId);
        JsonObject seller = userById(s(l, "member_id"));
        double income = price - Math.max(price * 0.03, 1);
        seller.addProperty("wallets", d(seller, "wallets") + income);
        addBill(seller, "出售小号：" + s(l, "title"), income, 1, 1);
    }

    JsonObject createOrder(String kind, JsonObject u, double money, String goodName, String tradeId) {
        JsonObject o = new JsonObject();
        String no = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + (++seq);
        o.addProperty("order_no", no);
        o.addProperty("signature", hex(16));
        o.addProperty("kind", kind);
        o.addProperty("member_id", s(u, "member_id"));
        o.addProperty("money", money);
        o.addProperty("good_name", goodName);
        o.addProperty("trade_id", tradeId);
        o.addProperty("paid", false);
        o.addProperty("add_time", now());
        orders.put(no, o);
        return o;
    }

    JsonObject orderBySignature(String signature) {
        for (JsonObject o : orders.values()) if (s(o, "signature").equals(signature)) return o;
        return null;
    }

    // ---- generated and uploaded files

    String saveUpload(byte[] bytes, String ext) {
        String name = "up" + (++seq) + "." + ext;
        uploads.put(name, bytes);
        return base + "upload/" + name;
    }

    synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    /** The small package served for a game (or "app"): a few tens of KB, the same bytes on every run. */
    synchronized byte[] gameFile(String id) {
        return files.computeIfAbsent(id, k -> {
            byte[] b = new byte[20480 + Math.abs(k.hashCode() % 40960)];
            new Random(k.hashCode()).nextBytes(b);
            return b;
        });
    }

    /** A tiny solid-colour PNG, its colour taken from the name. */
    static byte[] png(String name) {
        int rgb = name.hashCode() & 0xffffff | 0x404040, w = 48, h = 48;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int4(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int4((int) crc.getValue()));
    }

    private static byte[] int4(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    // ---- helpers

    /** The app's Md5Utils.md5: hex of MD5 over the platform-default bytes of the string. */
    static String md5(String val) {
        return md5(val.getBytes());
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String now() {
        return time(new Date());
    }

    static String time(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
    }

    /** "yyyy-MM-dd" of today plus the offset in days. */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!(o.get(k) instanceof JsonArray)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static JsonObject obj(JsonObject o, String k) {
        if (!(o.get(k) instanceof JsonObject)) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    /** The objects of an array member, as a live-element list (the list itself is a copy). */
    static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(o, k)) l.add(e.getAsJsonObject());
        return l;
    }

    static JsonObject find(List<JsonObject> l, String key, String value) {
        for (JsonObject o : l) if (s(o, key).equals(value)) return o;
        return null;
    }

    /** Replaces "{base}" and the relative times "@Nd HH:mm" / "@Nh" of the seed data. */
    private JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) x.setValue(resolve(x.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int k = 0; k < a.size(); k++) a.set(k, resolve(a.get(k)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String v = e.getAsString().replace("{base}", base);
            Matcher m = REL_TIME.matcher(v);
            if (m.matches()) {
                Calendar c = Calendar.getInstance();
                if (m.group(2).equals("h")) {
                    c.add(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(1)));
                } else {
                    c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
                    if (m.group(3) != null) {
                        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
                        c.set(Calendar.MINUTE, Integer.parseInt(m.group(4)));
                        c.set(Calendar.SECOND, 0);
                    }
                }
                v = time(c.getTime());
            }
            return new JsonPrimitive(v);
        }
        return e;
    }
}
