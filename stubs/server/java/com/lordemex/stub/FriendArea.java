/*
 * Stand-in backend, one area of StubServer: friends, user search, QR card, contacts, team pages and the find feed.
 * Registers its endpoints on the server; its state lives here or in StubServer's shared fields.
 */
package com.lordemex.stub;

import com.alibaba.mobileim.YWServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class FriendArea {

    private static final String HASH_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-=+";
    private static final long DAY = 86400L, RECENT = 30 * DAY;

    private final StubServer s;
    /** Other agents by mid. */
    private final Map<String, JsonObject> agents = new LinkedHashMap<>();
    /** Whom the signed-in agent follows, and who follows them; both ways = friends. */
    final Set<String> follows = new LinkedHashSet<>(), fans = new LinkedHashSet<>();
    private JsonObject leader;
    /** Team members {mid, time (joined, sec), child_count} and their orders {order_id, mid, ..., success_at}. */
    private final List<JsonObject> members = new ArrayList<>(), orders = new ArrayList<>();
    /** Team invitations sent (sns/req-team): the invited mids, in order. */
    private final List<String> invites = new ArrayList<>();
    /** Customers imported from the phone book (customer/import-book). */
    private final JsonArray imported = new JsonArray();

    FriendArea(StubServer s) {
        this.s = s;
        JsonObject seed = s.seed("seed-friend.json");
        for (JsonElement e : seed.getAsJsonArray("agents")) {
            agents.put(StubServer.str(e.getAsJsonObject(), "mid"), e.getAsJsonObject());
        }
        for (String mid : allMids()) { // the IM service knows its users' names and avatars
            YWServer.setProfile(mid, StubServer.str(raw(mid), "nick_name"), StubServer.str(raw(mid), "avatar"));
        }
        for (JsonElement e : seed.getAsJsonArray("follows")) follows.add(e.getAsString());
        for (JsonElement e : seed.getAsJsonArray("fans")) fans.add(e.getAsString());
        JsonObject team = seed.getAsJsonObject("team");
        leader = team.getAsJsonObject("leader");
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : team.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            m.addProperty("time", now - m.get("joined_days_ago").getAsLong() * DAY);
            members.add(m);
        }
        for (JsonElement e : team.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("success_at", now - o.get("days_ago").getAsLong() * DAY);
            orders.add(o);
        }
        routes();
    }

    private void route(String path, StubServer.Handler h) {
        s.route(path, h);
    }

    private void routes() {
        route("v3/sns/recommends", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                JsonArray out = new JsonArray();
                for (String mid : agents.keySet()) {
                    if (status(mid) < 2) out.add(person(mid));
                }
                return out;
            }
        });
        route("v3/sns/search", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                String key = c.param("keyword");
                if (key.isEmpty()) throw new StubServer.Fail(0, "请输入搜索内容");
                JsonArray out = new JsonArray();
                for (String mid : allMids()) {
                    JsonObject a = raw(mid);
                    if (StubServer.str(a, "nick_name").contains(key) || StubServer.str(a, "mobile").equals(key)
                            || mid.equals(key)) {
                        out.add(person(mid));
                    }
                }
                return out;
            }
        });
        route("v3/sns/follow", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                String uid = known(c.param("uid"));
                if (uid.equals(me())) throw new StubServer.Fail(0, "不能添加自己为好友");
                follows.add(uid);
                return person(uid);
            }
        });
        route("v3/sns/unfollow", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                String uid = known(c.param("uid"));
                if (status(uid) != 2) throw new StubServer.Fail(0, "对方不是你的好友");
                follows.remove(uid);
                fans.remove(uid);
                return person(uid);
            }
        });
        route("v3/sns/intersect", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                String mid = known(c.param("mid"));
                JsonArray out = new JsonArray();
                for (String f : friendsOf(mid)) {
                    if (status(f) == 2) out.add(person(f));
                }
                return out;
            }
        });
        route("v3/sns/friends", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                JsonArray out = new JsonArray();
                for (String mid : agents.keySet()) {
                    if (status(mid) == 2) out.add(person(mid));
                }
                return out;
            }
        });
        route("v3/sns/up-contact", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                if (c.param("mobiles").isEmpty()) throw new StubServer.Fail(0, "通讯录为空");
                JsonArray out = new JsonArray();
                for (String mobile : c.param("mobiles").split(",")) {
                    for (String mid : allMids()) {
                        if (mobile.trim().equals(StubServer.str(raw(mid), "mobile"))) out.add(person(mid));
                    }
                }
                return out;
            }
        });
        route("v3/sns/req-team", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                String to = known(c.param("to"));
                if (status(to) != 2) throw new StubServer.Fail(0, "只能邀请好友加入团队");
                invites.add(to);
                return null;
            }
        });
        route("v3/user/qrcode", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                JsonObject q = new JsonObject();
                // the image of the agent's QR link "{base}user/HASH"
                String key = "qrcode-" + userLink("", me()).substring(5) + ".png";
                q.addProperty("url", s.url() + "img/" + key);
                q.addProperty("link", userLink(s.url(), me()));
                s.mine.files.put(key, qrPng(StubServer.str(q, "link")));
                s.account.addProperty("qrcode", StubServer.str(q, "url"));
                return q;
            }
        });
        route("v3/customer/import-book", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                JsonArray list;
                try {
                    list = JsonParser.parseString(c.param("param")).getAsJsonArray();
                } catch (RuntimeException e) {
                    throw new StubServer.Fail(0, "参数错误");
                }
                if (list.size() == 0) throw new StubServer.Fail(0, "请选择联系人");
                for (JsonElement e : list) {
                    JsonObject cu = e.getAsJsonObject();
                    if (StubServer.str(cu, "name").isEmpty() || StubServer.str(cu, "mobile").isEmpty()) {
                        throw new StubServer.Fail(0, "联系人缺少姓名或手机号");
                    }
                }
                imported.addAll(list);
                s.customerArea.importBook(list);
                return null;
            }
        });
        route("v3/market/custom-find", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                return findFeed();
            }
        });
        teamRoutes();
    }

    private void teamRoutes() {
        route("v3/team/mem-sumary", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                long since = System.currentTimeMillis() / 1000 - RECENT;
                JsonObject sum = new JsonObject();
                int active = 0, fresh = 0;
                JsonArray list = new JsonArray();
                for (JsonObject m : members) {
                    String mid = StubServer.str(m, "mid");
                    if (m.get("time").getAsLong() >= since) fresh++;
                    if (!ordersOf(mid, since, null).isEmpty()) active++;
                    list.add(teamUser(mid, null));
                }
                sum.addProperty("activeCount", active);
                sum.addProperty("new_teamers_count", String.valueOf(fresh));
                sum.addProperty("total_amount", money(ordersOf(null, 0, null)));
                sum.addProperty("month_total_amount", money(ordersOf(null, since, null)));
                sum.addProperty("total_number", String.valueOf(members.size()));
                sum.add("leader", teamUser(StubServer.str(leader, "mid"), null));
                sum.add("list", list);
                return sum;
            }
        });
        route("v3/team/members", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                String key = c.param("keyWords");
                boolean isNew = "true".equals(c.param("isNew"));
                long since = System.currentTimeMillis() / 1000 - RECENT;
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject m : members) {
                    JsonObject a = raw(StubServer.str(m, "mid"));
                    if ((key.isEmpty() || StubServer.str(a, "nick_name").contains(key) || StubServer.str(a, "mobile").contains(key))
                            && (!isNew || m.get("time").getAsLong() >= since)) {
                        JsonObject u = teamUser(StubServer.str(m, "mid"), null);
                        u.addProperty("time", "");
                        list.add(u);
                    }
                }
                Collections.sort(list, new Comparator<JsonObject>() {
                    public int compare(JsonObject a, JsonObject b) {
                        return Double.compare(b.get("money").getAsDouble(), a.get("money").getAsDouble());
                    }
                });
                return page(list, c.intParam("page", 1), c.intParam("pageSize", 20));
            }
        });
        route("v3/team/gain-item", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                Map<String, List<JsonObject>> byMonth = new LinkedHashMap<>();
                for (JsonObject o : ordersOf(null, 0, null)) {
                    String month = month(o);
                    if (!byMonth.containsKey(month)) byMonth.put(month, new ArrayList<JsonObject>());
                    byMonth.get(month).add(o);
                }
                JsonObject profit = new JsonObject();
                profit.addProperty("money", money(ordersOf(null, 0, null)));
                JsonArray groups = new JsonArray();
                for (Map.Entry<String, List<JsonObject>> e : byMonth.entrySet()) {
                    JsonObject g = new JsonObject();
                    g.addProperty("title", e.getKey().replace("-", "年") + "月");
                    g.addProperty("count", money(e.getValue()));
                    Set<String> mids = new LinkedHashSet<>();
                    for (JsonObject o : e.getValue()) mids.add(StubServer.str(o, "mid"));
                    JsonArray users = new JsonArray();
                    for (String mid : mids) users.add(teamUser(mid, e.getKey()));
                    g.add("list", users);
                    groups.add(g);
                }
                profit.add("list", groups);
                return profit;
            }
        });
        route("v3/team/gain-member", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                String mid = member(c.param("current_mid"));
                JsonArray rows = new JsonArray();
                for (JsonObject o : ordersOf(mid, 0, c.param("time"))) {
                    JsonObject r = new JsonObject();
                    r.addProperty("title", StubServer.str(o, "title"));
                    r.addProperty("order_id", StubServer.str(o, "order_id"));
                    r.addProperty("success_at", StubServer.str(o, "success_at"));
                    r.addProperty("spread_money", StubServer.str(o, "spread_money"));
                    rows.add(r);
                }
                List<JsonObject> all = new ArrayList<>();
                for (JsonElement e : rows) all.add(e.getAsJsonObject());
                JsonObject ins = new JsonObject();
                ins.add("list", page(all, c.intParam("page", 1), c.intParam("page_size", 20)));
                return ins;
            }
        });
        route("v3/team/gain-detail", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                String mid = member(c.param("current_mid"));
                for (JsonObject o : ordersOf(mid, 0, null)) {
                    if (StubServer.str(o, "order_id").equals(c.param("order_id"))) {
                        JsonObject d = new JsonObject();
                        JsonArray earn = new JsonArray();
                        earn.add(info("推广费", StubServer.str(o, "spread_money")));
                        d.add("earn", earn);
                        JsonArray list = new JsonArray();
                        list.add(info("产品名称", StubServer.str(o, "title")));
                        list.add(info("订单号", StubServer.str(o, "order_id")));
                        list.add(info("投保人", StubServer.str(o, "holder")));
                        list.add(info("保费", StubServer.str(o, "premium")));
                        list.add(info("出单人", StubServer.str(raw(mid), "nick_name")));
                        d.add("list", list);
                        return d;
                    }
                }
                throw new StubServer.Fail(0, "订单不存在");
            }
        });
    }

    /** For the tests: the team invitations sent so far, and the customers imported. */
    public List<String> invites() {
        return invites;
    }

    public JsonArray imported() {
        return imported;
    }

    // ---- people ----

    private String me() {
        return StubServer.str(s.account, "mid");
    }

    private List<String> allMids() {
        List<String> mids = new ArrayList<>(agents.keySet());
        mids.add(0, me());
        return mids;
    }

    private JsonObject raw(String mid) {
        return mid.equals(me()) ? s.publicAccount() : agents.get(mid);
    }

    /** The mid if it is a known person, else the call is refused. */
    private String known(String mid) {
        if (!mid.equals(me()) && !agents.containsKey(mid)) throw new StubServer.Fail(0, "用户不存在");
        return mid;
    }

    /** Relation to the signed-in agent: 3 self, 2 friends, 1 one way (asked or asking), 0 none. */
    public int status(String mid) {
        if (mid.equals(me())) return 3;
        boolean f = follows.contains(mid), b = fans.contains(mid);
        return f && b ? 2 : f || b ? 1 : 0;
    }

    /** A person's friends: for the signed-in agent the mutual ones, for others their own list and the agent if mutual. */
    List<String> friendsOf(String mid) {
        List<String> out = new ArrayList<>();
        if (mid.equals(me())) {
            for (String a : agents.keySet()) if (status(a) == 2) out.add(a);
            return out;
        }
        for (JsonElement e : agents.get(mid).getAsJsonArray("friends")) out.add(e.getAsString());
        if (status(mid) == 2) out.add(me());
        return out;
    }

    /** The person as an Account, with the relation to the signed-in agent. */
    private JsonObject person(String mid) {
        JsonObject a = raw(mid).deepCopy();
        a.remove("friends");
        a.addProperty("uid", mid);
        a.addProperty("friend_status", status(mid));
        a.addProperty("is_friend", status(mid) == 2 ? 1 : 0);
        if (!a.has("list")) a.add("list", new JsonArray());
        return a;
    }

    /** An agent's profile for MineArea's v4/my/homepage when it is not one of its members. */
    JsonObject profile(String mid) {
        JsonObject p = person(known(mid));
        p.addProperty("img", StubServer.str(p, "avatar"));
        return p;
    }

    /** Adds the relation to the signed-in agent and the friend count to a v4/my/homepage profile. */
    void relate(JsonObject p) {
        String mid = StubServer.str(p, "mid");
        if (!mid.equals(me()) && !agents.containsKey(mid)) return;
        p.addProperty("friend_status", status(mid));
        p.addProperty("is_friend", status(mid) == 2 ? 1 : 0);
        p.addProperty("friend_count", friendsOf(mid).size());
    }

    // ---- team ----

    private String member(String mid) {
        for (JsonObject m : members) {
            if (StubServer.str(m, "mid").equals(mid)) return mid;
        }
        throw new StubServer.Fail(0, "该成员不在你的团队中");
    }

    /** Orders of a member (null: all), since a time (sec), in a month ("yyyy-MM", empty/null: all), newest first. */
    private List<JsonObject> ordersOf(String mid, long since, String month) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders) {
            if ((mid == null || mid.equals(StubServer.str(o, "mid"))) && o.get("success_at").getAsLong() >= since
                    && (month == null || month.isEmpty() || month.equals(month(o)))) {
                out.add(o);
            }
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("success_at").getAsLong(), a.get("success_at").getAsLong());
            }
        });
        return out;
    }

    private static String month(JsonObject order) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(order.get("success_at").getAsLong() * 1000));
    }

    private static String money(List<JsonObject> list) {
        double sum = 0;
        for (JsonObject o : list) sum += o.get("spread_money").getAsDouble();
        return String.format(Locale.US, "%.2f", sum);
    }

    /** TeamUser of a member: their gains in the month (or in all), order count and children. */
    private JsonObject teamUser(String mid, String month) {
        JsonObject a = raw(mid), u = new JsonObject();
        List<JsonObject> own = ordersOf(mid, 0, month);
        u.addProperty("current_mid", mid);
        u.addProperty("avatar", StubServer.str(a, "avatar"));
        u.addProperty("name", StubServer.str(a, "nick_name"));
        String children = "0";
        for (JsonObject m : members) {
            if (StubServer.str(m, "mid").equals(mid)) children = StubServer.str(m, "child_count");
        }
        u.addProperty("child_count", children);
        u.addProperty("money", money(own));
        u.addProperty("time", month == null ? "" : month);
        u.addProperty("cnt", own.size());
        return u;
    }

    private static JsonObject info(String title, String content) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("content", content);
        return o;
    }

    private static JsonArray page(List<JsonObject> list, int page, int size) {
        page = Math.max(1, page);
        size = Math.max(1, size);
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) out.add(list.get(i));
        return out;
    }

    // ---- find feed ----

    /** [AutoItem]: people to meet (not yet friends; a tap opens their page), then the latest news. */
    private JsonArray findFeed() {
        JsonArray feed = new JsonArray();
        feed.add(StubServer.heading("人脉推荐"));
        for (String mid : agents.keySet()) {
            if (status(mid) == 2) continue;
            JsonObject a = agents.get(mid);
            JsonObject row = StubServer.item("text", 0.005f);
            row.addProperty("id", "user-" + mid);
            row.addProperty("text", "<b>" + StubServer.str(a, "nick_name") + "</b> " + StubServer.str(a, "member_position")
                    + " · " + StubServer.str(a, "company"));
            row.addProperty("paddingleft", 0.04f);
            row.addProperty("paddingtop", 0.02f);
            row.addProperty("paddingbottom", 0.02f);
            row.add("action", StubServer.action("user", mid, null, StubServer.str(a, "nick_name"), null));
            feed.add(row);
        }
        feed.add(StubServer.heading("行业资讯"));
        for (JsonObject n : s.newsOf("0")) feed.add(StubServer.newsItem(n));
        return feed;
    }

    // ---- QR link ----

    /** A PNG of the QR code of text, drawn with zxing. */
    private static byte[] qrPng(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A person's QR link "{base}user/HASH", HASH as the app's CodeOpenUitls.decodeRandomHash reads it. */
    public static String userLink(String base, String mid) {
        String plain = Base64.getEncoder().withoutPadding().encodeToString(mid.getBytes(Charset.forName("UTF-8")));
        char rand = 'a';
        int randPos = HASH_CHARS.indexOf(rand), mod = randPos % 8;
        String salt = md5("YOUR_HASH_KEY" + rand).substring(mod, mod + mod + 7);
        StringBuilder hash = new StringBuilder().append(rand);
        for (int i = 0; i < plain.length(); i++) {
            int code = HASH_CHARS.indexOf(plain.charAt(i));
            hash.append(HASH_CHARS.charAt((code + randPos + salt.charAt(i % salt.length())) % 64));
        }
        return base + "user/" + hash;
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")))) {
                sb.append(String.format("%02x", b & 255));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
