/*
 * Stand-in backend, one area of StubServer: messages, team notices, collected articles, IM and push.
 * Registers its endpoints on the server; its state lives here or in StubServer's shared fields.
 */
package com.lordemex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class MsgArea {

    /** Rows per page of v4/msg/list and msg/msg-list (the callers send only the page). */
    static final int PAGE = 10;
    /** A team notice can be withdrawn this many seconds after it was sent. */
    static final long CANCEL_WINDOW = 120;
    static final int MSG_TEAM = 5, NOTICE_MAX = 200;
    /** The collect channel of articles (the goods' is "标的"). */
    static final String ARTICLES = "资讯";

    private final StubServer s;
    /** Comments on the agent's goods (msg/msg-list). */
    private final JsonArray comments;
    private long nextId = 1000;

    MsgArea(final StubServer s) {
        this.s = s;
        JsonObject seed = s.seed("seed-msg.json");
        comments = seed.getAsJsonArray("comments");
        s.messages.addAll(seed.getAsJsonArray("messages"));
        // collected articles join the records of v3/collect/collection (GoodsArea) under channel ARTICLES
        for (JsonElement e : seed.getAsJsonArray("collected")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", "n" + c.get("id").getAsInt());
            o.addProperty("channel", ARTICLES);
            o.addProperty("aid", String.valueOf(c.get("id").getAsInt()));
            o.addProperty("collect_time", c.get("time").getAsLong());
            collects().add(o);
        }
        s.route("v4/msg/list", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return list(c); }
        });
        s.route("v4/msg/read", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return read(c); }
        });
        s.route("v4/msg/detail", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                JsonObject m = message(c.param("msg_id"));
                JsonObject d = new JsonObject();
                d.addProperty("id", m.get("id").getAsLong());
                d.addProperty("title", StubServer.str(m, "title"));
                d.addProperty("content", StubServer.str(m, "content"));
                d.addProperty("time", m.get("time").getAsLong());
                return d;
            }
        });
        s.route("v4/my/notice", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return notice(c); }
        });
        s.route("v4/my/cancel-notice", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return cancelNotice(c); }
        });
        s.route("v3/msg/msg-list", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return commentList(c); }
        });
        s.route("v3/collect/articles", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return collectedArticles(c); }
        });
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String mid() {
        return StubServer.str(s.account, "mid");
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.min(all.size(), (Math.max(1, page) - 1) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    // ---- system, policy, team, activity and receipt messages ----

    /** The messages of one type, newest first. */
    private List<JsonObject> ofType(int type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.messages) {
            if (e.getAsJsonObject().get("type").getAsInt() == type) {
                list.add(e.getAsJsonObject());
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong());
            }
        });
        return list;
    }

    private JsonObject message(String id) {
        for (JsonElement e : s.messages) {
            if (StubServer.str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.Fail(0, "消息不存在");
    }

    /** v4/msg/list {page, type} → Msg{read_status, list:[Msg]}. */
    private JsonElement list(StubServer.Call c) {
        int type = c.intParam("type", 0);
        if (type <= 0) {
            throw new StubServer.Fail(0, "消息类型错误");
        }
        List<JsonObject> all = ofType(type);
        boolean allRead = true;
        for (JsonObject m : all) {
            allRead &= m.get("read").getAsBoolean();
        }
        JsonArray rows = new JsonArray();
        for (JsonObject m : page(all, c.intParam("page", 1))) {
            JsonObject r = new JsonObject();
            r.addProperty("id", m.get("id").getAsLong());
            r.addProperty("title", StubServer.str(m, "title"));
            r.addProperty("content", StubServer.str(m, "content"));
            r.addProperty("time", m.get("time").getAsLong());
            r.addProperty("status", m.get("read").getAsBoolean() ? 1 : 0);
            r.addProperty("url", StubServer.str(m, "url"));
            r.addProperty("avatar", StubServer.str(m, "avatar"));
            r.addProperty("msg_type", type);
            if (type == MSG_TEAM) {
                boolean mine = mid().equals(StubServer.str(m, "from"));
                boolean withdrawn = m.has("cancelled") && m.get("cancelled").getAsBoolean();
                // 0 a notice, 1 one the agent may still withdraw, 2 withdrawn
                r.addProperty("is_cancel", withdrawn ? 2
                        : mine && now() - m.get("time").getAsLong() <= CANCEL_WINDOW ? 1 : 0);
                if (withdrawn) {
                    r.addProperty("sub_title", StubServer.str(m, "title") + "撤回了一条公告");
                }
            }
            rows.add(r);
        }
        JsonObject out = new JsonObject();
        out.addProperty("read_status", allRead ? "yes" : "no");
        out.add("list", rows);
        return out;
    }

    /** v4/msg/read {msg_id, type}: msg_id 0 marks all of the type read, else that message. */
    private JsonElement read(StubServer.Call c) {
        String id = c.param("msg_id");
        if (id.isEmpty() || "0".equals(id)) {
            int type = c.intParam("type", 0);
            if (type <= 0) {
                throw new StubServer.Fail(0, "消息类型错误");
            }
            for (JsonObject m : ofType(type)) {
                m.addProperty("read", true);
            }
        } else {
            message(id).addProperty("read", true);
        }
        return null;
    }

    /** v4/my/notice {msg}: a team notice from the agent. */
    private JsonElement notice(StubServer.Call c) {
        String text = c.param("msg");
        if (text.isEmpty()) {
            throw new StubServer.Fail(0, "请输入公告内容");
        }
        if (text.length() > NOTICE_MAX) {
            throw new StubServer.Fail(0, "公告不能超过" + NOTICE_MAX + "字");
        }
        if (s.account.get("org_flag").getAsInt() == 1) {
            throw new StubServer.Fail(0, "机构账号不能发布团队公告");
        }
        long time = now();
        for (JsonObject m : ofType(MSG_TEAM)) {
            time = Math.max(time, m.get("time").getAsLong() + 1); // keep the feed's order strict
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", ++nextId);
        m.addProperty("type", MSG_TEAM);
        m.addProperty("title", StubServer.str(s.account, "name"));
        m.addProperty("content", text);
        m.addProperty("time", time);
        m.addProperty("read", true);
        m.addProperty("url", "");
        m.addProperty("from", mid());
        s.messages.add(m);
        return null;
    }

    /** v4/my/cancel-notice {msg_id}: withdraws the agent's own notice within the window. */
    private JsonElement cancelNotice(StubServer.Call c) {
        JsonObject m = message(c.param("msg_id"));
        if (m.get("type").getAsInt() != MSG_TEAM || !mid().equals(StubServer.str(m, "from"))) {
            throw new StubServer.Fail(0, "只能撤回自己发布的公告");
        }
        if (m.has("cancelled") && m.get("cancelled").getAsBoolean()) {
            throw new StubServer.Fail(0, "公告已撤回");
        }
        if (now() - m.get("time").getAsLong() > CANCEL_WINDOW) {
            throw new StubServer.Fail(0, "已超过撤回时间");
        }
        m.addProperty("cancelled", true);
        return null;
    }

    // ---- comments on the agent's goods ----

    /** msg/msg-list {page} → [Msg{msg_id, rel_id, name, avatar, text, create_at, is_read}], newest first. */
    private JsonElement commentList(StubServer.Call c) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : comments) {
            all.add(e.getAsJsonObject());
        }
        Collections.sort(all, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("create_at").getAsLong(), a.get("create_at").getAsLong());
            }
        });
        JsonArray out = new JsonArray();
        for (JsonObject m : page(all, c.intParam("page", 1))) {
            JsonObject r = m.deepCopy();
            JsonObject user = s.friends.profile(StubServer.str(m, "uid"));
            r.addProperty("name", StubServer.str(user, "name"));
            r.addProperty("avatar", StubServer.str(user, "avatar"));
            out.add(r);
        }
        return out;
    }

    // ---- collected articles ----

    /** The collect records that GoodsArea keeps for v3/collect/collection and cancel. */
    private JsonArray collects() {
        return s.areaState.get("collects").getAsJsonArray();
    }

    /** v3/collect/articles {page} → [News], the last collected first. */
    private JsonElement collectedArticles(StubServer.Call c) {
        final List<JsonObject> records = new ArrayList<>();
        for (JsonElement e : collects()) {
            if (ARTICLES.equals(StubServer.str(e.getAsJsonObject(), "channel"))) {
                records.add(e.getAsJsonObject());
            }
        }
        Collections.sort(records, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("collect_time").getAsLong(), a.get("collect_time").getAsLong());
            }
        });
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject r : records) {
            for (JsonElement e : s.news) {
                if (StubServer.str(e.getAsJsonObject(), "id").equals(StubServer.str(r, "aid"))) {
                    all.add(e.getAsJsonObject());
                }
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject n : page(all, c.intParam("page", 1))) {
            JsonObject r = n.deepCopy();
            r.addProperty("subtitle", StubServer.str(n, "content"));
            out.add(r);
        }
        return out;
    }
}
