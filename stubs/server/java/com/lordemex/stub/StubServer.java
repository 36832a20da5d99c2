/*
 * Stand-in for the app's backend (the "jbt" API behind BaseApi.HOME_PATH / BASE_PATH).
 * Serves on a free loopback port the endpoints the app calls, as form POSTs answered with
 * {code,msg,data}; every answer is computed from in-memory state seeded from seed.json.
 */
package com.lordemex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class StubServer {

    static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String COOKIE = "JBTSID";
    /** Paths answered without a session. */
    final Set<String> open = new HashSet<>(Arrays.asList(
            "v3/user/send-code", "v3/user/login", "v3/user/reset-password", "app-version/check"));
    /** Placeholder for the seeded image URLs (1x1 PNG); uploads and QR cards are served as stored. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    /** Message types of SystemMessageFragment's header rows. */
    private static final int MSG_SYS = 1, MSG_POLICY = 4, MSG_TEAM = 5, MSG_ZAN = 6;

    /** One endpoint: returns the reply's data, or throws Fail. */
    interface Handler {
        JsonElement handle(Call c);
    }

    /** A refused call: its code (0 or negative) and msg go into the envelope. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its form and query params, and the exchange for headers. */
    static class Call {
        final HttpExchange ex;
        final Map<String, String> params;

        Call(HttpExchange ex, Map<String, String> params) {
            this.ex = ex;
            this.params = params;
        }

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    final Random random = new Random();
    final Map<String, String> codes = new HashMap<>(); // mobile -> last SMS code
    final Set<String> sessions = new HashSet<>();

    JsonObject account;
    /** My page, statistics and likes (like(mid) records a like for v4/my/likes). */
    MineArea mine;
    JsonObject wallet;
    JsonObject version;
    JsonArray cates, products, goods, channels, news, messages;
    public FriendArea friends;
    /** The mall area: the feed's own rows (sections, gallery, rush) and the ranking's likes. */
    MallArea mall;
    CustomerArea customerArea;
    /** State that areas show to the tests by name (see state). */
    final Map<String, JsonElement> areaState = new HashMap<>();

    public StubServer() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/jbt/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        loadSeed();
        initRoutes();
        // each area of the app registers its endpoints and loads its own seed-<area>.json
        new CoreArea(this);
        mall = new MallArea(this);
        new GoodsArea(this);
        new MsgArea(this);
        friends = new FriendArea(this);
        customerArea = new CustomerArea(this);
        new WalletArea(this);
        mine = new MineArea(this);
    }

    /** Registers an endpoint; a path may be served by one area only. */
    void route(String path, Handler h) {
        if (routes.put(path, h) != null) {
            throw new IllegalStateException("endpoint served twice: " + path);
        }
    }

    /** An area's seed file from the class path, with {base} made this server's address. */
    JsonObject seed(String name) {
        InputStream in = StubServer.class.getResourceAsStream("/" + name);
        if (in == null) {
            throw new IllegalStateException(name + " not on the class path");
        }
        return JsonParser.parseString(new String(readAll(in), UTF8).replace("{base}", url())).getAsJsonObject();
    }

    /** Starts serving; returns the port. */
    public int start() {
        server.start();
        return port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address to give BaseApi.HOME_PATH ("http://127.0.0.1:port/jbt/"). */
    public String url() {
        return "http://127.0.0.1:" + port() + "/jbt/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of the state an area showed under this name ("orders", "wallet"…), or null. */
    public synchronized JsonElement state(String name) {
        JsonElement e = areaState.get(name);
        return e == null ? null : e.deepCopy();
    }

    /** The last SMS code sent to this mobile, or null. */
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    /** Publishes an app version for app-version/check; below mincode an app must update. */
    public synchronized void publishVersion(int versioncode, int mincode, String name, String desc) {
        version.addProperty("versioncode", versioncode);
        version.addProperty("mincode", mincode);
        version.addProperty("version", name);
        version.addProperty("title", "发现新版本 " + name);
        version.addProperty("desc", desc);
    }

    /** Ends every session, as sessions expire on a real server: the next call answers -2. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    // ---- state ----

    private void loadSeed() {
        JsonObject seed = seed("seed.json");
        account = seed.getAsJsonObject("account");
        wallet = seed.getAsJsonObject("wallet");
        version = seed.getAsJsonObject("version");
        cates = seed.getAsJsonArray("cates");
        products = seed.getAsJsonArray("products");
        goods = seed.getAsJsonArray("goods");
        channels = seed.getAsJsonArray("channels");
        news = seed.getAsJsonArray("news");
        messages = seed.getAsJsonArray("messages");
    }

    private void initRoutes() {
        route("v3/user/send-code", new Handler() {
            public JsonElement handle(Call c) { return sendCode(c); }
        });
        route("v3/user/login", new Handler() {
            public JsonElement handle(Call c) { return login(c); }
        });
        route("v3/user/reset-password", new Handler() {
            public JsonElement handle(Call c) { return resetPassword(c); }
        });
        route("app-version/check", new Handler() {
            public JsonElement handle(Call c) { return version; }
        });
        route("v4/index/index", new Handler() {
            public JsonElement handle(Call c) { return mallFeed(); }
        });
        route("v4/article/channel-list", new Handler() {
            public JsonElement handle(Call c) { return channels; }
        });
        route("v4/article/list", new Handler() {
            public JsonElement handle(Call c) { return articles(c); }
        });
        route("v4/msg/star", new Handler() {
            public JsonElement handle(Call c) { return msgStar(); }
        });
        route("v4/my/list", new Handler() {
            public JsonElement handle(Call c) { return walletFigures(); }
        });
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            // "/jbt//v4/my/list" and "/jbt/v4/my/list/" both give "v4/my/list".
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            path = path.substring("/jbt/".length());
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            if (path.startsWith("img/")) {
                byte[] img = mine.files.get(path.substring(4));
                send(ex, 200, "image/png", img != null ? img : PNG);
                return;
            }
            if (path.startsWith("h5/")) {
                page(ex, path);
                return;
            }
            Handler h = routes.get(path);
            if (h == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no endpoint " + path).getBytes(UTF8));
                return;
            }
            Call call = new Call(ex, params(ex));
            JsonObject reply = new JsonObject();
            synchronized (this) {
                try {
                    if (!open.contains(path) && !sessions.contains(sessionId(ex))) {
                        throw new Fail(-2, "登录已失效,请重新登录");
                    }
                    JsonElement data = h.handle(call);
                    reply.addProperty("code", 1);
                    reply.addProperty("msg", "ok");
                    reply.add("data", data == null ? new JsonPrimitive("") : data);
                } catch (Fail f) {
                    reply.addProperty("code", f.code);
                    reply.addProperty("msg", f.getMessage());
                    reply.addProperty("data", "");
                }
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Query string and url-encoded form body, body values winning. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        decodeInto(map, ex.getRequestURI().getRawQuery());
        decodeInto(map, new String(readAll(ex.getRequestBody()), UTF8));
        return map;
    }

    private static void decodeInto(Map<String, String> map, String form) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static String sessionId(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    String p = part.trim();
                    if (p.startsWith(COOKIE + "=")) {
                        return p.substring(COOKIE.length() + 1);
                    }
                }
            }
        }
        return "";
    }

    static byte[] readAll(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain page for the H5 links in the state (news and product urls), else 404. */
    private synchronized void page(HttpExchange ex, String path) throws IOException {
        String link = url() + path;
        for (JsonArray list : Arrays.asList(news, products)) {
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                if (link.equals(str(o, "url")) || link.equals(str(o, "goods_url"))) {
                    String body = str(o, "content").isEmpty() ? str(o, "sub_title") : str(o, "content");
                    String html = "<html><head><meta charset=\"utf-8\"><title>" + str(o, "title")
                            + "</title></head><body><h1>" + str(o, "title") + "</h1><p>" + body + "</p></body></html>";
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF8));
                    return;
                }
            }
        }
        send(ex, 404, "text/plain; charset=utf-8", ("no page " + path).getBytes(UTF8));
    }

    // ---- user ----

    private JsonElement sendCode(Call c) {
        String mobile = c.param("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail(0, "手机号格式错误");
        }
        if (c.param("type").isEmpty()) {
            throw new Fail(0, "验证码类型错误");
        }
        // In this stub no SMS goes out: the four-digit code is only kept in codes and printed to
        // standard output, and tests read it back through codeFor.
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(mobile, code);
        System.out.println("[stub-server] sms code for " + mobile + ": " + code);
        return null;
    }

    /** Code login when a code is sent, else password login; sets the session cookie. The answer counts the friends. */
    private JsonElement login(Call c) {
        String mobile = c.param("mobile");
        String code = c.param("code");
        if (!mobile.equals(str(account, "mobile"))) {
            throw new Fail(0, "该手机号未注册");
        }
        if (!code.isEmpty()) {
            checkCode(mobile, code);
        } else if (!c.param("pwd").equals(str(account, "pwd")) || c.param("pwd").isEmpty()) {
            throw new Fail(0, "密码错误");
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.add(sid);
        c.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
        JsonObject me = publicAccount();
        me.addProperty("friend_count", friends.friendsOf(str(account, "mid")).size());
        return me;
    }

    private JsonElement resetPassword(Call c) {
        String mobile = c.param("mobile");
        String password = c.param("password");
        if (!mobile.equals(str(account, "mobile"))) {
            throw new Fail(0, "该手机号未注册");
        }
        if (password.length() < 8 || password.length() > 20) {
            throw new Fail(0, "密码长度为8～20位");
        }
        checkCode(mobile, c.param("code"));
        account.addProperty("pwd", password);
        account.addProperty("has_password", 1);
        return null;
    }

    /** Accepts the last code sent to this mobile once. */
    void checkCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(codes.get(mobile))) {
            throw new Fail(0, "验证码错误");
        }
        codes.remove(mobile);
    }

    /** The account as the app receives it: without the passwords. */
    JsonObject publicAccount() {
        JsonObject copy = account.deepCopy();
        copy.remove("pwd");
        copy.remove("pay_pwd");
        return copy;
    }

    // ---- mall feed ----

    /**
     * [AutoItem]: banner and category list from the first products and the categories, the rush row, the
     * mall's sections, invite picture, notice and gallery, then products, goods, a news page and news.
     */
    private JsonElement mallFeed() {
        JsonArray feed = new JsonArray();
        List<JsonObject> hot = new ArrayList<>();
        for (int i = 0; i < products.size() && i < 3; i++) {
            hot.add(products.get(i).getAsJsonObject());
        }

        JsonObject banner = item("scroll", 0f);
        banner.addProperty("height", 0.4f);
        banner.addProperty("autoplay", 3);
        JsonArray slides = new JsonArray();
        for (JsonObject p : hot) {
            JsonObject slide = item("pic", 0f);
            slide.addProperty("pic", str(p, "big_cover"));
            slide.add("action", action("web", str(p, "id"), str(p, "goods_url"), str(p, "title"), null));
            slides.add(slide);
        }
        banner.add("items", slides);
        feed.add(banner);

        JsonObject list = item("list", 0.02f);
        list.addProperty("colnum", Math.max(1, Math.min(4, cates.size())));
        list.addProperty("paddingtop", 0.03f);
        list.addProperty("paddingbottom", 0.03f);
        JsonArray cells = new JsonArray();
        for (JsonElement e : cates) {
            JsonObject cate = e.getAsJsonObject();
            JsonObject cell = item("pic", 0f);
            cell.addProperty("pic", str(cate, "pic"));
            cell.addProperty("pic_height", 0.12f);
            cell.addProperty("mark", str(cate, "name"));
            cell.add("action", action("make_money", str(cate, "id"), null, str(cate, "name"),
                    "cate_id=" + str(cate, "id")));
            cells.add(cell);
        }
        list.add("items", cells);
        feed.add(list);

        feed.add(mall.rushRow());

        JsonObject sections = mall.feed.getAsJsonObject("sections");
        JsonObject section = closable("section", sections);
        section.addProperty("height", 0.12f * sections.getAsJsonArray("items").size());
        JsonArray entries = new JsonArray();
        for (JsonElement e : sections.getAsJsonArray("items")) {
            JsonObject entry = e.getAsJsonObject().deepCopy();
            entry.addProperty("type", "pic");
            entry.addProperty("pic_height", 0.08f);
            entries.add(entry);
        }
        section.add("items", entries);
        feed.add(section);

        JsonObject invite = mall.feed.getAsJsonObject("invite");
        JsonObject pic = closable("pic", invite);
        pic.addProperty("height", 0.25f);
        pic.addProperty("pic", str(invite, "pic"));
        JsonObject share = action("share", str(account, "mid"), str(account, "invite_url"), str(invite, "title"), null);
        share.addProperty("subtitle", str(invite, "subtitle"));
        share.addProperty("img", str(invite, "pic"));
        pic.add("action", share);
        feed.add(pic);

        int onShelf = 0;
        for (JsonElement e : goods) {
            onShelf += e.getAsJsonObject().get("upstatus").getAsInt() == 1 ? 1 : 0;
        }
        JsonObject notice = closable("html", mall.feed.getAsJsonObject("notice"));
        notice.addProperty("height", 0.15f);
        notice.addProperty("text", "<html><body><p>在售保险 " + products.size() + " 款，在架标的 " + onShelf
                + " 个</p></body></html>");
        feed.add(notice);

        JsonObject gallery = closable("level-scroll", mall.feed.getAsJsonObject("gallery"));
        gallery.addProperty("paddingleft", 0.02f);
        JsonArray pics = new JsonArray();
        for (JsonElement e : goods) {
            JsonObject g = e.getAsJsonObject();
            JsonObject seller = item("pic", 0f);
            seller.addProperty("pic", str(g, "avatar"));
            seller.addProperty("width", 0.3f);
            seller.add("action", action("user", str(g, "uid"), null, str(g, "nick_name"), null));
            pics.add(seller);
        }
        for (JsonElement e : mall.feed.getAsJsonObject("gallery").getAsJsonArray("items")) {
            JsonObject cell = e.getAsJsonObject().deepCopy();
            cell.addProperty("type", "pic");
            cell.addProperty("width", 0.3f);
            pics.add(cell);
        }
        gallery.add("items", pics);
        feed.add(gallery);

        feed.add(heading("热销保险"));
        for (JsonObject p : hot) {
            JsonObject row = item("insurance", 0.005f);
            row.addProperty("id", "product-" + str(p, "id"));
            row.add("data", p);
            row.add("action", action("web", str(p, "id"), str(p, "goods_url"), str(p, "title"), null));
            feed.add(row);
        }

        feed.add(heading("推荐标的"));
        for (JsonElement e : goods) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("upstatus").getAsInt() != 1) {
                continue; // taken off the shelf
            }
            JsonObject row = item("goods", 0.005f);
            row.addProperty("id", "goods-" + str(g, "id"));
            row.add("data", g);
            row.add("action", action("goods", str(g, "id"), null, str(g, "title"), null));
            feed.add(row);
        }

        feed.add(heading("最新资讯"));
        List<JsonObject> latest = newsOf("0");
        if (!latest.isEmpty()) {
            JsonObject page = item("webview", 0.005f);
            page.addProperty("height", 0.3f);
            page.addProperty("text", str(latest.get(0), "url"));
            page.add("action", action("web", str(latest.get(0), "id"), str(latest.get(0), "url"),
                    str(latest.get(0), "title"), null));
            feed.add(page);
        }
        for (int i = 0; i < latest.size() && i < 3; i++) {
            feed.add(newsItem(latest.get(i)));
        }
        return feed;
    }

    /** A row of the mall's own data: its id and close mark. */
    private static JsonObject closable(String type, JsonObject src) {
        JsonObject o = item(type, 0.02f);
        o.addProperty("id", str(src, "id"));
        if (src.has("close")) {
            o.addProperty("close", src.get("close").getAsInt());
        }
        return o;
    }

    static JsonObject item(String type, float margintop) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("margintop", margintop);
        return o;
    }

    static JsonObject heading(String title) {
        JsonObject o = item("text", 0.02f);
        o.addProperty("text", "<b>" + title + "</b>");
        o.addProperty("paddingleft", 0.04f);
        o.addProperty("paddingtop", 0.03f);
        o.addProperty("paddingbottom", 0.02f);
        return o;
    }

    static JsonObject action(String type, String id, String url, String title, String showarg) {
        JsonObject a = new JsonObject();
        a.addProperty("type", type);
        a.addProperty("id", id);
        a.addProperty("url", url);
        a.addProperty("title", title);
        a.addProperty("showarg", showarg);
        return a;
    }

    // ---- news ----

    /** v4/article/list {page (from 1), art_catId, pageSize} → one page of news AutoItems. */
    private JsonElement articles(Call c) {
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam("pageSize", 20));
        List<JsonObject> all = newsOf(c.param("art_catId"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            out.add(newsItem(all.get(i)));
        }
        return out;
    }

    /** News of a channel ("0" or empty: all), newest first. */
    List<JsonObject> newsOf(String channel) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : news) {
            JsonObject n = e.getAsJsonObject();
            if (channel.isEmpty() || "0".equals(channel) || channel.equals(str(n, "cat_id"))) {
                list.add(n);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "create_time").compareTo(str(a, "create_time"));
            }
        });
        return list;
    }

    static JsonObject newsItem(JsonObject n) {
        JsonObject row = item("news", 0.005f);
        row.addProperty("id", "news-" + str(n, "id"));
        row.add("data", n);
        row.add("action", action("web", str(n, "id"), str(n, "url"), str(n, "title"), null));
        return row;
    }

    // ---- messages ----

    /** BaseMsg: per header row the newest message's title and time, and the unread count. */
    private JsonElement msgStar() {
        JsonObject star = new JsonObject();
        star.add("sys", msgSummary(MSG_SYS));
        star.add("policy", msgSummary(MSG_POLICY));
        star.add("team", msgSummary(MSG_TEAM));
        star.add("zan", msgSummary(MSG_ZAN));
        return star;
    }

    private JsonObject msgSummary(int type) {
        JsonObject newest = null;
        int unread = 0;
        for (JsonElement e : messages) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("type").getAsInt() != type) {
                continue;
            }
            if (!m.get("read").getAsBoolean()) {
                unread++;
            }
            if (newest == null || m.get("time").getAsLong() > newest.get("time").getAsLong()) {
                newest = m;
            }
        }
        JsonObject s = new JsonObject();
        s.addProperty("title", newest == null ? "暂无消息" : str(newest, "title"));
        s.addProperty("time", newest == null ? 0 : newest.get("time").getAsLong());
        s.addProperty("count", String.valueOf(unread));
        return s;
    }

    // ---- wallet ----

    /** AccountMoney for MineFragment and PayAct; account and balance are the same figure. */
    private JsonElement walletFigures() {
        JsonObject m = new JsonObject();
        m.addProperty("uid", str(account, "mid"));
        m.addProperty("account", money(wallet, "account"));
        m.addProperty("balance", money(wallet, "account"));
        m.addProperty("total_spread", money(wallet, "total_spread"));
        m.addProperty("total_premium", money(wallet, "total_premium"));
        m.addProperty("total_number", String.valueOf(wallet.get("total_number").getAsInt()));
        return m;
    }

    static String money(JsonObject o, String key) {
        return String.format(Locale.US, "%.2f", o.get(key).getAsDouble());
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
