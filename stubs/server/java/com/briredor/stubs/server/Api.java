/* Part of the server stand-in (stubs/server) for the app's own backend: every path the app's
 * com.briredor.api.service classes call, each computing its reply from the Store and the request,
 * in the JSON shape the app's beans read (their @SerializedName keys). */
package com.briredor.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import static com.briredor.stubs.server.Store.arr;
import static com.briredor.stubs.server.Store.d;
import static com.briredor.stubs.server.Store.i;
import static com.briredor.stubs.server.Store.list;
import static com.briredor.stubs.server.Store.money;
import static com.briredor.stubs.server.Store.now;
import static com.briredor.stubs.server.Store.obj;
import static com.briredor.stubs.server.Store.s;

final class Api {

    // Codes of api.ResultDispatcher, then the stand-in's error codes (the app shows their message).
    static final int OK = 200, NO_CARD = 401, PENDING = 402, BAD_TOKEN = 403;
    static final int E_PARAM = 1000, E_LOGIN = 1001, E_TAKEN = 1002, E_CODE = 1003, E_SIGN = 1004,
            E_NONE = 1005, E_STATE = 1006, E_MONEY = 1007, E_UNPAID = 1008;

    interface Handler {
        Object handle(Req r);
    }

    static final class Req {
        final String path;
        final Map<String, String> p;

        Req(String path, Map<String, String> p) {
            this.path = path;
            this.p = p;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final transient Object data;

        ApiError(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** A reply that is an HTML page, not the JSON envelope. */
    static final class Html {
        final String text;

        Html(String title, String body) {
            text = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
        }
    }

    private static final Set<String> INTERNAL = new HashSet<>(Arrays.asList("hot", "choice", "recommend", "released", "opentables", "subscribers", "type_id"));

    private final StubServer server;
    private final Store st;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private int keywordBatch;

    Api(StubServer server, Store st) {
        this.server = server;
        this.st = st;
        // UserApi, ImageUploadApi
        routes.put("/login/index", this::login);
        routes.put("/member/index", r -> userJson(user(r), r.s("token")));
        routes.put("/reg/sendbymess", r -> sms(r, "user_mobile", true, m -> {
            if (st.userByName(m) != null) throw err(E_TAKEN, "该手机号已注册");
        }));
        routes.put("/reg/accountbymess", this::regByMobile);
        routes.put("/reg/index", this::regByName);
        routes.put("/login/forgetbymess", r -> sms(r, "user_mobile", true, m -> registered(m)));
        routes.put("/login/modifybypwd", this::resetPassword);
        routes.put("/login/fastbymess", r -> sms(r, "user_mobile", true, m -> { }));
        routes.put("/login/fastloginbymess", this::fastLogin);
        routes.put("/reg/fast", this::rapidRegister);
        routes.put("/member/updateinfo", this::nickName);
        routes.put("/member/unbindbymess", r -> { // step 1 of changing the bound mobile: a code to the one bound now
            JsonObject u = mobileBound(user(r), true);
            st.sendSms(s(u, "user_mobile"));
            return null;
        });
        routes.put("/member/bindnewbymess", r -> {
            JsonObject u = user(r);
            return sms(r, "new_mobile", false, m -> mobileFree(m, u));
        });
        routes.put("/member/unbindbymobile", this::changeMobile);
        routes.put("/member/modifybypwd", this::changePassword);
        routes.put("/member/bindbymess", r -> {
            JsonObject u = mobileBound(user(r), false);
            return sms(r, "user_mobile", true, m -> mobileFree(m, u));
        });
        routes.put("/member/updatebymobile", this::bindMobile);
        routes.put("/member/realnameauth", this::realName);
        routes.put("/medal/index", this::medals);
        routes.put("/member/progress", this::progress);
        routes.put("/invite/index", r -> {
            JsonObject u = user(r);
            return json("invite_nums", String.valueOf(i(u, "invite_nums")), "invite_coin", String.valueOf(i(u, "invite_coin")));
        });
        routes.put("/member/updatebyheaderpic", this::upload);
        routes.put("/tradegoods/uppic", this::upload);
        // TradeApi
        routes.put("/tradegoods/list", r -> page(trades(r, "up_time", r.i("good_status", 1)), r));
        routes.put("/tradegoods/dynamics", r -> page(trades(r, "trade_time", 100), r));
        routes.put("/tradegoods/game", r -> { // the games the user has trumpets (sub-accounts) to sell in
            JsonObject u = user(r);
            return page(games(g -> !myTrumpets(u, s(g, "game_id")).isEmpty(), "hot", u), r);
        });
        routes.put("/tradegoods/trummpet", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : myTrumpets(user(r), r.s("game_id"))) out.add(json("uuid", s(t, "uuid"), "nick_name", s(t, "nick_name")));
            return out;
        });
        routes.put("/tradegoods/order", this::publish);
        routes.put("/tradegoods/detail", this::tradeDetail);
        routes.put("/tradegoods/changelist", this::changeList);
        routes.put("/tradegoods/bargain", this::bargainApplies);
        routes.put("/tradegoods/offer", this::myOffers);
        routes.put("/tradegoods/revokebyexamine", r -> revoke(r, 0, 2));
        routes.put("/tradegoods/revokebyon", r -> revoke(r, 1, 4));
        routes.put("/tradegoods/refusebargain", r -> answerBid(r, false));
        routes.put("/tradegoods/agreebargain", r -> answerBid(r, true));
        routes.put("/tradegoods/giveup", this::giveUp);
        // PayApi
        routes.put("/pay/index", r -> {
            JsonObject u = user(r);
            sign(r, "random", "1", r.s("pay_money"));
            double m = number(r.s("pay_money"));
            if (m < 1) throw err(E_PARAM, "充值金额不正确");
            return createPay(st.createOrder("recharge", u, m, r.s("good_name"), ""));
        });
        routes.put("/pay/trumpetorder", r -> tradeOrder(r, false));
        routes.put("/pay/bargainbyorder", r -> tradeOrder(r, true));
        routes.put("/pay/status", r -> payStatus(r, "recharge"));
        routes.put("/pay/trumpetstatus", r -> payStatus(r, "trumpet"));
        routes.put("/pay/bargainbystatus", r -> payStatus(r, "bargain"));
        routes.put("/pay/c", r -> payPage(r, "recharge"));
        routes.put("/pay/trumpetc", r -> payPage(r, "trumpet"));
        routes.put("/pay/bargainbyc", r -> payPage(r, "bargain"));
        routes.put("/wallets/list", r -> page(sorted(list(user(r), "bills"), "add_time", true), r));
        routes.put("/cash/status", this::cashStatus);
        routes.put("/cash/sendmess", r -> {
            user(r);
            return sms(r, "user_mobile", true, m -> { });
        });
        routes.put("/cash/bank", this::bindBank);
        routes.put("/cash/drawing", this::withdraw);
        // TaskApi
        routes.put("/member/know", r -> trigger(user(r), "know"));
        routes.put("/member/dayshare", r -> trigger(user(r), "share"));
        routes.put("/member/taskhot", r -> tasks(r, t -> "hot".equals(s(t, "kind")) && i(t, "hot") == r.i("is_status", 1)));
        routes.put("/member/tasknew", r -> tasks(r, t -> "new".equals(s(t, "kind"))));
        routes.put("/member/taskday", r -> tasks(r, t -> "day".equals(s(t, "kind"))));
        routes.put("/member/taskagree", this::acceptTask);
        routes.put("/member/tasksure", this::collectTask);
        // GameApi (game list: p_type 1 new, 2 hot, 3 downloads), GameCategoryApi, HotGameApi, NewGameApi
        routes.put("/game/list", r -> page(games(this::released, r.i("p_type", 1) == 1 ? "oritime" : r.i("p_type", 1) == 2 ? "hot" : "downcount", null), r));
        routes.put("/game/detail", r -> gameJson(game(r.s("game_id")), optUser(r)));
        routes.put("/game/halloffame", this::hallOfFame);
        routes.put("/game/worship", this::worship);
        routes.put("/game/opentable", r -> st.tables(game(r.s("game_id"))));
        routes.put("/game/gift", r -> {
            JsonObject viewer = optUser(r);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.gifts) if (s(g, "game_id").equals(r.s("game_id"))) out.add(giftJson(g, viewer, new JsonObject()));
            return out;
        });
        routes.put("/game/giftcard", this::receiveGift);
        routes.put("/game/keywords", r -> { // the next batch of 6 ("another batch") of the games' names, the categories, the tags
            List<String> all = new ArrayList<>();
            for (JsonObject g : games(this::released, "hot", null)) all.add(s(g, "game_name"));
            for (JsonObject c : st.categories) all.add(s(c, "typename"));
            for (JsonObject g : games(this::released, "hot", null)) for (JsonElement t : arr(g, "tags")) if (!all.contains(t.getAsString())) all.add(t.getAsString());
            List<String> out = new ArrayList<>();
            for (int k = 0; k < 6 && k < all.size(); k++) out.add(all.get((keywordBatch * 6 + k) % all.size()));
            keywordBatch++;
            return out;
        });
        routes.put("/game/search", r -> {
            String k = r.s("keyword").trim();
            return k.isEmpty() ? new ArrayList<>() : games(g -> s(g, "game_name").contains(k) || s(g, "typename").contains(k)
                    || s(g, "stypename").contains(k) || arr(g, "tags").contains(new JsonPrimitive(k)), "hot", null);
        });
        routes.put("/game/download", this::download);
        routes.put("/game/type", r -> st.categories);
        routes.put("/game/lobby", r -> page(games(g -> released(g) && (r.s("type_id").isEmpty() || s(g, "type_id").equals(r.s("type_id"))), "hot", null), r));
        routes.put("/game/hot", r -> page(games(this::released, "hot", null), r));
        routes.put("/game/new", r -> { // newest first, each dated (open_time, which NewGameActivity groups by) the day it came out
            List<JsonObject> out = games(this::released, "oritime", null);
            for (JsonObject g : out) g.add("open_time", g.get("oritime"));
            return page(out, r);
        });
        routes.put("/game/appointment", this::subscribe);
        // HomeApi, OpenTableApi, VersionApi, MyGiftApi, CustomerServiceApi
        routes.put("/index/index", r -> {
            JsonObject v = optUser(r);
            return json("pic_data", arr(st.root, "banners"), "horn_data", tree(broadcasts()),
                    "choice_data", tree(games(g -> released(g) && i(g, "choice") == 1, "hot", v)),
                    "day_list_data", tree(games(g -> released(g) && st.opensOn(g, 0), "hot", v)),
                    "recom_list_data", tree(page(games(g -> released(g) && i(g, "recommend") == 1, "hot", v), r))); // page 1 of /index/recommend
        });
        routes.put("/index/recommend", r -> page(games(g -> released(g) && i(g, "recommend") == 1, "hot", null), r));
        routes.put("/index/newgame", r -> games(g -> !released(g), "oritime", optUser(r)));
        routes.put("/index/horn", r -> broadcasts());
        routes.put("/opentable/time", this::openTimeTable);
        routes.put("/opentable/index", this::openIndex);
        routes.put("/version/index", r -> st.root.get("version"));
        routes.put("/member/gift", r -> {
            JsonObject u = user(r);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.gifts) if (obj(u, "gifts").has(s(g, "gift_id"))) out.add(giftJson(g, u, gameJson(st.game(s(g, "game_id")), u)));
            return page(out, r);
        });
        routes.put("/service/index", r -> st.root.get("customer_service"));
        // Pages the app opens in its WebView or shares (ApiUrls)
        routes.put("/member/rotate", this::signInPage);
        routes.put("/invite/share", r -> {
            JsonObject u = st.userById(r.s("member_id"));
            return new Html("邀请好友", u == null ? "<p>邀请人不存在</p>" : "<p>" + esc(displayName(u)) + " 邀请你一起玩游戏</p><p>已邀请 "
                    + i(u, "invite_nums") + " 位好友，获得 " + i(u, "invite_coin") + " 乐币</p><p>注册即可领取新手礼包</p>");
        });
        routes.put("/game/share/", this::gameSharePage);
    }

    Handler route(String path) {
        return routes.get(path.startsWith("/game/share/") ? "/game/share/" : path);
    }

    // ---------------------------------------------------------------- accounts

    private Object login(Req r) {
        JsonObject u = st.userByName(r.s("user_name"));
        if (u == null) throw err(E_LOGIN, "账号不存在");
        if (!s(u, "password").equals(r.s("user_password"))) throw err(E_LOGIN, "密码错误");
        return userJson(u, st.newToken(u));
    }

    /** The SMS senders: sign (if the app signs it), a valid mobile, the endpoint's rule, then a code. */
    private Object sms(Req r, String key, boolean signed, Consumer<String> rule) {
        String m = r.s(key);
        if (signed) sign(r, "random", m);
        mobileOk(m);
        rule.accept(m);
        st.sendSms(m);
        return null;
    }

    private Object regByMobile(Req r) {
        String m = r.s("user_mobile"), pw = r.s("user_password"), code = r.s("rand_code");
        sign(r, "random", m, pw, code);
        mobileOk(m);
        if (st.userByName(m) != null) throw err(E_TAKEN, "该手机号已注册");
        passwordOk(pw, r.s("re_user_password"));
        codeOk(m, code);
        st.createUser(m, pw, m);
        return null;
    }

    private Object regByName(Req r) {
        String n = r.s("user_name"), pw = r.s("user_password");
        sign(r, "random", n, pw);
        if (n.trim().length() < 4 || n.length() > 20 || !n.equals(n.trim())) throw err(E_PARAM, "用户名应为4-20个字符");
        if (st.userByName(n) != null) throw err(E_TAKEN, "用户名已存在");
        passwordOk(pw, r.s("re_user_password"));
        st.createUser(n, pw, "");
        return null;
    }

    private Object resetPassword(Req r) {
        String m = r.s("user_mobile"), pw = r.s("user_password"), code = r.s("rand_code");
        sign(r, "random", m, pw, code);
        JsonObject u = registered(m);
        passwordOk(pw, pw);
        codeOk(m, code);
        u.addProperty("password", pw);
        st.dropTokens(u);
        return null;
    }

    /** Logs in by SMS code; a mobile with no account yet gets one (user name = mobile). */
    private Object fastLogin(Req r) {
        String m = r.s("user_mobile");
        sign(r, "random", m);
        codeOk(m, r.s("rand_code"));
        JsonObject u = st.userByMobile(m);
        if (u == null) u = st.createUser(m, st.hex(4), m);
        return userJson(u, st.newToken(u));
    }

    private Object rapidRegister(Req r) {
        sign(r, "random", "1", r.s("boxchannel"));
        String name;
        do {
            name = "bx" + st.hex(3);
        } while (st.userByName(name) != null);
        JsonObject u = st.createUser(name, st.hex(4), "");
        return json("member_id", s(u, "member_id"), "user_name", name, "user_password", s(u, "password"),
                "headpic", "", "user_mobile", "", "token", st.newToken(u));
    }

    private Object nickName(Req r) {
        JsonObject u = user(r);
        String nick = r.s("nick_name");
        sign(r, "rondom", nick);
        nick = nick.trim();
        if (nick.isEmpty() || nick.length() > 16) throw err(E_PARAM, "昵称应为1-16个字符");
        u.addProperty("nick_name", nick);
        u.addProperty("isset_nick_name", 1);
        st.trigger(u, "nickname");
        return json("nick_name", nick);
    }

    private Object changeMobile(Req r) {
        JsonObject u = mobileBound(user(r), true);
        String code = r.s("rand_code"), m = r.s("new_mobile"), newCode = r.s("new_rand_code");
        sign(r, "random", code, newCode, m);
        mobileOk(m);
        mobileFree(m, u);
        codeOk(s(u, "user_mobile"), code);
        codeOk(m, newCode);
        u.addProperty("user_mobile", m);
        st.trigger(u, "mobile");
        return null;
    }

    private Object changePassword(Req r) {
        JsonObject u = user(r);
        String old = r.s("old_user_password"), pw = r.s("user_password"), re = r.s("re_user_password");
        sign(r, "random", old, pw, re);
        if (!old.equals(s(u, "password"))) throw err(E_LOGIN, "原密码错误");
        passwordOk(pw, re);
        u.addProperty("password", pw);
        st.dropTokens(u);
        return null;
    }

    private Object bindMobile(Req r) {
        JsonObject u = mobileBound(user(r), false);
        String m = r.s("user_mobile"), code = r.s("rand_code");
        sign(r, "random", m, code);
        mobileOk(m);
        mobileFree(m, u);
        codeOk(m, code);
        u.addProperty("user_mobile", m);
        st.trigger(u, "mobile");
        return null;
    }

    private Object realName(Req r) {
        JsonObject u = user(r);
        String name = r.s("realname").trim(), id = r.s("identitycard");
        sign(r, "random", r.s("realname"), id);
        if (!s(u, "real_name").isEmpty()) throw err(E_STATE, "已完成实名认证");
        if (name.length() < 2) throw err(E_PARAM, "请输入真实姓名");
        if (!id.matches("\\d{17}[\\dXx]")) throw err(E_PARAM, "身份证号码格式不正确");
        u.addProperty("real_name", name);
        u.addProperty("identitycard", id);
        st.trigger(u, "realname");
        return json("real_name", name, "identitycard", id);
    }

    /** The medal levels of a type, the user's level (its "nums" = the user's count) and what is left to the next. */
    private Object medals(Req r) {
        JsonObject u = user(r);
        int type = r.i("type", 1), count = st.medalCount(u, type), next = 0;
        JsonArray levels = new JsonArray();
        for (JsonObject m : sorted(st.medals, "nums", false)) {
            if (i(m, "type") != type) continue;
            levels.add(m);
            if (next == 0 && i(m, "nums") > count) next = i(m, "nums") - count;
        }
        JsonObject now = st.medal(u, type);
        now = now == null ? json("title", "暂无勋章") : now.deepCopy();
        now.addProperty("nums", count);
        return json("now_level_data", now, "list", levels, "up_nums", next);
    }

    private Object progress(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : sorted(list(user(r), "progress"), "add_time", true)) {
            if (i(p, "p_type") != r.i("p_type", 1)) continue;
            JsonObject e = p.deepCopy(), g = st.game(s(p, "game_id"));
            e.addProperty("game_name", s(g, "game_name"));
            e.addProperty("image", s(g, "iconurl"));
            out.add(e);
        }
        return page(out, r);
    }

    /** Both image uploads: the member's avatar ("member") and trade pictures (any other type). */
    private Object upload(Req r) {
        JsonObject u = user(r);
        String type = r.s("image_type"), data = r.s("imgBase64");
        sign(r, "rondom", type);
        boolean avatar = r.path.equals("/member/updatebyheaderpic");
        if (avatar != "member".equals(type)) throw err(E_PARAM, "图片类型不正确");
        int comma = data.indexOf(',');
        byte[] bytes;
        try {
            bytes = data.startsWith("data:image/") && comma > 0 ? Base64.getMimeDecoder().decode(data.substring(comma + 1)) : new byte[0];
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) throw err(E_PARAM, "图片格式不正确");
        String url = st.saveUpload(bytes, data.startsWith("data:image/png") ? "png" : "jpg");
        if (avatar) {
            u.addProperty("headpic", url);
            st.trigger(u, "avatar");
        }
        return json("headpic", url);
    }

    // ---------------------------------------------------------------- trade

    /** Listings in the status (100 = deals done), of game_id if sent, sorted by is_price (0 up, 1 down) or newest first. */
    private List<JsonObject> trades(Req r, String timeKey, int status) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : sorted(st.listings, timeKey, true)) {
            if (i(l, "good_status") == status && (r.s("game_id").isEmpty() || s(l, "game_id").equals(r.s("game_id")))) out.add(tradeJson(l, timeKey));
        }
        Comparator<JsonObject> c = Comparator.comparingDouble(x -> d(x, "one_price"));
        if (r.s("is_price").equals("0") || r.s("is_price").equals("1")) out.sort(r.s("is_price").equals("1") ? c.reversed() : c);
        return out;
    }

    private List<JsonObject> myTrumpets(JsonObject u, String gameId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : st.trumpets) {
            if (s(t, "member_id").equals(s(u, "member_id")) && s(t, "game_id").equals(gameId) && activeListing(s(t, "uuid")) == null) out.add(t);
        }
        return out;
    }

    private JsonObject activeListing(String uuid) {
        for (JsonObject l : st.listings) if (s(l, "uuid").equals(uuid) && i(l, "good_status") <= 1) return l;
        return null;
    }

    /** Publishes a listing; it awaits the platform's audit (status 0). */
    private Object publish(Req r) {
        JsonObject u = user(r), t = st.trumpet(r.s("uuid")), g = game(r.s("game_id"));
        if (t == null || !s(t, "member_id").equals(s(u, "member_id")) || !s(t, "game_id").equals(s(g, "game_id"))) throw err(E_NONE, "请选择您在该游戏中的小号");
        if (activeListing(s(t, "uuid")) != null) throw err(E_STATE, "该小号已在出售中");
        double price = number(r.s("one_price"));
        if (price < 6) throw err(E_PARAM, "售价不能低于6元");
        if (r.s("title").trim().isEmpty() || r.s("service_name").trim().isEmpty()) throw err(E_PARAM, "请填写标题和区服信息");
        JsonArray pics = new JsonArray();
        for (String p : r.s("game_pics").split(",")) if (!p.trim().isEmpty()) pics.add(p.trim());
        JsonObject l = json("trade_id", st.newId(), "member_id", s(u, "member_id"), "one_price", money(price), "is_bargain", r.i("is_bargain", 0) == 1 ? 1 : 0,
                "game_pics", pics, "good_status", 0, "up_time", now(), "bids", new JsonArray());
        for (String k : new String[]{"game_id", "uuid", "service_name", "title", "describes", "two_level_cipher"}) l.addProperty(k, r.s(k));
        st.listings.add(l);
        return json("trade_id", s(l, "trade_id"), "url", pics.size() > 0 ? pics.get(0) : new JsonPrimitive(""));
    }

    /** The listing for the viewer: the owner sees all offers, another user only his own. */
    private Object tradeDetail(Req r) {
        JsonObject viewer = optUser(r), l = listing(r.s("trade_id")), t = st.trumpet(s(l, "uuid"));
        st.expire(l);
        boolean self = viewer != null && s(l, "member_id").equals(s(viewer, "member_id"));
        JsonObject o = json("good_status", i(l, "good_status"), "is_bargain", i(l, "is_bargain"), "is_self", self ? 1 : viewer != null ? 0 : 2,
                "game_pics", arr(l, "game_pics"), "game_info", gameJson(st.game(s(l, "game_id")), viewer),
                "uuid_nick_name", s(t, "nick_name"), "days", s(t, "add_time"), "uuid_total_pay", s(t, "total_pay"));
        copy(l, o, "up_time", "service_name", "one_price", "title", "describes", "examine_explain");
        JsonArray bids = new JsonArray();
        for (JsonObject b : sorted(list(l, "bids"), "add_time", true)) {
            if (!self && (viewer == null || !s(b, "member_id").equals(s(viewer, "member_id")))) continue;
            JsonObject bidder = st.userById(s(b, "member_id"));
            bids.add(copy(b, json("is_success", i(b, "is_success"), "bargain_member_id", s(b, "member_id"), "nick_name", displayName(bidder),
                    "headpic", s(bidder, "headpic")), "bargain_order_id", "bargain_money", "end_time", "update_time"));
        }
        o.add("bargain_list", bids);
        return o;
    }

    /** The user's listings as seller (their status) and the ones bought (99). */
    private Object changeList(Req r) {
        String me = s(user(r), "member_id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : sorted(st.listings, "up_time", true)) {
            int status = me.equals(s(l, "member_id")) ? i(l, "good_status") : me.equals(s(l, "buyer_id")) ? 99 : -1;
            if (status < 0 || (!r.s("good_status").isEmpty() && status != r.i("good_status", -2))) continue;
            JsonObject o = tradeJson(l, "up_time");
            o.addProperty("good_status", status);
            out.add(o);
        }
        return page(out, r);
    }

    /** The user's listings that have offers, with the number of bidders. */
    private Object bargainApplies(Req r) {
        JsonObject u = user(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : sorted(st.listings, "up_time", true)) {
            if (!s(l, "member_id").equals(s(u, "member_id")) || arr(l, "bids").size() == 0) continue;
            Set<String> bidders = new HashSet<>();
            for (JsonObject b : list(l, "bids")) bidders.add(s(b, "member_id"));
            JsonObject o = tradeJson(l, "up_time");
            o.addProperty("wish_number", bidders.size());
            out.add(o);
        }
        return page(out, r);
    }

    /** The user's offers, a row per listing with the latest one: 5 bargaining, 6 refused, 7 abandoned, 8 timed out, 100 dealt. */
    private Object myOffers(Req r) {
        JsonObject u = user(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : st.listings) {
            st.expire(l);
            for (JsonObject b : sorted(list(l, "bids"), "add_time", true)) {
                if (!s(b, "member_id").equals(s(u, "member_id"))) continue;
                int bs = i(b, "is_success");
                JsonObject o = tradeJson(l, "up_time");
                o.remove("one_price");
                out.add(copy(b, o, "up_time:add_time", "pay_money:bargain_money"));
                o.addProperty("good_status", bs == 3 ? 5 : bs == 2 ? 6 : bs == 1 ? 7 : bs == 4 ? 8 : 100);
                break;
            }
        }
        return page(sorted(out, "up_time", true), r);
    }

    private Object revoke(Req r, int from, int to) {
        JsonObject l = ownListing(r);
        if (i(l, "good_status") != from) throw err(E_STATE, from == 0 ? "该商品不在审核中" : "该商品不在出售中");
        l.addProperty("good_status", to);
        for (JsonObject b : list(l, "bids")) if (i(b, "is_success") == 3) setBid(b, 2);
        return null;
    }

    private Object answerBid(Req r, boolean deal) {
        JsonObject l = ownListing(r), bid = null;
        st.expire(l);
        if (i(l, "good_status") != 1) throw err(E_STATE, "该商品不在出售中");
        for (JsonObject b : list(l, "bids")) if (i(b, "is_success") == 3 && s(b, "member_id").equals(r.s("buy_member_id"))) bid = b;
        if (bid == null) throw err(E_NONE, "该议价已结束或不存在");
        setBid(bid, deal ? 100 : 2); // a deal first, as sell() refuses the other waiting offers
        if (deal) st.sell(l, s(bid, "member_id"), d(bid, "bargain_money"));
        return null;
    }

    private Object giveUp(Req r) {
        JsonObject u = user(r), l = listing(r.s("trade_id"));
        st.expire(l);
        int n = 0;
        for (JsonObject b : list(l, "bids")) {
            if (i(b, "is_success") == 3 && s(b, "member_id").equals(s(u, "member_id")) && ++n > 0) setBid(b, 1);
        }
        if (n == 0) throw err(E_NONE, "没有进行中的议价");
        return null;
    }

    private static void setBid(JsonObject b, int status) {
        b.addProperty("is_success", status);
        b.addProperty("update_time", now());
    }

    private JsonObject ownListing(Req r) {
        JsonObject u = user(r), l = listing(r.s("trade_id"));
        if (!s(l, "member_id").equals(s(u, "member_id"))) throw err(E_STATE, "这不是您的商品");
        return l;
    }

    private JsonObject tradeJson(JsonObject l, String timeKey) {
        return copy(l, json("game_name", s(st.game(s(l, "game_id")), "game_name"), "game_pics", arr(l, "game_pics")), "trade_id", "title", "one_price", timeKey);
    }

    // ---------------------------------------------------------------- pay and wallet

    /** A buy order at the list price, or an offer (a bid waiting 24 h) with its order. */
    private Object tradeOrder(Req r, boolean bargain) {
        JsonObject u = user(r);
        String id = r.s("trade_id");
        sign(r, "random", id);
        JsonObject l = listing(id);
        st.expire(l);
        if (i(l, "good_status") != 1) throw err(E_STATE, "该商品已下架或已售出");
        if (s(l, "member_id").equals(s(u, "member_id"))) throw err(E_STATE, "不能购买自己的商品");
        double m = number(r.s("pay_money")), price = d(l, "one_price");
        if (!bargain) {
            if (Math.abs(m - price) > 0.001) throw err(E_PARAM, "支付金额与售价不符");
            return createPay(st.createOrder("trumpet", u, m, r.s("good_name"), id));
        }
        if (i(l, "is_bargain") != 1) throw err(E_STATE, "该商品不支持议价");
        if (m < 6 || m > price) throw err(E_PARAM, "议价金额应在6元与售价之间");
        for (JsonObject b : list(l, "bids")) {
            if (i(b, "is_success") == 3 && s(b, "member_id").equals(s(u, "member_id"))) throw err(E_STATE, "您已有一个进行中的议价");
        }
        JsonObject o = st.createOrder("bargain", u, m, r.s("good_name"), id);
        arr(l, "bids").add(json("bargain_order_id", s(o, "order_no"), "member_id", s(u, "member_id"), "bargain_money", money(m), "is_success", 3,
                "add_time", now(), "end_time", Store.time(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L)), "update_time", now()));
        return createPay(o);
    }

    private static JsonObject createPay(JsonObject order) {
        return copy(order, new JsonObject(), "signature", "order_no");
    }

    /** Order checks are billing: unpaid unless the (test-installed) billing says paid. */
    private Object payStatus(Req r, String kind) {
        JsonObject o = st.orders.get(r.s("order_no"));
        if (o == null || !kind.equals(s(o, "kind"))) throw err(E_NONE, "订单不存在");
        if (!o.get("paid").getAsBoolean()) {
            if (!server.billing().isPaid(s(o, "order_no"))) throw err(E_UNPAID, "订单未支付");
            settle(o, false);
        }
        return null;
    }

    /** The pay pages: pay_type 4 (wallet) answers JSON, 1 (Alipay) / 2 (WeChat) a page linking to the payment app. Billing either way. */
    private Object payPage(Req r, String kind) {
        JsonObject o = st.orderBySignature(r.s("signature"));
        if (o != null && !kind.equals(s(o, "kind"))) o = null;
        int type = r.i("pay_type", 0);
        if (type == 4) {
            if (o == null) throw err(E_NONE, "订单不存在");
            if (!o.get("paid").getAsBoolean()) {
                if (!server.billing().isPaid(s(o, "order_no"))) throw err(E_UNPAID, "支付未完成");
                settle(o, true);
            }
            return null;
        }
        if (o == null) return new Html("订单支付", "<p>订单不存在</p>");
        return new Html("订单支付", "<p>订单号：" + esc(s(o, "order_no")) + "</p><p>商品：" + esc(s(o, "good_name"))
                + "</p><p>金额：" + money(d(o, "money")) + " 元</p><p>支付方式：" + (type == 2 ? "微信支付" : "支付宝")
                + "</p><p>状态：" + (o.get("paid").getAsBoolean() ? "已支付" : "未支付") + "</p>"
                // the hand-off to the payment app, which the app's pay screen catches
                + (o.get("paid").getAsBoolean() ? "" : "<p><a href=\"" + (type == 2 ? "weixin://wap/pay?prepayid=" : "alipays://platformapi/startapp?order_no=")
                + esc(s(o, "order_no")) + "\">去支付</a></p>"));
    }

    /** A paid order takes effect once: recharge credits the wallet, a buy order sells the listing; wallet pay debits it. */
    private void settle(JsonObject o, boolean wallet) {
        JsonObject u = st.userById(s(o, "member_id")), l = st.listing(s(o, "trade_id"));
        String kind = s(o, "kind");
        double m = d(o, "money");
        if (kind.equals("trumpet") && i(l, "good_status") != 1) throw err(E_STATE, "该商品已下架或已售出");
        if (wallet) {
            if (d(u, "wallets") < m) throw err(E_MONEY, "钱包余额不足");
            u.addProperty("wallets", d(u, "wallets") - m);
            st.addBill(u, (kind.equals("trumpet") ? "购买小号：" : "议价：") + s(l, "title"), m, 1, 2);
        }
        o.addProperty("paid", true);
        if (kind.equals("recharge")) {
            u.addProperty("wallets", d(u, "wallets") + m);
            st.addBill(u, "充值", m, 2, 1);
            st.trigger(u, "recharge");
        } else if (kind.equals("trumpet")) {
            st.sell(l, s(u, "member_id"), m);
        }
    }

    /** 401 no card bound; 402 a withdrawal pending (with the card and the record); 200 the card. */
    private Object cashStatus(Req r) {
        JsonObject u = user(r), bank = u.getAsJsonObject("bank");
        if (bank == null) throw err(NO_CARD, "请先绑定银行卡");
        JsonArray banks = arr(st.root, "banks");
        int id = i(bank, "bank_id");
        String no = s(bank, "bank_card_no");
        JsonObject o = json("bank_info", (id >= 1 && id <= banks.size() ? banks.get(id - 1).getAsString() : s(bank, "bank_id"))
                + " 尾号" + no.substring(Math.max(0, no.length() - 4)));
        if (u.has("withdraw")) {
            o.add("bank_cash_record", u.get("withdraw"));
            throw new ApiError(PENDING, "您有一笔提现正在处理中", o);
        }
        return o;
    }

    private Object bindBank(Req r) {
        JsonObject u = user(r);
        if (!r.s("bank_card_no").matches("\\d{12,19}")) throw err(E_PARAM, "银行卡号不正确");
        for (String k : new String[]{"bank_id", "bank_address", "real_name"}) if (r.s(k).trim().isEmpty()) throw err(E_PARAM, "请填写完整的银行卡信息");
        codeOk(r.s("user_mobile"), r.s("rand_code"));
        JsonObject bank = new JsonObject();
        for (String k : new String[]{"bank_id", "bank_address", "bank_card_no", "real_name"}) bank.addProperty(k, r.s(k).trim());
        u.add("bank", bank);
        return null;
    }

    private Object withdraw(Req r) {
        JsonObject u = user(r);
        int cash = r.i("cash", 0);
        if (u.get("bank") == null) throw err(E_STATE, "请先绑定银行卡");
        if (u.has("withdraw")) throw err(E_STATE, "您有一笔提现正在处理中");
        if (cash <= 0) throw err(E_PARAM, "提现金额不正确");
        if (d(u, "wallets") < cash) throw err(E_MONEY, "钱包余额不足");
        u.addProperty("wallets", d(u, "wallets") - cash);
        u.add("withdraw", json("add_time", now(), "cash", String.valueOf(cash)));
        st.addBill(u, "提现", cash, 2, 2);
        return null;
    }

    // ---------------------------------------------------------------- tasks

    private Object trigger(JsonObject u, String event) {
        st.trigger(u, event);
        return null;
    }

    private Object tasks(Req r, Predicate<JsonObject> which) {
        JsonObject u = user(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : st.tasks) {
            if (which.test(t)) out.add(copy(t, json("task_point", i(t, "task_point"), "is_status", st.taskStatus(u, t)), "task_id", "task_title", "task_subtitle", "end_time", "task_icon"));
        }
        return out;
    }

    private Object acceptTask(Req r) {
        JsonObject u = user(r), t = task(r);
        if (!"hot".equals(s(t, "kind")) || i(t, "hot") != 1) throw err(E_STATE, "该任务暂不可领取");
        if (st.taskStatus(u, t) != -1) throw err(E_STATE, "任务已领取");
        st.setTaskStatus(u, t, 0);
        return null;
    }

    private Object collectTask(Req r) {
        JsonObject u = user(r), t = task(r);
        int status = st.taskStatus(u, t);
        if (status == 100) throw err(E_STATE, "奖励已领取");
        if (status != 1) throw err(E_STATE, "任务尚未完成");
        st.setTaskStatus(u, t, 100);
        u.addProperty("coin_total", i(u, "coin_total") + i(t, "task_point"));
        return null;
    }

    private JsonObject task(Req r) {
        JsonObject t = Store.find(st.tasks, "task_id", r.s("task_id"));
        if (t == null) throw err(E_NONE, "任务不存在");
        return t;
    }

    // ---------------------------------------------------------------- games

    private Object hallOfFame(Req r) {
        JsonObject viewer = optUser(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : sorted(st.hall, "integral", true)) {
            if (!s(h, "game_id").equals(r.s("game_id")) || out.size() == 10) continue;
            JsonObject u = st.userByName(s(h, "user_name")), who = u != null ? u : h;
            out.add(json("user_name", s(h, "user_name"), "integral", i(h, "integral"), "headpic", s(who, "headpic"), "member_level", i(who, "member_level"),
                    "worship_state", viewer != null && st.worships.contains(worshipKey(viewer, s(h, "user_name"))) ? 1 : 0,
                    "worship", u != null ? worshipList(u) : new JsonArray()));
        }
        return out;
    }

    /** Worships a player of a hall of fame, once a day per player. */
    private Object worship(Req r) {
        JsonObject u = user(r);
        String name = r.s("user_name");
        if (Store.find(st.hall, "user_name", name) == null) throw err(E_NONE, "该玩家不存在");
        if (name.equals(s(u, "user_name"))) throw err(E_STATE, "不能膜拜自己");
        if (!st.worships.add(worshipKey(u, name))) throw err(E_STATE, "今天已经膜拜过了");
        u.addProperty("worship_count", i(u, "worship_count") + 1);
        JsonObject target = st.userByName(name);
        if (target != null) target.addProperty("worshipped_count", i(target, "worshipped_count") + 1);
        return null;
    }

    private static String worshipKey(JsonObject u, String name) {
        return s(u, "member_id") + "|" + name + "|" + Store.day(0);
    }

    private JsonObject giftJson(JsonObject g, JsonObject viewer, JsonObject o) {
        String card = viewer == null ? "" : s(obj(viewer, "gifts"), s(g, "gift_id"));
        return merge(copy(g, o, "gift_id", "title", "gift_content", "gift_instructions", "card_no_total"),
                json("card_no_use", i(g, "card_no_total") - st.giftsGiven(g), "card_no", card, "is_get", card.isEmpty() ? 0 : 1));
    }

    /** One card number per user and gift. */
    private Object receiveGift(Req r) {
        JsonObject u = user(r), g = Store.find(st.gifts, "gift_id", r.s("gift_id"));
        if (g == null) throw err(E_NONE, "礼包不存在");
        if (obj(u, "gifts").has(s(g, "gift_id"))) throw err(E_STATE, "您已领取过该礼包");
        int n = st.giftsGiven(g);
        if (n >= i(g, "card_no_total")) throw err(E_STATE, "礼包已被领完");
        String card = s(g, "prefix") + Store.md5(s(g, "gift_id") + "#" + n).substring(0, 10).toUpperCase(Locale.US);
        obj(u, "gifts").addProperty(s(g, "gift_id"), card);
        st.addProgress(u, 2, "领取了《" + s(st.game(s(g, "game_id")), "game_name") + "》" + s(g, "title"), s(g, "game_id"));
        return json("card_no", card);
    }

    /** Counts a download; a logged-in user has tried the game (progress, tasks, medal). */
    private Object download(Req r) {
        JsonObject u = optUser(r), g = game(r.s("game_id"));
        g.addProperty("downcount", i(g, "downcount") + 1);
        if (u != null) {
            u.addProperty("play_count", i(u, "play_count") + 1);
            st.addProgress(u, 1, "试玩了《" + s(g, "game_name") + "》", s(g, "game_id"));
            st.trigger(u, "download");
            st.trigger(u, "download:" + s(g, "game_id"));
        }
        return null;
    }

    private Object subscribe(Req r) {
        JsonObject u = user(r), g = game(r.s("game_id"));
        if (released(g)) throw err(E_STATE, "该游戏已上线，无需预约");
        if (st.subscribed(g, u)) throw err(E_STATE, "您已预约过该游戏");
        arr(g, "subscribers").add(s(u, "member_id"));
        g.addProperty("appointment_number", i(g, "appointment_number") + 1);
        st.trigger(u, "appoint:" + s(g, "game_id"));
        return json("appointment_number", i(g, "appointment_number"));
    }

    private boolean released(JsonObject g) {
        return g.get("released").getAsBoolean();
    }

    /** Games matching, best first by the key (hot, downcount, oritime), as the app's GameInfo. */
    private List<JsonObject> games(Predicate<JsonObject> which, String sortKey, JsonObject viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : sorted(st.games, sortKey, true)) if (which.test(g)) out.add(gameJson(g, viewer));
        return out;
    }

    JsonObject gameJson(JsonObject g, JsonObject viewer) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : g.entrySet()) if (!INTERNAL.contains(e.getKey())) o.add(e.getKey(), e.getValue());
        byte[] file = st.gameFile(s(g, "game_id"));
        JsonObject t = st.nextTable(g);
        o.addProperty("apksize", String.format(Locale.US, "%.2f", file.length / 1048576.0));
        o.addProperty("md5code", Store.md5(file));
        o.addProperty("open_time", t == null ? s(g, "oritime") : s(t, "open_time"));
        o.addProperty("service_name", s(t, "service_name"));
        o.addProperty("is_first", st.opensOn(g, 0) ? 1 : 0);
        o.addProperty("is_new_appointment", viewer != null && st.subscribed(g, viewer) ? 1 : 0);
        return o;
    }

    // ---------------------------------------------------------------- home, open tables

    /** "User X tried / got a gift of game Y": the latest progress of all users, with their medals. */
    private List<JsonObject> broadcasts() {
        List<JsonObject[]> all = new ArrayList<>();
        for (JsonObject u : st.users) for (JsonObject p : list(u, "progress")) if (st.game(s(p, "game_id")) != null) all.add(new JsonObject[]{u, p});
        all.sort((a, b) -> s(b[1], "add_time").compareTo(s(a[1], "add_time")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject[] x : all.subList(0, Math.min(10, all.size()))) {
            JsonObject u = x[0], o = gameJson(st.game(s(x[1], "game_id")), null);
            out.add(merge(o, json("id", s(x[1], "id"), "member_id", s(u, "member_id"), "user_name", displayName(u), "headpic", s(u, "headpic"),
                    "member_level", i(u, "member_level"), "sign_medal", top(u, "sign_count"), "game_medal", top(u, "play_count"),
                    "give_medal", top(u, "worship_count"), "appreciation_medal", top(u, "invite_coin"), "worship", worshipList(u))));
        }
        return out;
    }

    private int top(JsonObject u, String key) {
        for (JsonObject x : st.users) if (d(x, key) > d(u, key)) return 0;
        return d(u, key) > 0 ? 1 : 0;
    }

    /** pageNum 1 today, 2 tomorrow: the day's openings grouped by time. */
    private Object openTimeTable(Req r) {
        int page = r.i("pageNum", 1);
        TreeMap<String, JsonArray> byTime = new TreeMap<>();
        if (page == 1 || page == 2) for (JsonObject o : openings(t -> s(t, "open_time").startsWith(Store.day(page - 1)))) {
            byTime.computeIfAbsent(s(o, "open_time"), k -> new JsonArray()).add(o);
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonArray games : byTime.values()) out.add(json("list", games));
        return out;
    }

    /** type 1 today, 2 tomorrow, 3 history (latest first). */
    private Object openIndex(Req r) {
        int type = r.i("type", 1);
        String today = Store.day(0);
        List<JsonObject> out = openings(t -> type == 3 ? s(t, "open_time").compareTo(today) < 0 : s(t, "open_time").startsWith(Store.day(type - 1)));
        return page(type == 3 ? sorted(out, "open_time", true) : out, r);
    }

    /** Each opening (game and server) as a GameInfo with its open_time and service_name, in time order. */
    private List<JsonObject> openings(Predicate<JsonObject> which) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : st.games) for (JsonObject t : st.tables(g)) if (which.test(t)) out.add(copy(t, gameJson(g, null), "open_time", "service_name"));
        return sorted(out, "open_time", false);
    }

    // ---------------------------------------------------------------- pages

    /** The sign-in page; signs the user in once a day (coins +10). The token comes from the app's JS bridge. */
    private Object signInPage(Req r) {
        JsonObject u = st.userByToken(r.s("token"));
        if (u == null) {
            return new Html("每日签到", "<p>请先登录</p><script>if(!/token=/.test(location.search)&&window.userinfo&&userinfo.getToken())"
                    + "location.search='?token='+encodeURIComponent(userinfo.getToken());</script>");
        }
        String today = Store.day(0), msg = "";
        if (r.s("sign").equals("1")) {
            msg = today.equals(s(u, "last_sign")) ? "<p>今天已经签到过了</p>" : "<p>签到成功，获得10乐币</p>";
            if (!today.equals(s(u, "last_sign"))) {
                u.addProperty("last_sign", today);
                u.addProperty("sign_count", i(u, "sign_count") + 1);
                u.addProperty("coin_total", i(u, "coin_total") + 10);
            }
        }
        return new Html("每日签到", msg + "<p>" + esc(displayName(u)) + "，累计签到 " + i(u, "sign_count") + " 天</p><p>乐币：" + i(u, "coin_total") + "</p>"
                + (today.equals(s(u, "last_sign")) ? "<p>今日已签到</p>" : "<p><a href=\"?token=" + esc(r.s("token")) + "&amp;sign=1\">立即签到</a></p>"));
    }

    /** game/share/<memberId>-1: the sharer and the games to download. */
    private Object gameSharePage(Req r) {
        String id = r.path.substring("/game/share/".length());
        JsonObject u = st.userById(id.contains("-") ? id.substring(0, id.indexOf('-')) : id);
        StringBuilder b = new StringBuilder("<p>" + (u == null ? "好友" : esc(displayName(u))) + " 向你推荐以下游戏</p><ul>");
        for (JsonObject g : games(this::released, "hot", null)) {
            b.append("<li>").append(esc(s(g, "game_name"))).append("（").append(esc(s(g, "typename"))).append("） <a href=\"")
                    .append(esc(s(g, "downurl"))).append("\">下载</a></li>");
        }
        return new Html("游戏推荐", b.append("</ul>").toString());
    }

    // ---------------------------------------------------------------- helpers

    JsonObject userJson(JsonObject u, String token) {
        JsonObject o = copy(u, json("token", token, "isauth_mobile", s(u, "user_mobile").isEmpty() ? 0 : 1, "isauth_idcard", s(u, "real_name").isEmpty() ? 0 : 1,
                "wallets", money(d(u, "wallets")), "worship", worshipList(u)), "member_id", "user_name", "nick_name", "headpic", "user_mobile", "real_name", "identitycard");
        for (String k : new String[]{"gender", "coin_total", "isset_nick_name", "m_type", "member_level"}) o.addProperty(k, i(u, k));
        return o;
    }

    /** The user's medals (bean.Worship): the reached level of each type. */
    private JsonArray worshipList(JsonObject u) {
        JsonArray a = new JsonArray();
        for (int type = 1; type <= 4; type++) {
            JsonObject m = st.medal(u, type);
            if (m != null) a.add(json("leval_icon", s(m, "leval_icon"), "title", s(m, "title"), "type", type));
        }
        return a;
    }

    private static String displayName(JsonObject u) {
        return u == null ? "" : s(u, "nick_name").isEmpty() ? s(u, "user_name") : s(u, "nick_name");
    }

    private JsonObject user(Req r) {
        JsonObject u = st.userByToken(r.s("token"));
        if (u == null) throw err(BAD_TOKEN, "登录已失效，请重新登录");
        return u;
    }

    /** No token: logged out; a token that is no longer valid: 403 as for the others. */
    private JsonObject optUser(Req r) {
        return r.s("token").isEmpty() ? null : user(r);
    }

    private JsonObject registered(String mobile) {
        JsonObject u = st.userByMobile(mobile);
        if (u == null) throw err(E_NONE, "该手机号未绑定任何账号");
        return u;
    }

    private static JsonObject mobileBound(JsonObject u, boolean bound) {
        if (s(u, "user_mobile").isEmpty() == bound) throw err(E_STATE, bound ? "尚未绑定手机" : "已绑定手机，请使用更换手机");
        return u;
    }

    private JsonObject game(String id) {
        JsonObject g = st.game(id);
        if (g == null) throw err(E_NONE, "游戏不存在");
        return g;
    }

    private JsonObject listing(String id) {
        JsonObject l = Store.find(st.listings, "trade_id", id);
        if (l == null) throw err(E_NONE, "商品不存在");
        return l;
    }

    /** md5(parts + random + secret), as the service class builds it. */
    private static void sign(Req r, String randomKey, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) sb.append(p);
        String random = r.s(randomKey);
        if (random.isEmpty() || !Store.md5(sb + random + Store.SECRET).equals(r.s("sign"))) throw err(E_SIGN, "签名错误");
    }

    private static void mobileOk(String m) {
        if (!m.matches("1\\d{10}")) throw err(E_PARAM, "手机号格式不正确");
    }

    private void mobileFree(String m, JsonObject u) {
        JsonObject other = st.userByName(m);
        if (other != null && other != u) throw err(E_TAKEN, "该手机号已被其他账号使用");
    }

    private static void passwordOk(String pw, String re) {
        if (pw.length() < 6 || pw.length() > 20) throw err(E_PARAM, "密码应为6-20位");
        if (!pw.equals(re)) throw err(E_PARAM, "两次输入的密码不一致");
    }

    /** A code stays valid until the next one is sent to the same mobile. */
    private void codeOk(String mobile, String code) {
        if (code.isEmpty() || !code.equals(st.sms.get(mobile))) throw err(E_CODE, "验证码错误");
    }

    private static double number(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw err(E_PARAM, "金额格式不正确");
        }
    }

    /** A JSON object from key/value pairs (JsonElement, Number or text). */
    static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof JsonElement) o.add((String) kv[k], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[k], (Number) v);
            else o.addProperty((String) kv[k], String.valueOf(v));
        }
        return o;
    }

    /** Copies members from one object to another ("to:from" renames; a number stays a number); returns the target. */
    private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            String[] tf = k.split(":");
            JsonElement v = from.get(tf[tf.length - 1]);
            to.add(tf[0], v == null || v.isJsonNull() ? new JsonPrimitive("") : v);
        }
        return to;
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
        return into;
    }

    /** A copy sorted by the key (numbers numerically, else as text), descending if asked. */
    static List<JsonObject> sorted(List<JsonObject> l, String key, boolean desc) {
        List<JsonObject> out = new ArrayList<>(l);
        Comparator<JsonObject> c = (a, b) -> {
            JsonElement x = a.get(key), y = b.get(key);
            boolean num = x instanceof JsonPrimitive && ((JsonPrimitive) x).isNumber() && y instanceof JsonPrimitive && ((JsonPrimitive) y).isNumber();
            return num ? Double.compare(x.getAsDouble(), y.getAsDouble()) : s(a, key).compareTo(s(b, key));
        };
        out.sort(desc ? c.reversed() : c);
        return out;
    }

    private static <T> List<T> page(List<T> all, Req r) {
        int n = Math.max(1, r.i("pageNum", 1)), size = r.i("pageSize", 20) > 0 ? r.i("pageSize", 20) : 20, from = (n - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static JsonArray tree(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    static ApiError err(int code, String message) {
        return new ApiError(code, message, null);
    }

    static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
