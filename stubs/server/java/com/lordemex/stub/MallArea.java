/*
 * Stand-in backend, one area of StubServer: the mall feed's own rows (rush, sections, invite, notice, gallery), insurance lists, categories, companies, share picker and likes.
 * Registers its endpoints on the server; its state lives here or in StubServer's shared fields.
 */
package com.lordemex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class MallArea {

    private final StubServer s;
    /** Insurance companies [{id,name}]. */
    private final JsonArray companies;
    /** Feed rows that come from the mall's own data: sections, gallery, pictures, notices. */
    final JsonObject feed;
    /** The stand-in's start (epoch s): the rush rounds are timed from it. */
    private final long t0 = now();

    MallArea(final StubServer s) {
        this.s = s;
        JsonObject seed = s.seed("seed-mall.json");
        companies = seed.getAsJsonArray("companies");
        feed = seed.getAsJsonObject("feed");
        for (JsonElement e : seed.getAsJsonArray("products")) {
            s.products.add(e);
        }
        s.route("v4/insurance/list", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return insuranceList(c); }
        });
        s.route("v4/insurance/cate", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return withAll(s.cates); }
        });
        s.route("v4/insurance/company", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return withAll(companies); }
        });
        s.route("v4/article/pro-list", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return productPicker(c); }
        });
        s.route("v4/my/likes", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return like(c); }
        });
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- insurance products ----

    /** An id filter: empty or "0" ("全部") lets every value through. */
    private static boolean matches(String filter, String value) {
        return filter.isEmpty() || "0".equals(filter) || filter.equals(value);
    }

    /** One page of a list: page counts from 1. */
    private static JsonArray page(List<JsonObject> all, StubServer.Call c) {
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam("page_size", 20));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** v4/insurance/list {cate_id, company_id, page, page_size} → [Goods]. */
    private JsonElement insuranceList(StubServer.Call c) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.products) {
            JsonObject p = e.getAsJsonObject();
            if (matches(c.param("cate_id"), StubServer.str(p, "cate_id"))
                    && matches(c.param("company_id"), StubServer.str(p, "company_id"))) {
                all.add(p);
            }
        }
        return page(all, c);
    }

    /** [Item{id,name}] headed by "全部" (id "0"). */
    private static JsonArray withAll(JsonArray items) {
        JsonArray out = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("id", "0");
        all.addProperty("name", "全部");
        out.add(all);
        for (JsonElement e : items) {
            JsonObject o = new JsonObject();
            o.addProperty("id", StubServer.str(e.getAsJsonObject(), "id"));
            o.addProperty("name", StubServer.str(e.getAsJsonObject(), "name"));
            out.add(o);
        }
        return out;
    }

    /** v4/article/pro-list {id (the article), page, page_size, search} → [Goods] whose title or sub_title holds search. */
    private JsonElement productPicker(StubServer.Call c) {
        String search = c.param("search");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.products) {
            JsonObject p = e.getAsJsonObject();
            if (StubServer.str(p, "title").contains(search) || StubServer.str(p, "sub_title").contains(search)) {
                all.add(p);
            }
        }
        return page(all, c);
    }

    // ---- likes ----

    /** v4/my/likes {to_mid}: one like a day for another agent, counted in the ranking (MineArea's likes). */
    private JsonElement like(StubServer.Call c) {
        String to = c.param("to_mid");
        if (to.isEmpty()) {
            throw new StubServer.Fail(0, "请选择点赞的人");
        }
        if (to.equals(s.mine.selfId())) {
            throw new StubServer.Fail(0, "不能给自己点赞");
        }
        JsonObject given = s.mine.likeOf(s.mine.selfId(), to);
        if (given != null && given.has("create_at") && given.get("create_at").getAsLong() / 86400 == now() / 86400) {
            throw new StubServer.Fail(0, "今天已经点过赞了");
        }
        s.mine.like(to); // a Fail for an unknown agent
        JsonObject out = new JsonObject();
        out.addProperty("likes_number", s.mine.likesTo(to));
        return out;
    }

    // ---- feed rows ----

    /**
     * The rush row ("rap"): rounds start first_in s after the stand-in's start and every "every" s after,
     * each open for "length" s. title/subtitle are the current or next round's start and end, ntime is now.
     */
    JsonObject rushRow() {
        JsonObject rush = feed.getAsJsonObject("rush");
        long first = t0 + rush.get("first_in").getAsLong();
        long every = rush.get("every").getAsLong();
        long length = rush.get("length").getAsLong();
        long now = now();
        long start = first;
        if (now >= first) {
            start = first + (now - first) / every * every;
            if (now >= start + length) {
                start += every; // this round is over: show the next one
            }
        }
        JsonObject row = StubServer.item("rap", 0.02f);
        row.addProperty("id", StubServer.str(rush, "id"));
        row.addProperty("height", 0.3f);
        row.addProperty("title", String.valueOf(start));
        row.addProperty("subtitle", String.valueOf(start + length));
        row.addProperty("restartTime", start + every);
        row.addProperty("ntime", now);
        row.addProperty("msg", StubServer.str(rush, "msg"));
        return row;
    }
}
