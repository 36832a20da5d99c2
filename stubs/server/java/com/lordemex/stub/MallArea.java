/*
 * Stand-in backend, one area of StubServer: the mall feed's insurance lists, categories, companies, share picker and likes.
 * Registers its endpoints on the server; its state lives here or in StubServer's shared fields.
 */
package com.lordemex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class MallArea {

    private final StubServer s;
    /** Insurance companies [{id,name}]. */
    private final JsonArray companies;
    /** Feed rows that come from the mall's own data: sections, gallery, pictures, notices. */
    final JsonObject feed;
    /** The agents of the ranking: mid, name, img, org_id, org_name, premium, pieces, spread, likes_number. */
    private final JsonArray members;
    /** Members the signed-in agent has liked. */
    private final Set<String> liked = new HashSet<>();
    /** The stand-in's start (epoch s): the rush rounds are timed from it. */
    private final long t0 = now();

    MallArea(final StubServer s) {
        this.s = s;
        JsonObject seed = s.seed("seed-mall.json");
        companies = seed.getAsJsonArray("companies");
        feed = seed.getAsJsonObject("feed");
        members = seed.getAsJsonArray("members");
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
        s.route("v4/my/rank-list", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return rankList(c); }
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

    // ---- ranking and likes ----

    /** v4/my/rank-list {org_id ("0": everyone), sale_type (1 premium, 2 pieces, 3 spread), page, page_size}. */
    private JsonElement rankList(StubServer.Call c) {
        final String key = c.intParam("sale_type", 1) == 2 ? "pieces" : c.intParam("sale_type", 1) == 3 ? "spread" : "premium";
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : members) {
            JsonObject m = e.getAsJsonObject();
            if (matches(c.param("org_id"), StubServer.str(m, "org_id"))) {
                all.add(m);
            }
        }
        Collections.sort(all, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(b.get(key).getAsDouble(), a.get(key).getAsDouble());
            }
        });
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : all) {
            JsonObject row = m.deepCopy();
            double v = m.get(key).getAsDouble();
            row.addProperty("sort_data", "pieces".equals(key) ? String.valueOf((long) v) : String.format(Locale.US, "%.2f", v));
            row.addProperty("is_likes", liked.contains(StubServer.str(m, "mid")) ? "yes" : "no");
            row.addProperty("self", StubServer.str(m, "mid").equals(StubServer.str(s.account, "mid")));
            rows.add(row);
        }
        return page(rows, c);
    }

    /** v4/my/likes {to_mid}: one like per member; counts it. */
    private JsonElement like(StubServer.Call c) {
        String mid = c.param("to_mid");
        JsonObject member = null;
        for (JsonElement e : members) {
            if (mid.equals(StubServer.str(e.getAsJsonObject(), "mid"))) {
                member = e.getAsJsonObject();
            }
        }
        if (member == null) {
            throw new StubServer.Fail(0, "该用户不存在");
        }
        if (!liked.add(mid)) {
            throw new StubServer.Fail(0, "您已经点过赞了");
        }
        member.addProperty("likes_number", member.get("likes_number").getAsInt() + 1);
        JsonObject out = new JsonObject();
        out.addProperty("likes_number", member.get("likes_number").getAsInt());
        return out;
    }

    /** Likes a member has (for the tests). */
    int likesOf(String mid) {
        for (JsonElement e : members) {
            if (mid.equals(StubServer.str(e.getAsJsonObject(), "mid"))) {
                return e.getAsJsonObject().get("likes_number").getAsInt();
            }
        }
        return -1;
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
