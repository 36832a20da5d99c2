/*
 * Stand-in backend, one area of StubServer: goods, market, orders, payment and collected goods.
 * Registers its endpoints on the server; its state lives here or in StubServer's shared fields.
 */
package com.lordemex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GoodsArea {

    private static final int MARKET_PAGE = 5, PAGE = 10;
    private static final String GOODS_CHANNEL = "标的";
    private static final List<String> COMPLAINT_TYPES = Arrays.asList("goods", "user", "comment", "other");

    private final StubServer s;
    private final JsonArray filters, comments, orders, collects = new JsonArray(), complaints = new JsonArray();
    private int nextId = 7000;

    GoodsArea(StubServer s) {
        this.s = s;
        JsonObject seed = s.seed("seed-goods.json");
        filters = seed.getAsJsonArray("filters");
        comments = seed.getAsJsonArray("comments");
        s.goods.addAll(seed.getAsJsonArray("goods"));
        orders = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject g = goods(StubServer.str(o, "goods"));
            JsonObject order = newOrder(g, StubServer.str(o, "buyer"), o.get("num").getAsInt(), now() - 86400 * 3);
            order.addProperty("order_id", StubServer.str(o, "order_id"));
            order.addProperty("order_status", o.get("order_status").getAsInt());
            order.addProperty("pay_status", o.get("pay_status").getAsInt());
            order.addProperty("can_dc", o.get("can_dc").getAsInt());
            if (o.get("pay_status").getAsInt() != 1) {
                order.addProperty("pay_at", now() - 86400 * 2);
            }
            orders.add(order);
        }
        // read by the tests through StubServer.state
        s.areaState.put("goods", s.goods);
        s.areaState.put("orders", orders);
        s.areaState.put("comments", comments);
        s.areaState.put("collects", collects);
        s.areaState.put("complaints", complaints);
        s.areaState.put("wallet", s.wallet);
        s.areaState.put("account", s.account);
        routeMarket();
        routeOrders();
    }

    private void routeMarket() {
        s.route("v3/market/filters", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return filters; }
        });
        s.route("v3/market/list", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return marketList(c); }
        });
        s.route("v3/market/detail", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return goodsOut(mustGoods(c.param("id"))); }
        });
        s.route("v3/market/comment-list", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return commentList(c); }
        });
        s.route("v3/comment/add", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return addComment(c); }
        });
        s.route("v3/collect/collection", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return collect(c, true); }
        });
        s.route("v3/collect/cancel", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return collect(c, false); }
        });
        s.route("v3/collect/markets", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return collectedGoods(c); }
        });
        s.route("v3/common/complaint", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return complaint(c); }
        });
        s.route("v3/market/add", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return publish(c); }
        });
        s.route("v3/market/my", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return myGoods(c); }
        });
        s.route("v3/market/up-down", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return upDown(c); }
        });
        s.route("v3/market/delete", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                s.goods.remove(myGoods(c.param("id")));
                return null;
            }
        });
    }

    private void routeOrders() {
        s.route("v3/order/market-order", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return marketOrder(c); }
        });
        s.route("v3/order/info", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return orderOut(order(c)); }
        });
        s.route("v3/order/list", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return orderList(c); }
        });
        s.route("v3/order/balance-pay", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return balancePay(c); }
        });
        s.route("v3/order/pay", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return thirdPay(c); }
        });
        s.route("v3/order/querypay", new StubServer.Handler() {
            // the billing stand-ins never pay, so the order (or a recharge order) is answered as it stands
            public JsonElement handle(StubServer.Call c) {
                if (s.wallet.has("charges")) {
                    for (JsonElement e : s.wallet.getAsJsonArray("charges")) {
                        if (StubServer.str(e.getAsJsonObject(), "order_id").equals(c.param("order_id"))) {
                            return e;
                        }
                    }
                }
                return orderOut(order(c));
            }
        });
        s.route("v3/order/change-price", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return changePrice(c); }
        });
        s.route("v3/order/stat", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return orderStat(); }
        });
        for (final String act : Arrays.asList("send", "confirm", "cancel", "dc", "refund-apply", "refund-cancel", "refund-audit")) {
            s.route("v3/order/" + act, new StubServer.Handler() {
                public JsonElement handle(StubServer.Call c) {
                    orderAction(act, order(c));
                    return null;
                }
            });
        }
    }

    // ---- goods ----

    private String me() {
        return StubServer.str(s.account, "uid");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static double price(JsonObject o, String key) {
        return Double.parseDouble(StubServer.str(o, key).replace(",", ""));
    }

    private JsonObject goods(String id) {
        for (JsonElement e : s.goods) {
            if (StubServer.str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject mustGoods(String id) {
        JsonObject g = goods(id);
        if (g == null) {
            throw new StubServer.Fail(0, "商品不存在");
        }
        return g;
    }

    /** Goods of the signed-in user only. */
    private JsonObject myGoods(String id) {
        JsonObject g = mustGoods(id);
        if (!me().equals(StubServer.str(g, "uid"))) {
            throw new StubServer.Fail(0, "无权操作该商品");
        }
        return g;
    }

    /** An Account for a uid: the signed-in agent or an agent that FriendArea holds. */
    private JsonObject user(String uid) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", uid);
        try { // the agent's one record: the account, or FriendArea's
            JsonObject p = uid.equals(me()) ? s.account : s.friends.profile(uid);
            for (String k : Arrays.asList("mid", "nick_name", "avatar", "org_name", "city")) {
                u.add(k, p.get(k));
            }
            u.addProperty("position_name", StubServer.str(p, "member_position"));
        } catch (StubServer.Fail unknown) {
            u.addProperty("nick_name", "用户" + uid);
        }
        return u;
    }

    private boolean collected(String channel, String aid) {
        for (JsonElement e : collects) {
            JsonObject c = e.getAsJsonObject();
            if (StubServer.str(c, "channel").equals(channel) && StubServer.str(c, "aid").equals(aid)) {
                return true;
            }
        }
        return false;
    }

    /** Goods as the app reads them: the seller, whether it is collected or the user's own, counts. */
    private JsonObject goodsOut(JsonObject g) {
        JsonObject out = g.deepCopy();
        JsonObject seller = user(StubServer.str(g, "uid"));
        for (String k : Arrays.asList("nick_name", "avatar", "org_name", "position_name")) {
            out.add(k, seller.get(k));
        }
        String id = StubServer.str(g, "id");
        out.addProperty("is_collect", collected(GOODS_CHANNEL, id) ? 1 : 0);
        out.addProperty("self", me().equals(StubServer.str(g, "uid")));
        out.addProperty("comments", commentsOf(id).size());
        out.addProperty("left_day", g.has("validity") ? g.get("validity").getAsInt() : 0);
        out.addProperty("share_url", s.url() + "h5/goods/" + id);
        return out;
    }

    private static List<JsonObject> byIdDesc(List<JsonObject> list, final String key) {
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(Long.parseLong(StubServer.str(b, key)), Long.parseLong(StubServer.str(a, key)));
            }
        });
        return list;
    }

    /** One page after last_id ("" or "0": the first) of a list sorted by id, newest first. */
    private JsonArray pageAfter(List<JsonObject> list, String lastId, int size) {
        long last = lastId.isEmpty() || "0".equals(lastId) ? Long.MAX_VALUE : Long.parseLong(lastId);
        JsonArray out = new JsonArray();
        for (JsonObject g : byIdDesc(list, "id")) {
            if (Long.parseLong(StubServer.str(g, "id")) < last && out.size() < size) {
                out.add(goodsOut(g));
            }
        }
        return out;
    }

    /** "name=v1,v2&name2=v" into name → values. */
    private static Map<String, List<String>> parseFilters(String text) {
        Map<String, List<String>> map = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && eq < pair.length() - 1) {
                map.put(pair.substring(0, eq), Arrays.asList(pair.substring(eq + 1).split(",")));
            }
        }
        return map;
    }

    private static boolean matches(JsonObject g, String name, List<String> values) {
        for (String v : values) {
            if ("type".equals(name) && v.equals(StubServer.str(g, "type"))
                    || "address".equals(name) && StubServer.str(g, "address").startsWith(v)
                    || "keyword".equals(name) && (StubServer.str(g, "title").contains(v) || StubServer.str(g, "content").contains(v))) {
                return true;
            }
            if ("price".equals(name)) {
                String[] range = v.split("-", -1);
                double p = price(g, "d_price");
                if ((range[0].isEmpty() || p >= Double.parseDouble(range[0]))
                        && (range.length < 2 || range[1].isEmpty() || p < Double.parseDouble(range[1]))) {
                    return true;
                }
            }
        }
        return !Arrays.asList("type", "address", "keyword", "price").contains(name);
    }

    /** v3/market/list {filters, last_id}: listed goods that match every filter. */
    private JsonElement marketList(StubServer.Call c) {
        Map<String, List<String>> f = parseFilters(c.param("filters"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.goods) {
            JsonObject g = e.getAsJsonObject();
            boolean ok = g.get("upstatus").getAsInt() == 1;
            for (Map.Entry<String, List<String>> entry : f.entrySet()) {
                ok = ok && matches(g, entry.getKey(), entry.getValue());
            }
            if (ok) {
                list.add(g);
            }
        }
        return pageAfter(list, c.param("last_id"), MARKET_PAGE);
    }

    /** v3/market/my {last_id, type}: the user's goods of a type (0: all), listed or not. */
    private JsonElement myGoods(StubServer.Call c) {
        int type = c.intParam("type", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.goods) {
            JsonObject g = e.getAsJsonObject();
            if (me().equals(StubServer.str(g, "uid")) && (type == 0 || g.get("type").getAsInt() == type)) {
                list.add(g);
            }
        }
        return pageAfter(list, c.param("last_id"), PAGE);
    }

    private JsonElement upDown(StubServer.Call c) {
        JsonObject g = myGoods(c.param("id"));
        String act = c.param("act");
        if (!"up".equals(act) && !"down".equals(act)) {
            throw new StubServer.Fail(0, "参数错误");
        }
        g.addProperty("upstatus", "up".equals(act) ? 1 : 0);
        return null;
    }

    /** v3/market/add: new goods of the user, listed at once. */
    private JsonElement publish(StubServer.Call c) {
        int type = c.intParam("type", 0);
        String title = c.param("title");
        double p;
        try {
            p = Double.parseDouble(c.param("price"));
        } catch (NumberFormatException e) {
            p = 0;
        }
        if (type != 1 && type != 2) {
            throw new StubServer.Fail(0, "类型错误");
        }
        if (title.isEmpty()) {
            throw new StubServer.Fail(0, "请输入标题");
        }
        if (p <= 0) {
            throw new StubServer.Fail(0, "请输入正确的价格");
        }
        if (c.intParam("num", 0) <= 0) {
            throw new StubServer.Fail(0, "请输入数量");
        }
        double d = p;
        String discount = c.param("discount");
        if (!discount.isEmpty() && !"null".equals(discount)) {
            d = p * Double.parseDouble(discount) / 10;
        }
        JsonArray medias = new JsonArray();
        String m = c.param("medias");
        if (m.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(m).getAsJsonArray()) {
                JsonObject media = e.getAsJsonObject();
                if (!media.has("url") && media.has("key")) {
                    media.addProperty("url", s.url() + "img/" + StubServer.str(media, "key"));
                }
                medias.add(media);
            }
        }
        long max = 0;
        for (JsonElement e : s.goods) {
            max = Math.max(max, Long.parseLong(StubServer.str(e.getAsJsonObject(), "id")));
        }
        JsonObject g = new JsonObject();
        g.addProperty("id", String.valueOf(max + 1));
        g.addProperty("uid", me());
        g.addProperty("type", type);
        g.addProperty("title", title);
        g.addProperty("content", c.param("content"));
        g.addProperty("price", money(p));
        g.addProperty("d_price", money(d));
        g.addProperty("discount", discount);
        g.addProperty("num", c.intParam("num", 0));
        g.addProperty("sellnum", 0);
        g.addProperty("upstatus", 1);
        g.addProperty("is_sold_out", 0);
        g.addProperty("addtime", now());
        g.addProperty("validity", c.intParam("validity", 30));
        g.addProperty("secrecy", c.param("secrecy"));
        g.addProperty("allow_uid", c.param("allow_uid"));
        g.addProperty("provinceid", c.param("provinceid"));
        g.addProperty("cityid", c.param("cityid"));
        g.addProperty("areaid", c.param("areaid"));
        g.addProperty("address", address(c.param("provinceid"), c.param("cityid")));
        g.add("medias", medias);
        s.goods.add(g);
        return goodsOut(g);
    }

    /** Area ids to names, from the app's area table (ids the wheel gives); names pass as they are. */
    private Map<String, String> areaNames;

    private String areaName(String id) {
        if (areaNames == null) {
            areaNames = new HashMap<>();
            InputStream in = GoodsArea.class.getResourceAsStream("/assets/dbfile/areas.sql");
            if (in != null) {
                Matcher m = Pattern.compile("VALUES \\('(\\d+)','\\d+','([^']*)'")
                        .matcher(new String(StubServer.readAll(in), StubServer.UTF8));
                while (m.find()) {
                    areaNames.put(m.group(1), m.group(2));
                }
            }
        }
        return areaNames.containsKey(id) ? areaNames.get(id) : id;
    }

    /** The goods' place: the city, or the province where the city level is 市辖区/县. */
    private String address(String provinceId, String cityId) {
        String city = areaName(cityId);
        return city.isEmpty() || city.equals("市辖区") || city.equals("县") ? areaName(provinceId) : city;
    }

    // ---- comments, collects, complaints ----

    private List<JsonObject> commentsOf(String aid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : comments) {
            if (StubServer.str(e.getAsJsonObject(), "aid").equals(aid)) {
                list.add(e.getAsJsonObject());
            }
        }
        return byIdDesc(list, "id");
    }

    private JsonObject commentOut(JsonObject c) {
        JsonObject out = c.deepCopy();
        JsonObject u = user(StubServer.str(c, "uid"));
        out.add("nick_name", u.get("nick_name"));
        out.add("avatar", u.get("avatar"));
        out.add("city", u.get("city"));
        out.addProperty("address", StubServer.str(u, "org_name"));
        return out;
    }

    private JsonElement commentList(StubServer.Call c) {
        mustGoods(c.param("market_id"));
        JsonArray out = new JsonArray();
        for (JsonObject comment : commentsOf(c.param("market_id"))) {
            out.add(commentOut(comment));
        }
        return out;
    }

    private JsonElement addComment(StubServer.Call c) {
        if (!GOODS_CHANNEL.equals(c.param("channel"))) {
            throw new StubServer.Fail(0, "评论对象错误");
        }
        mustGoods(c.param("aid"));
        if (c.param("content").isEmpty()) {
            throw new StubServer.Fail(0, "请输入评论内容");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", String.valueOf(nextId++));
        comment.addProperty("aid", c.param("aid"));
        comment.addProperty("uid", me());
        comment.addProperty("content", c.param("content"));
        comment.addProperty("addtime", now());
        comments.add(comment);
        return commentOut(comment);
    }

    /** v3/collect/collection and cancel {aid, channel}. */
    private JsonElement collect(StubServer.Call c, boolean add) {
        String channel = c.param("channel");
        String aid = c.param("aid");
        if (GOODS_CHANNEL.equals(channel)) {
            mustGoods(aid);
        } else if (channel.isEmpty() || aid.isEmpty()) {
            throw new StubServer.Fail(0, "参数错误");
        }
        if (add == collected(channel, aid)) {
            throw new StubServer.Fail(0, add ? "已收藏" : "未收藏");
        }
        if (add) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(nextId++));
            o.addProperty("channel", channel);
            o.addProperty("aid", aid);
            o.addProperty("collect_time", now());
            collects.add(o);
        } else {
            for (int i = collects.size() - 1; i >= 0; i--) {
                JsonObject o = collects.get(i).getAsJsonObject();
                if (StubServer.str(o, "channel").equals(channel) && StubServer.str(o, "aid").equals(aid)) {
                    collects.remove(i);
                }
            }
        }
        return null;
    }

    /** v3/collect/markets {page}: collected goods, last collected first. */
    private JsonElement collectedGoods(StubServer.Call c) {
        int page = Math.max(1, c.intParam("page", 1));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : collects) {
            JsonObject o = e.getAsJsonObject();
            if (GOODS_CHANNEL.equals(StubServer.str(o, "channel")) && goods(StubServer.str(o, "aid")) != null) {
                list.add(o);
            }
        }
        byIdDesc(list, "id");
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE; i < list.size() && i < page * PAGE; i++) {
            JsonObject g = goodsOut(goods(StubServer.str(list.get(i), "aid")));
            g.add("collect_time", list.get(i).get("collect_time"));
            out.add(g);
        }
        return out;
    }

    private JsonElement complaint(StubServer.Call c) {
        if (!COMPLAINT_TYPES.contains(c.param("type")) || c.param("id").isEmpty()) {
            throw new StubServer.Fail(0, "投诉对象错误");
        }
        if ("goods".equals(c.param("type"))) {
            mustGoods(c.param("id"));
        }
        if (c.param("content").isEmpty()) {
            throw new StubServer.Fail(0, "请输入投诉内容");
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", c.param("type"));
        o.addProperty("id", c.param("id"));
        o.addProperty("content", c.param("content"));
        o.addProperty("uid", me());
        o.addProperty("addtime", now());
        complaints.add(o);
        return null;
    }

    // ---- orders ----

    /** An unpaid order of num of goods g; for a 求购 (type 2) the goods' owner is the buyer. */
    private JsonObject newOrder(JsonObject g, String taker, int num, long time) {
        String owner = StubServer.str(g, "uid");
        boolean wanted = g.get("type").getAsInt() == 2;
        JsonObject o = new JsonObject();
        String id = String.valueOf(nextId++);
        o.addProperty("order_id", id);
        o.addProperty("order_sn", "QS" + time + id);
        o.addProperty("buyer", wanted ? owner : taker);
        o.addProperty("seller", wanted ? taker : owner);
        o.addProperty("goods", StubServer.str(g, "id"));
        JsonObject market = g.deepCopy();
        o.add("market", market);
        o.addProperty("order_type", g.get("type").getAsInt());
        o.addProperty("goods_num", num);
        o.addProperty("goods_price", StubServer.str(g, "d_price"));
        o.addProperty("total_amount", money(price(g, "d_price") * num));
        o.addProperty("pay_amount", money(price(g, "d_price") * num));
        o.addProperty("order_status", 1);
        o.addProperty("pay_status", 1);
        o.addProperty("create_at", time);
        o.addProperty("expiry_time", time + 1800);
        o.addProperty("pay_at", 0);
        o.addProperty("send_at", 0);
        o.addProperty("success_at", 0);
        o.addProperty("can_dc", 0);
        o.addProperty("remark", "");
        return o;
    }

    private JsonObject orderOut(JsonObject o) {
        JsonObject out = o.deepCopy();
        JsonObject market = out.getAsJsonObject("market");
        out.add("market", goodsOut(market));
        out.add("buyer", user(StubServer.str(o, "buyer")));
        out.add("seller", user(StubServer.str(o, "seller")));
        out.add("allow_pay_type", JsonParser.parseString("[1,2,3]"));
        return out;
    }

    /** The order of param order_id, if the user buys or sells in it. */
    private JsonObject order(StubServer.Call c) {
        String id = c.param("order_id");
        for (JsonElement e : orders) {
            JsonObject o = e.getAsJsonObject();
            if (StubServer.str(o, "order_id").equals(id)
                    && (me().equals(StubServer.str(o, "buyer")) || me().equals(StubServer.str(o, "seller")))) {
                return o;
            }
        }
        throw new StubServer.Fail(0, "订单不存在");
    }

    /** v3/order/market-order {market_id, num}. */
    private JsonElement marketOrder(StubServer.Call c) {
        JsonObject g = mustGoods(c.param("market_id"));
        int num = c.intParam("num", 0);
        if (g.get("upstatus").getAsInt() != 1) {
            throw new StubServer.Fail(0, "商品已下架");
        }
        if (me().equals(StubServer.str(g, "uid"))) {
            throw new StubServer.Fail(0, "不能购买自己发布的商品");
        }
        if (num <= 0) {
            throw new StubServer.Fail(0, "请选择数量");
        }
        if (num > g.get("num").getAsInt()) {
            throw new StubServer.Fail(0, "库存不足");
        }
        stock(g, -num);
        JsonObject o = newOrder(g, me(), num, now());
        orders.add(o);
        return orderOut(o);
    }

    /** Takes num from (or gives back to) the goods' stock. */
    private void stock(JsonObject g, int num) {
        if (g == null) {
            return;
        }
        g.addProperty("num", g.get("num").getAsInt() + num);
        g.addProperty("sellnum", g.get("sellnum").getAsInt() - num);
        g.addProperty("is_sold_out", g.get("num").getAsInt() == 0 ? 1 : 0);
    }

    private JsonElement orderList(StubServer.Call c) {
        int page = Math.max(1, c.intParam("page", 1));
        String status = c.param("status");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : orders) {
            JsonObject o = e.getAsJsonObject();
            if ((me().equals(StubServer.str(o, "buyer")) || me().equals(StubServer.str(o, "seller")))
                    && (status.isEmpty() || status.equals(StubServer.str(o, "order_status")))) {
                list.add(o);
            }
        }
        byIdDesc(list, "order_id");
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE; i < list.size() && i < page * PAGE; i++) {
            out.add(orderOut(list.get(i)));
        }
        return out;
    }

    private void mustPayable(JsonObject o) {
        if (!me().equals(StubServer.str(o, "buyer"))) {
            throw new StubServer.Fail(0, "只有买家可以付款");
        }
        if (o.get("order_status").getAsInt() != 1 || o.get("pay_status").getAsInt() != 1) {
            throw new StubServer.Fail(0, "订单状态不可付款");
        }
    }

    /** v3/order/balance-pay {order_id, pay_pwd}: the pay password, then the balance. */
    private JsonElement balancePay(StubServer.Call c) {
        JsonObject o = order(c);
        mustPayable(o);
        if (s.account.get("has_pay_password").getAsInt() != 1) {
            throw new StubServer.Fail(0, "请先设置支付密码");
        }
        if (!c.param("pay_pwd").equals(StubServer.str(s.account, "pay_pwd"))) {
            throw new StubServer.Fail(0, "支付密码错误");
        }
        double amount = price(o, "pay_amount");
        double balance = s.wallet.get("account").getAsDouble();
        if (balance < amount) {
            throw new StubServer.Fail(0, "余额不足");
        }
        s.wallet.addProperty("account", Math.round((balance - amount) * 100) / 100.0);
        JsonObject log = new JsonObject(); // the account log, newest first
        log.addProperty("remark", "余额支付订单");
        log.addProperty("money", "-" + money(amount));
        log.addProperty("create_at", now());
        log.addProperty("last_money", StubServer.money(s.wallet, "account"));
        log.addProperty("order_sn", StubServer.str(o, "order_sn"));
        log.addProperty("type", "订单支付");
        log.addProperty("pay_type", "余额");
        if (s.wallet.has("logs")) {
            JsonArray logs = s.wallet.getAsJsonArray("logs");
            logs.add(log);
            for (int i = logs.size() - 1; i > 0; i--) {
                logs.set(i, logs.get(i - 1));
            }
            logs.set(0, log);
        }
        o.addProperty("order_status", 2);
        o.addProperty("pay_status", 2);
        o.addProperty("pay_at", now());
        o.addProperty("paytype", 1);
        return null;
    }

    /** v3/order/pay {order_id, paytype 2|3}: the arguments for the WeChat or Alipay stand-in. */
    private JsonElement thirdPay(StubServer.Call c) {
        JsonObject o = order(c);
        mustPayable(o);
        int type = c.intParam("paytype", 0);
        if (type != 2 && type != 3) {
            throw new StubServer.Fail(0, "支付方式错误");
        }
        JsonObject out = orderOut(o);
        if (type == 2) {
            JsonObject wx = new JsonObject();
            wx.addProperty("appid", "wx-stand-in");
            wx.addProperty("partnerid", "1900000000");
            wx.addProperty("prepayid", "wx" + StubServer.str(o, "order_sn"));
            wx.addProperty("noncestr", Long.toHexString(s.random.nextLong()));
            wx.addProperty("timestamp", String.valueOf(now()));
            wx.addProperty("signType", "MD5");
            // The sign is the hex of Java's String.hashCode over the order number and the current
            // time. WeChat Pay's signType MD5 instead expects an MD5 signature computed over the
            // payment arguments with the merchant key, so these arguments would not pass a real
            // WeChat Pay check.
            wx.addProperty("sign", Integer.toHexString((StubServer.str(o, "order_sn") + now()).hashCode()));
            out.add("wxpayarg", wx);
        }
        return out;
    }

    /** v3/order/change-price {order_id, price}: the seller sets an unpaid order's amount. */
    private JsonElement changePrice(StubServer.Call c) {
        JsonObject o = order(c);
        if (!me().equals(StubServer.str(o, "seller"))) {
            throw new StubServer.Fail(0, "只有卖家可以改价");
        }
        if (o.get("order_status").getAsInt() != 1) {
            throw new StubServer.Fail(0, "订单已付款，不能改价");
        }
        double p;
        try {
            p = Double.parseDouble(c.param("price"));
        } catch (NumberFormatException e) {
            p = -1;
        }
        if (p <= 0) {
            throw new StubServer.Fail(0, "请输入正确的价格");
        }
        o.addProperty("pay_amount", money(p));
        return null;
    }

    /** The order actions, each moving the order to its next status, or refused. */
    private void orderAction(String act, JsonObject o) {
        boolean buyer = me().equals(StubServer.str(o, "buyer"));
        int status = o.get("order_status").getAsInt();
        int pay = o.get("pay_status").getAsInt();
        if ("cancel".equals(act) && status == 1) {
            o.addProperty("order_status", -1);
            stock(goods(StubServer.str(o, "goods")), o.get("goods_num").getAsInt());
        } else if ("send".equals(act) && !buyer && status == 2 && pay == 2) {
            o.addProperty("order_status", 3);
            o.addProperty("send_at", now());
        } else if ("confirm".equals(act) && buyer && status == 3 && pay == 2) {
            o.addProperty("order_status", 4);
            o.addProperty("success_at", now());
        } else if ("refund-apply".equals(act) && buyer && (status == 2 || status == 3) && pay == 2) {
            o.addProperty("pay_status", 5);
        } else if ("refund-cancel".equals(act) && buyer && pay == 5) {
            o.addProperty("pay_status", 2);
        } else if ("refund-audit".equals(act) && !buyer && pay == 5) {
            o.addProperty("pay_status", 7);
            o.addProperty("order_status", -1);
        } else if ("dc".equals(act) && status == 1 && o.get("can_dc").getAsInt() == 1) {
            // the goods' discount (in tenths) applies to the amount once
            String d = StubServer.str(o.getAsJsonObject("market"), "discount");
            double rate = d.isEmpty() ? 10 : Double.parseDouble(d);
            o.addProperty("pay_amount", money(price(o, "pay_amount") * rate / 10));
            o.addProperty("can_dc", 0);
        } else {
            throw new StubServer.Fail(0, "当前订单状态不能进行该操作");
        }
    }

    /** OrderStat: the user's orders per status. */
    private JsonElement orderStat() {
        int[] n = new int[6];
        for (JsonElement e : orders) {
            JsonObject o = e.getAsJsonObject();
            if (me().equals(StubServer.str(o, "buyer")) || me().equals(StubServer.str(o, "seller"))) {
                n[o.get("order_status").getAsInt() + 1]++; // -1..4
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("cancel", n[0]);
        out.addProperty("waitpay", n[2]);
        out.addProperty("waitsend", n[3]);
        out.addProperty("waitconfirm", n[4]);
        out.addProperty("success", n[5]);
        return out;
    }
}
