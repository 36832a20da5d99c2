/*
 * Stand-in backend, one area of StubServer: customers, follow-ups, groups and policies.
 * Registers its endpoints on the server; its state lives here or in StubServer's shared fields.
 */
package com.lordemex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class CustomerArea {

    /** Groups a customer can be moved to: 1 等待跟进, 3 意向客户, 4 保单客户. */
    private static final List<Integer> GROUPS = java.util.Arrays.asList(1, 3, 4);
    /** Customer fields that add and perfect take from the form. */
    private static final String[] FIELDS = {"name", "mobile", "birthday", "card_type", "id_card", "province",
            "address", "email", "img", "remarks"};

    private final StubServer s;
    /** Customers of the agent, follow-up records {cus_id,msg,create_at,next_at,remind_at,status}, policies. */
    final JsonArray customers, records, policies;
    private long nextId;

    CustomerArea(StubServer s) {
        this.s = s;
        JsonObject seed = s.seed("seed-customer.json");
        customers = seed.getAsJsonArray("customers");
        records = seed.getAsJsonArray("records");
        policies = seed.getAsJsonArray("policies");
        for (JsonElement e : customers) {
            nextId = Math.max(nextId, e.getAsJsonObject().get("id").getAsLong());
        }
        s.route("v3/customer-follow-up/num", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return counts(); }
        });
        s.route("v3/customer-follow-up/list", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return followList(c); }
        });
        s.route("v3/customer-follow-up/intention", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return intention(c); }
        });
        s.route("v3/customer-follow-up/group", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return group(c); }
        });
        s.route("v3/customer-follow-up/record", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return record(c); }
        });
        s.route("v4/customer/list", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return list(c); }
        });
        s.route("v4/customer/detail", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return out(find(c.param("id"))); }
        });
        s.route("v4/customer/policy", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                return page(policiesOf(find(c.param("id"))), c.intParam("page", 1), c.intParam("page_size", 20));
            }
        });
        s.route("v3/customer/policies", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                return page(policiesOf(find(c.param("customer_id"))), c.intParam("page", 1), 10);
            }
        });
        s.route("v3/customer/policies-num", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                JsonObject o = new JsonObject();
                o.addProperty("num", policiesOf(find(c.param("customer_id"))).size());
                return o;
            }
        });
        s.route("v3/customer/handdle-add", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return add(c); }
        });
        s.route("v3/customer/perfect", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return perfect(c); }
        });
        s.route("v3/customer/delete", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return delete(c); }
        });
    }

    /** The customer with this id, else Fail. */
    JsonObject find(String id) {
        for (JsonElement e : customers) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.Fail(0, "客户不存在");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Records of a customer, newest first. */
    private List<JsonObject> recordsOf(long cusId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : records) {
            if (e.getAsJsonObject().get("cus_id").getAsLong() == cusId) {
                list.add(e.getAsJsonObject());
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("create_at").getAsLong(), a.get("create_at").getAsLong());
            }
        });
        return list;
    }

    /** Policies of a customer, as both policy endpoints give them; overdue computed from expire_at. */
    private List<JsonObject> policiesOf(JsonObject cus) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : policies) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("customer_id").getAsLong() == cus.get("id").getAsLong()) {
                JsonObject o = p.deepCopy();
                long left = p.get("expire_at").getAsLong() - now();
                o.addProperty("overdue", left < 0 ? "已过期" : left < 90 * 86400L ? "即将过期" : "");
                list.add(o);
            }
        }
        return list;
    }

    private static JsonArray page(List<JsonObject> all, int page, int size) {
        page = Math.max(1, page);
        size = Math.max(1, size);
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** A customer as the green Customer parser reads it, with its policy figures. */
    private JsonObject out(JsonObject cus) {
        JsonObject o = cus.deepCopy();
        int expiring = 0;
        double amount = 0;
        for (JsonObject p : policiesOf(cus)) {
            amount += Double.parseDouble(StubServer.str(p, "amount"));
            expiring += "即将过期".equals(StubServer.str(p, "overdue")) ? 1 : 0;
        }
        o.addProperty("expireNum", String.valueOf(expiring));
        o.addProperty("amount", String.format(Locale.US, "%.2f", amount));
        List<JsonObject> recs = recordsOf(cus.get("id").getAsLong());
        o.addProperty("follow_status", recs.isEmpty() ? 0 : recs.get(0).get("status").getAsInt());
        return o;
    }

    private JsonElement counts() {
        int[] byGroup = new int[5];
        int nearest = 0;
        for (JsonElement e : customers) {
            JsonObject cus = e.getAsJsonObject();
            byGroup[cus.get("group").getAsInt()]++;
            nearest += recordsOf(cus.get("id").getAsLong()).isEmpty() ? 0 : 1;
        }
        JsonObject o = new JsonObject();
        o.addProperty("all_count", customers.size());
        o.addProperty("wait_count", byGroup[1]);
        o.addProperty("attention_count", byGroup[3]);
        o.addProperty("policy_count", byGroup[4]);
        o.addProperty("nearest_count", nearest);
        return o;
    }

    /** status 1/3/4: that group; 2: followed-up customers, latest first. type=search filters by msg. */
    private JsonElement followList(StubServer.Call c) {
        final int status = c.intParam("status", 0);
        if (status < 1 || status > 4) {
            throw new StubServer.Fail(0, "类型错误");
        }
        String msg = "search".equals(c.param("type")) ? c.param("msg") : "";
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : customers) {
            JsonObject cus = e.getAsJsonObject();
            List<JsonObject> recs = recordsOf(cus.get("id").getAsLong());
            boolean in = status == 2 ? !recs.isEmpty() : cus.get("group").getAsInt() == status;
            if (in && (StubServer.str(cus, "name").contains(msg) || StubServer.str(cus, "mobile").contains(msg))) {
                JsonObject o = out(cus);
                o.addProperty("last", recs.isEmpty() ? 0 : recs.get(0).get("create_at").getAsLong());
                List<JsonObject> ps = policiesOf(cus);
                if (status == 4 && !ps.isEmpty()) {
                    o.addProperty("title", StubServer.str(ps.get(0), "title"));
                    o.add("create_at", ps.get(0).get("create_at"));
                }
                list.add(o);
            }
        }
        if (status == 2) {
            Collections.sort(list, new Comparator<JsonObject>() {
                public int compare(JsonObject a, JsonObject b) {
                    return Long.compare(b.get("last").getAsLong(), a.get("last").getAsLong());
                }
            });
        }
        return page(list, c.intParam("page", 1), c.intParam("pageSize", 20));
    }

    /** Feedback after a call: status 1 有意向 (with next and remind times) or 2 无意向. */
    private JsonElement intention(StubServer.Call c) {
        JsonObject cus = find(c.param("cus_id"));
        int status = c.intParam("status", 0);
        if (status != 1 && status != 2) {
            throw new StubServer.Fail(0, "请标记客户意向");
        }
        JsonObject r = new JsonObject();
        r.add("cus_id", cus.get("id"));
        r.addProperty("msg", c.param("describe").isEmpty() ? (status == 1 ? "有意向" : "无意向") : c.param("describe"));
        r.addProperty("create_at", Math.max(now(), recordsOf(cus.get("id").getAsLong()).isEmpty() ? 0
                : recordsOf(cus.get("id").getAsLong()).get(0).get("create_at").getAsLong() + 1));
        r.addProperty("next_at", status == 1 ? c.intParam("next_at", 0) : 0);
        r.addProperty("remind_at", status == 1 ? c.intParam("remind_at", 0) : 0);
        r.addProperty("status", status);
        records.add(r);
        return null;
    }

    private JsonElement group(StubServer.Call c) {
        JsonObject cus = find(c.param("cus_id"));
        int group = c.intParam("status", 0);
        if (!GROUPS.contains(group)) {
            throw new StubServer.Fail(0, "分组不存在");
        }
        cus.addProperty("group", group);
        return null;
    }

    /** {num, ds}: one page of a customer's records, newest first, times as second strings. */
    private JsonElement record(StubServer.Call c) {
        JsonObject cus = find(c.param("cus_id"));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject r : recordsOf(cus.get("id").getAsLong())) {
            JsonObject o = new JsonObject();
            o.add("msg", r.get("msg"));
            o.addProperty("create_at", r.get("create_at").getAsString());
            o.addProperty("next_at", r.get("next_at").getAsString());
            o.addProperty("remind_at", r.get("remind_at").getAsString());
            o.add("status", r.get("status"));
            all.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("num", all.size());
        o.add("ds", page(all, c.intParam("page", 1), c.intParam("pageSize", 20)));
        return o;
    }

    /** One page of the customers whose name or mobile holds search, by id. */
    private JsonElement list(StubServer.Call c) {
        String search = c.param("search");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : customers) {
            JsonObject cus = e.getAsJsonObject();
            if (StubServer.str(cus, "name").contains(search) || StubServer.str(cus, "mobile").contains(search)) {
                list.add(out(cus));
            }
        }
        return page(list, c.intParam("page", 1), c.intParam("page_size", 20));
    }

    private void checkMobile(String mobile, JsonObject self) {
        if (!mobile.matches("1\\d{10}")) {
            throw new StubServer.Fail(0, "手机号格式错误");
        }
        for (JsonElement e : customers) {
            if (e != self && mobile.equals(StubServer.str(e.getAsJsonObject(), "mobile"))) {
                throw new StubServer.Fail(0, "该客户已存在");
            }
        }
    }

    /** A new customer from name and mobile (both needed) and the optional fields; new ones wait for follow-up. */
    private JsonObject newCustomer(String name, String mobile) {
        if (name.isEmpty() || mobile.isEmpty()) {
            throw new StubServer.Fail(0, "请输入客户姓名和手机号");
        }
        checkMobile(mobile, null);
        JsonObject cus = new JsonObject();
        cus.addProperty("id", ++nextId);
        for (String f : FIELDS) {
            cus.addProperty(f, "");
        }
        cus.addProperty("name", name);
        cus.addProperty("mobile", mobile);
        cus.add("sex", JsonNull.INSTANCE);
        cus.addProperty("age", "");
        cus.addProperty("group", 1);
        cus.addProperty("cus_type", "");
        cus.addProperty("ins_type", 0);
        cus.addProperty("create_at", now());
        customers.add(cus);
        return cus;
    }

    private JsonElement add(StubServer.Call c) {
        JsonObject cus = newCustomer(c.param("name"), c.param("mobile"));
        fill(cus, c);
        return out(cus);
    }

    private JsonElement perfect(StubServer.Call c) {
        JsonObject cus = find(c.param("id"));
        if (c.params.containsKey("name") && c.param("name").isEmpty()) {
            throw new StubServer.Fail(0, "客户姓名不能为空");
        }
        if (c.params.containsKey("mobile")) {
            checkMobile(c.param("mobile"), cus);
        }
        fill(cus, c);
        return out(cus);
    }

    /** The sent fields; sex 1/2 (0 unknown), group 1/3/4 (0 keeps it). */
    private void fill(JsonObject cus, StubServer.Call c) {
        for (String f : FIELDS) {
            if (c.params.containsKey(f)) {
                cus.addProperty(f, c.param(f));
            }
        }
        if (!StubServer.str(cus, "img").isEmpty() && !StubServer.str(cus, "img").startsWith("http")) {
            cus.addProperty("img", s.url() + "img/" + StubServer.str(cus, "img")); // an uploaded key
        }
        int sex = c.intParam("sex", -1);
        if (sex == 1 || sex == 2) {
            cus.addProperty("sex", sex);
        }
        int group = c.intParam("group", 0);
        if (group != 0) {
            if (!GROUPS.contains(group)) {
                throw new StubServer.Fail(0, "分组不存在");
            }
            cus.addProperty("group", group);
        }
    }

    /** ids "3,7,9": all must exist; their records go with them. */
    private JsonElement delete(StubServer.Call c) {
        if (c.param("ids").isEmpty()) {
            throw new StubServer.Fail(0, "请选择客户");
        }
        List<JsonObject> gone = new ArrayList<>();
        for (String id : c.param("ids").split(",")) {
            gone.add(find(id.trim()));
        }
        for (JsonObject cus : gone) {
            customers.remove(cus);
            for (JsonObject r : recordsOf(cus.get("id").getAsLong())) {
                records.remove(r);
            }
        }
        return null;
    }

    /** Contacts imported from the address book (FriendArea serves import-book): new ones become customers. */
    void importBook(JsonArray list) {
        for (JsonElement e : list) {
            JsonObject in = e.getAsJsonObject();
            try {
                newCustomer(StubServer.str(in, "name").trim(), StubServer.str(in, "mobile").replaceAll("\\D", ""));
            } catch (StubServer.Fail f) {
                // one already a customer, or without a valid mobile
            }
        }
    }
}
