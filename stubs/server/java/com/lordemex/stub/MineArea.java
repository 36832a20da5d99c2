/*
 * Stand-in backend, one area of StubServer: my page, profile, uploads, auth, statistics, ranking, likes, insurance orders and collections.
 * Registers its endpoints on the server; its state lives here or in StubServer's shared fields.
 * Also stands in for Qiniu's form upload (POST / with token, file and an optional key) on the same port.
 */
package com.lordemex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class MineArea {

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    /** The collect channel of insurance products (CollectAct's tab). */
    static final String PRODUCTS = "产品";
    private final StubServer s;
    private final JsonArray orgs, members, sales, likes, insOrders, collects, companies, positions;
    private final JsonObject auth;
    /** Upload tokens handed out: token -> file type (image, idcard...). */
    private final Map<String, String> tokens = new HashMap<>();
    /** Files stored by the Qiniu stand-in: key -> type of the token it came with. */
    final Map<String, String> uploads = new HashMap<>();
    /** The bytes of each stored file and drawn QR card, served at img/<key>. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();

    MineArea(final StubServer s) {
        this.s = s;
        JsonObject seed = s.seed("seed-mine.json");
        orgs = seed.getAsJsonArray("orgs");
        members = seed.getAsJsonArray("members");
        sales = seed.getAsJsonArray("sales");
        likes = seed.getAsJsonArray("likes");
        insOrders = seed.getAsJsonArray("ins_orders");
        // collected products join the records of v3/collect/collection (GoodsArea) under channel PRODUCTS
        collects = s.areaState.containsKey("collects") ? s.areaState.get("collects").getAsJsonArray() : new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("collects")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("id", "p" + StubServer.str(o, "aid"));
            o.addProperty("channel", PRODUCTS);
            collects.add(o);
        }
        companies = seed.getAsJsonArray("companies");
        positions = seed.getAsJsonArray("positions");
        auth = seed.getAsJsonObject("auth");
        datesFromToday();
        s.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                qiniuUpload(ex);
            }
        });
        s.route("v3/user/get-upload-token", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return uploadToken(c); }
        });
        s.route("v4/my/homepage", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return homepage(c); }
        });
        s.route("v4/my/personal-msg", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return personal(c); }
        });
        s.route("v3/user/modify", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return modify(c); }
        });
        s.route("v3/user/auth-status", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return authStatus(); }
        });
        s.route("v3/user/auth", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return submitAuth(c); }
        });
        s.route("v3/user/upload-auth", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return uploadAuth(c); }
        });
        s.route("v4/my/sort-msg", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return sortMsg(); }
        });
        s.route("v4/my/statistics", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return memberStatistics(c); }
        });
        s.route("v4/my/statistics-card", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return statisticsCards(c); }
        });
        s.route("v4/my/sale-statistics", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return saleStatistics(c); }
        });
        s.route("v4/my/rank-list", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return rankList(c); }
        });
        s.route("v4/msg/zan-list", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return zanList(c); }
        });
        s.route("v4/order/ins-list", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return insList(c); }
        });
        s.route("v3/collect/products", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return collectedProducts(c); }
        });
        s.route("v3/user/companies", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return companies; }
        });
        s.route("v3/user/positions", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return positions; }
        });
    }

    // ---- uploads ----

    /** {token}: ak:sign:urlsafe-base64({scope, deadline}), as Qiniu's SDK parses it. */
    private JsonElement uploadToken(StubServer.Call c) {
        String type = c.param("type");
        if (!type.matches("image|idcard|audio|video")) {
            throw new StubServer.Fail(0, "文件类型错误");
        }
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "jbt-" + type);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        // The middle part of the token is a random UUID in hex, not the HMAC-SHA1 signature of the
        // encoded policy that Qiniu puts there, so nothing in the token can be verified; the
        // upload handler only looks the whole string up in tokens.
        String token = "stub:" + UUID.randomUUID().toString().replace("-", "") + ":"
                + Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StubServer.UTF8));
        tokens.put(token, type);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return o;
    }

    /** Qiniu form upload: multipart token, file (and key); answers {key, hash} or 401 for a bad token. */
    private void qiniuUpload(HttpExchange ex) throws IOException {
        try {
            Map<String, String> form = new HashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equals(ex.getRequestMethod()) && type != null && type.contains("boundary=")) {
                form = multipart(new String(StubServer.readAll(ex.getRequestBody()), LATIN1),
                        type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
            String key;
            synchronized (s) {
                // Only whether this token was handed out counts. Its deadline is never compared
                // with the time, and the token is never removed, so it can be reused. Qiniu
                // refuses an expired token.
                String kind = tokens.get(form.get("token"));
                String file = form.get("file");
                if (kind == null || file == null || file.isEmpty()) {
                    JsonObject err = new JsonObject();
                    err.addProperty("error", kind == null ? "bad token" : "file is empty");
                    StubServer.send(ex, 401, "application/json", err.toString().getBytes(StubServer.UTF8));
                    return;
                }
                // Without a key, this stub names the file by its token's type and a random UUID
                // with a .png ending. Qiniu, when neither the form nor the policy gives a key,
                // uses the file's hash as the key.
                key = form.get("key") != null && !form.get("key").isEmpty() ? form.get("key")
                        : kind + "/" + UUID.randomUUID().toString().replace("-", "") + ".png";
                uploads.put(key, kind);
                files.put(key, file.getBytes(LATIN1));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("key", key);
            // The hash is the hex of Java's String.hashCode over the file read as Latin-1 text,
            // not the content etag that Qiniu returns. Equal files get equal values, but different
            // files can collide.
            reply.addProperty("hash", Integer.toHexString(form.get("file").hashCode()));
            ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
            StubServer.send(ex, 200, "application/json", reply.toString().getBytes(StubServer.UTF8));
        } finally {
            ex.close();
        }
    }

    /** The parts of a multipart body (read as Latin-1, so file bytes stay one char each). */
    private static Map<String, String> multipart(String body, String boundary) {
        Map<String, String> parts = new HashMap<>();
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), value);
        }
        return parts;
    }

    /** The address of an uploaded key, or a Fail when nothing was uploaded under it for that use. */
    String uploaded(String key, String kind) {
        if (!kind.equals(uploads.get(key))) {
            throw new StubServer.Fail(0, "文件未上传");
        }
        return s.url() + "img/" + key;
    }

    // ---- members and their sales ----

    /** Gives each seeded sale a date from its months back (m) and day (d), so this month always has sales. */
    private void datesFromToday() {
        LocalDate today = LocalDate.now();
        for (JsonElement e : sales) {
            JsonObject sale = e.getAsJsonObject();
            LocalDate month = today.withDayOfMonth(1).minusMonths(sale.get("m").getAsInt());
            int day = Math.min(sale.get("d").getAsInt(), month.lengthOfMonth());
            if (sale.get("m").getAsInt() == 0) {
                day = Math.min(day, today.getDayOfMonth());
            }
            sale.addProperty("date", month.withDayOfMonth(day).toString());
        }
    }

    static String thisMonth() {
        return LocalDate.now().toString().substring(0, 7);
    }

    String selfId() {
        return StubServer.str(s.account, "mid");
    }

    /** A member's profile ("" = the signed-in agent): the account, or the agent's one record (FriendArea); else a Fail. */
    JsonObject member(String mid) {
        if (mid.isEmpty()) {
            mid = selfId();
        }
        for (JsonElement e : members) {
            JsonObject m = e.getAsJsonObject();
            if (mid.equals(StubServer.str(m, "mid"))) {
                JsonObject copy = m.deepCopy();
                JsonObject profile = mid.equals(selfId()) ? s.publicAccount() : s.friends.profile(mid);
                for (Map.Entry<String, JsonElement> f : profile.entrySet()) {
                    copy.add(f.getKey(), f.getValue());
                }
                copy.addProperty("uid", mid);
                copy.addProperty("img", StubServer.str(copy, "avatar"));
                return copy;
            }
        }
        return s.friends.profile(mid); // another agent, or a Fail
    }

    /** Sales of a member (null = all) whose date starts with period ("" = all time). */
    List<JsonObject> salesOf(String mid, String period) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : sales) {
            JsonObject sale = e.getAsJsonObject();
            if ((mid == null || mid.equals(StubServer.str(sale, "mid"))) && StubServer.str(sale, "date").startsWith(period)) {
                list.add(sale);
            }
        }
        return list;
    }

    static double sum(List<JsonObject> list, String field) {
        double total = 0;
        for (JsonObject o : list) {
            total += o.get(field).getAsDouble();
        }
        return total;
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    JsonObject product(String id) {
        for (JsonElement e : s.products) {
            if (id.equals(StubServer.str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /** Per product of these sales, in first-sold order: goods_name, nums, premium and percent of the total. */
    JsonArray byProduct(List<JsonObject> list) {
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject sale : list) {
            String id = StubServer.str(sale, "product_id");
            if (!groups.containsKey(id)) {
                groups.put(id, new ArrayList<JsonObject>());
            }
            groups.get(id).add(sale);
        }
        double total = sum(list, "premium");
        JsonArray out = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("goods_name", StubServer.str(product(g.getKey()), "title"));
            row.addProperty("img", StubServer.str(product(g.getKey()), "cover_img"));
            row.addProperty("nums", g.getValue().size());
            row.addProperty("premium", money(sum(g.getValue(), "premium")));
            row.addProperty("premiums", money(sum(g.getValue(), "premium")));
            row.addProperty("percent", total == 0 ? 0 : (int) Math.round(sum(g.getValue(), "premium") * 100 / total));
            out.add(row);
        }
        return out;
    }

    /** v4/my/homepage {mid}: the profile with this month's policies, premiums and products. */
    private JsonElement homepage(StubServer.Call c) {
        JsonObject m = member(c.param("mid"));
        s.friends.relate(m);
        List<JsonObject> month = salesOf(StubServer.str(m, "mid"), thisMonth());
        m.addProperty("nums", month.size());
        m.addProperty("premiums", money(sum(month, "premium")));
        m.add("list", byProduct(month));
        return m;
    }

    // ---- profile ----

    /** v4/my/personal-msg {mid} ("" = self): the profile, its position as title; own also with the account's flags. */
    private JsonElement personal(StubServer.Call c) {
        JsonObject m = member(c.param("mid"));
        m.addProperty("title", StubServer.str(m, "member_position"));
        return m;
    }

    /** v3/user/modify: empty fields (and sex 0) stay as they are; the avatar is an uploaded key; company and
     *  member_position come as the ids of v3/user/companies and positions and are stored as their names. */
    private JsonElement modify(StubServer.Call c) {
        if (!c.param("mid").isEmpty() && !c.param("mid").equals(selfId())) {
            throw new StubServer.Fail(0, "只能修改自己的资料");
        }
        if (!c.param("avatar").isEmpty()) {
            s.account.addProperty("avatar", uploaded(c.param("avatar"), "image"));
        }
        for (String f : new String[]{"nick_name", "self_sign", "company", "member_position", "province", "city",
                "county", "mail"}) {
            if (!c.param(f).isEmpty()) {
                s.account.addProperty(f, nameOf(f.equals("company") ? companies
                        : f.equals("member_position") ? positions : null, c.param(f)));
            }
        }
        if (c.param("sex").matches("[12]")) {
            s.account.addProperty("sex", Integer.parseInt(c.param("sex")));
        }
        if (!c.param("mien").isEmpty()) { // uploaded image keys, comma-separated
            JsonArray mien = new JsonArray();
            for (String key : c.param("mien").split(",")) {
                mien.add(uploaded(key.trim(), "image"));
            }
            s.account.add("mien", mien);
        }
        return s.publicAccount();
    }

    /** The name of the item with this id in list, or the value itself. */
    private static String nameOf(JsonArray list, String value) {
        for (int i = 0; list != null && i < list.size(); i++) {
            if (StubServer.str(list.get(i).getAsJsonObject(), "id").equals(value)) {
                return StubServer.str(list.get(i).getAsJsonObject(), "name");
            }
        }
        return value;
    }

    // ---- real-name auth ----

    /** {status (the account's auth_status: 0 none, 1 in review, 2 passed, 3 refused), realname, idcard, pic, images}. */
    private JsonElement authStatus() {
        JsonObject o = auth.deepCopy();
        o.addProperty("status", s.account.get("auth_status").getAsInt());
        return o;
    }

    /** v3/user/auth {realname, idcard}: a new submission goes into review and needs new ID images. */
    private JsonElement submitAuth(StubServer.Call c) {
        if (c.param("realname").isEmpty()) {
            throw new StubServer.Fail(0, "请输入真实姓名");
        }
        if (!c.param("idcard").matches("\\d{17}[\\dXx]|\\d{15}")) {
            throw new StubServer.Fail(0, "身份证号码格式错误");
        }
        auth.addProperty("realname", c.param("realname"));
        auth.addProperty("idcard", c.param("idcard").toUpperCase(Locale.US));
        auth.addProperty("pic", 0);
        auth.remove("idcard_front_img");
        auth.remove("idcard_back_img");
        s.account.addProperty("auth_status", 1);
        return null;
    }

    /** v3/user/upload-auth {card_front_img, card_back_img}: keys uploaded with idcard tokens. */
    private JsonElement uploadAuth(StubServer.Call c) {
        if (s.account.get("auth_status").getAsInt() == 0) {
            throw new StubServer.Fail(0, "请先提交姓名和身份证号码");
        }
        String front = uploaded(c.param("card_front_img"), "idcard");
        String back = uploaded(c.param("card_back_img"), "idcard");
        auth.addProperty("idcard_front_img", front);
        auth.addProperty("idcard_back_img", back);
        auth.addProperty("pic", 1);
        s.account.addProperty("auth_status", 1);
        return null;
    }

    // ---- statistics and ranking ----

    /** The filters: the orgs, the last three years and the twelve months. */
    private JsonElement sortMsg() {
        JsonObject o = new JsonObject();
        o.add("org_name", orgs.deepCopy());
        JsonArray years = new JsonArray();
        int year = LocalDate.now().getYear();
        for (int y = year - 2; y <= year; y++) {
            years.add(value(String.valueOf(y)));
        }
        o.add("years", years);
        JsonArray months = new JsonArray();
        for (int m = 1; m <= 12; m++) {
            months.add(value(m + "月"));
        }
        o.add("mounths", months);
        return o;
    }

    private static JsonObject value(String v) {
        JsonObject o = new JsonObject();
        o.addProperty("id", v);
        o.addProperty("value", v);
        return o;
    }

    /** A member row with figures over these sales: self, name, org_name, img, mid, nums, premiums. */
    private JsonObject row(JsonObject member, List<JsonObject> list) {
        JsonObject r = new JsonObject();
        r.addProperty("self", StubServer.str(member, "mid").equals(selfId()));
        for (String f : new String[]{"mid", "name", "org_name", "img"}) {
            r.addProperty(f, StubServer.str(member, f));
        }
        r.addProperty("nums", list.size());
        r.addProperty("premiums", money(sum(list, "premium")));
        return r;
    }

    /** Members of these orgs (csv; empty: the agent's own org; "0": all), with the agent if withSelf. */
    private List<JsonObject> membersOf(String orgIds, boolean withSelf) {
        List<String> ids = new ArrayList<>();
        for (String id : (orgIds.isEmpty() ? StubServer.str(s.account, "org_id") : orgIds).split(",")) {
            ids.add(id.trim());
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : members) {
            JsonObject m = member(StubServer.str(e.getAsJsonObject(), "mid"));
            if (ids.contains("0") || ids.contains(StubServer.str(m, "org_id")) || (withSelf && StubServer.str(m, "mid").equals(selfId()))) {
                list.add(m);
            }
        }
        return list;
    }

    /** v4/my/statistics {org_id, sort "nums|premiums,high|low", search, entry_year, entry_mounth, page}: figures of that period, 20 a page. */
    private JsonElement memberStatistics(StubServer.Call c) {
        String period = c.param("entry_year");
        if (!period.isEmpty() && !c.param("entry_mounth").isEmpty()) {
            period += String.format(Locale.US, "-%02d", Integer.parseInt(c.param("entry_mounth")));
        }
        List<JsonObject> rows = new ArrayList<>();
        // a search with no org looks through all orgs
        String orgs = c.param("org_id").isEmpty() && !c.param("search").isEmpty() ? "0" : c.param("org_id");
        for (JsonObject m : membersOf(orgs, true)) {
            if (StubServer.str(m, "name").contains(c.param("search"))) {
                rows.add(row(m, salesOf(StubServer.str(m, "mid"), period)));
            }
        }
        String[] sort = c.param("sort").split(",");
        if (sort.length == 2) {
            sortBy(rows, sort[0], "high".equals(sort[1]));
        }
        return page(rows, c.intParam("page", 1), 20);
    }

    private static void sortBy(List<JsonObject> rows, final String field, final boolean high) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int d = Double.compare(a.get(field).getAsDouble(), b.get(field).getAsDouble());
                return high ? -d : d;
            }
        });
    }

    /** v4/my/statistics-card {type mounth|year}: the last six months or three years, oldest first. */
    private JsonElement statisticsCards(StubServer.Call c) {
        boolean year = "year".equals(c.param("type"));
        if (!year && !"mounth".equals(c.param("type"))) {
            throw new StubServer.Fail(0, "统计类型错误");
        }
        JsonArray out = new JsonArray();
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        for (int i = year ? 2 : 5; i >= 0; i--) {
            String title = year ? String.valueOf(first.getYear() - i) : first.minusMonths(i).toString().substring(0, 7);
            List<JsonObject> list = salesOf(null, title);
            JsonObject card = new JsonObject();
            card.addProperty("title", title);
            card.addProperty("nums", list.size());
            card.addProperty("premiums", money(sum(list, "premium")));
            out.add(card);
        }
        return out;
    }

    /** v4/my/sale-statistics {sta_type (a card's title), show_type member|product}: premiums per day or month, and rows. */
    private JsonElement saleStatistics(StubServer.Call c) {
        String period = c.param("sta_type");
        if (!period.matches("\\d{4}(-\\d{2})?")) {
            throw new StubServer.Fail(0, "统计时间错误");
        }
        List<JsonObject> list = salesOf(null, period);
        Map<String, Double> perTime = new java.util.TreeMap<>();
        for (JsonObject sale : list) {
            String time = StubServer.str(sale, "date").substring(0, period.length() == 4 ? 7 : 10);
            perTime.put(time, (perTime.containsKey(time) ? perTime.get(time) : 0) + sale.get("premium").getAsDouble());
        }
        JsonArray chart = new JsonArray();
        for (Map.Entry<String, Double> e : perTime.entrySet()) {
            JsonObject point = new JsonObject();
            point.addProperty("time", e.getKey());
            point.addProperty("premium", money(e.getValue()));
            chart.add(point);
        }
        JsonArray users;
        if ("product".equals(c.param("show_type"))) {
            users = byProduct(list);
        } else {
            users = new JsonArray();
            for (JsonObject m : membersOf("0", true)) {
                List<JsonObject> own = salesOf(StubServer.str(m, "mid"), period);
                if (!own.isEmpty()) {
                    users.add(row(m, own));
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("statisticsData", chart);
        o.add("userData", users);
        return o;
    }

    /** v4/my/rank-list {org_id ("0": all), sale_type 1 premiums|2 policies|3 promotion income, page, page_size}: this month. */
    private JsonElement rankList(StubServer.Call c) {
        int type = c.intParam("sale_type", 0);
        if (type < 1 || type > 3) {
            throw new StubServer.Fail(0, "排名类型错误");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : membersOf(c.param("org_id").isEmpty() ? "0" : c.param("org_id"), false)) {
            List<JsonObject> month = salesOf(StubServer.str(m, "mid"), thisMonth());
            JsonObject r = row(m, month);
            r.addProperty("sort", type == 1 ? sum(month, "premium") : type == 2 ? month.size() : sum(month, "spread"));
            r.addProperty("sort_data", type == 2 ? String.valueOf(month.size()) : money(r.get("sort").getAsDouble()));
            r.addProperty("is_likes", likeOf(selfId(), StubServer.str(m, "mid")) == null ? "no" : "yes");
            r.addProperty("likes_number", likesTo(StubServer.str(m, "mid")));
            rows.add(r);
        }
        sortBy(rows, "sort", true);
        return page(rows, c.intParam("page", 1), c.intParam("page_size", 20));
    }

    static JsonArray page(List<JsonObject> rows, int page, int size) {
        JsonArray out = new JsonArray();
        page = Math.max(1, page);
        size = Math.max(1, size);
        for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    // ---- likes, insurance orders, collections ----

    JsonObject likeOf(String from, String to) {
        for (JsonElement e : likes) {
            JsonObject like = e.getAsJsonObject();
            if (from.equals(StubServer.str(like, "from")) && to.equals(StubServer.str(like, "to"))) {
                return like;
            }
        }
        return null;
    }

    int likesTo(String mid) {
        int n = 0;
        for (JsonElement e : likes) {
            if (mid.equals(StubServer.str(e.getAsJsonObject(), "to"))) {
                n += e.getAsJsonObject().get("num").getAsInt();
            }
        }
        return n;
    }

    /** The signed-in agent likes a member (for v4/my/likes): counted in the ranking and both like lists. */
    void like(String to) {
        member(to);
        JsonObject like = likeOf(selfId(), to);
        if (like == null) {
            like = new JsonObject();
            like.addProperty("from", selfId());
            like.addProperty("to", to);
            like.addProperty("num", 0);
            likes.add(like);
        }
        like.addProperty("num", like.get("num").getAsInt() + 1);
        like.addProperty("create_at", System.currentTimeMillis() / 1000);
    }

    /** v4/msg/zan-list {type 1: who liked me, 2: whom I liked; page, page_size}: [{name, num, create_at, img}]. */
    private JsonElement zanList(StubServer.Call c) {
        String mine = c.param("type").equals("1") ? "to" : c.param("type").equals("2") ? "from" : null;
        if (mine == null) {
            throw new StubServer.Fail(0, "类型错误");
        }
        String other = mine.equals("to") ? "from" : "to";
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : likes) {
            JsonObject like = e.getAsJsonObject();
            if (selfId().equals(StubServer.str(like, mine))) {
                JsonObject who = member(StubServer.str(like, other));
                JsonObject r = new JsonObject();
                r.addProperty("id", StubServer.str(who, "mid"));
                r.addProperty("name", StubServer.str(who, "name"));
                r.addProperty("img", StubServer.str(who, "img"));
                r.addProperty("num", like.get("num").getAsInt());
                r.addProperty("create_at", like.get("create_at").getAsLong());
                rows.add(r);
            }
        }
        sortBy(rows, "create_at", true);
        return page(rows, c.intParam("page", 1), c.intParam("page_size", 20));
    }

    /** v4/order/ins-list {status 1: all, 2: awaiting payment, 3: policies ending within 30 days; page, pageSize}. */
    private JsonElement insList(StubServer.Call c) {
        int status = c.intParam("status", 0);
        if (status < 1 || status > 3) {
            throw new StubServer.Fail(0, "订单状态错误");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : insOrders) {
            JsonObject o = e.getAsJsonObject();
            boolean unpaid = "待支付".equals(StubServer.str(o, "status"));
            boolean ending = "已出单".equals(StubServer.str(o, "status")) && o.get("ends_in_days").getAsInt() <= 30;
            if (status == 1 || (status == 2 && unpaid) || (status == 3 && ending)) {
                rows.add(insOrder(o));
            }
        }
        return page(rows, c.intParam("page", 1), c.intParam("pageSize", 20));
    }

    /** An InsOrder row: the product's title, logo and page, the dates and the agent as inviter. */
    private JsonObject insOrder(JsonObject o) {
        JsonObject r = o.deepCopy();
        JsonObject p = product(StubServer.str(o, "product_id"));
        LocalDate end = LocalDate.now().plusDays(o.get("ends_in_days").getAsInt());
        r.addProperty("title", StubServer.str(p, "title"));
        r.addProperty("logo", StubServer.str(p, "cover_img"));
        r.addProperty("url", s.url() + "h5/order/" + StubServer.str(o, "order_id"));
        r.addProperty("act_url", StubServer.str(p, "goods_url"));
        r.addProperty("pay_amount", StubServer.str(o, "amount"));
        r.addProperty("validity", end.minusYears(1).plusDays(1) + "至" + end);
        r.addProperty("info", "保障期限：" + r.get("validity").getAsString());
        r.addProperty("create_at", end.minusYears(1).toString());
        r.addProperty("iself", 1);
        r.addProperty("invite_name", StubServer.str(s.account, "name"));
        r.addProperty("invite_img", StubServer.str(s.account, "avatar"));
        r.addProperty("avatar", StubServer.str(s.account, "avatar"));
        return r;
    }

    /** v3/collect/products {page}: the products collected (channel 产品), latest first, 20 a page. */
    private JsonElement collectedProducts(StubServer.Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : collects) {
            if (!PRODUCTS.equals(StubServer.str(e.getAsJsonObject(), "channel"))) {
                continue;
            }
            JsonObject p = product(StubServer.str(e.getAsJsonObject(), "aid")).deepCopy();
            if (p.size() == 0) {
                continue;
            }
            p.addProperty("collect_time", e.getAsJsonObject().get("collect_time").getAsLong());
            p.addProperty("url", StubServer.str(p, "goods_url"));
            p.addProperty("is_collect", 1);
            rows.add(p);
        }
        sortBy(rows, "collect_time", true);
        return page(rows, c.intParam("page", 1), 20);
    }
}
