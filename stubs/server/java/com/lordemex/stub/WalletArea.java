/*
 * Stand-in backend, one area of StubServer: wallet figures, withdraw, settlements, account logs, pay password, recharge and addresses.
 * Registers its endpoints on the server; its state lives here or in StubServer's shared fields.
 */
package com.lordemex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Serves the wallet endpoints from JSON seeded out of seed-wallet.json, keeping every figure in
 * Gson arrays that the handlers read and change in place. The constructor puts the withdrawal,
 * recharge and log arrays on StubServer's shared wallet object and writes the Mine tab totals from
 * the monthly lists once, so a later change to those lists would not update the totals. A
 * withdrawal lowers the wallet's account balance and adds a withdrawal and a log entry at the
 * front of their lists. A recharge only records an unpaid order, and addresses are added, edited,
 * removed or made the default within one array. A single counter, nextId, numbers log serials,
 * recharge ids and new addresses alike.
 */
class WalletArea {

    private final StubServer s;
    /** Months of {title, list}: premiums, pieces and spreads of the agent's team. */
    private final JsonArray premiums, pieces, spreads;
    /** Newest first: settlements {money, day} and withdrawals {status, money, create_at, counter_fee}. */
    private final JsonArray settlements, withdrawals;
    private final JsonArray addresses, charges = new JsonArray();
    private int nextId = 100;

    WalletArea(StubServer s) {
        this.s = s;
        JsonObject seed = s.seed("seed-wallet.json");
        premiums = seed.getAsJsonArray("premiums");
        pieces = seed.getAsJsonArray("pieces");
        spreads = seed.getAsJsonArray("spreads");
        settlements = seed.getAsJsonArray("settlements");
        withdrawals = seed.getAsJsonArray("withdrawals");
        addresses = seed.getAsJsonArray("addresses");
        // withdrawals, recharge orders and account logs (newest first) sit on the shared wallet: other areas' payments may log too
        s.wallet.add("withdrawals", withdrawals);
        s.wallet.add("charges", charges);
        s.wallet.add("logs", seed.getAsJsonArray("logs"));
        // the Mine tab's totals are the sums of the months held here
        s.wallet.addProperty("total_premium", sum(premiums, "goods_price"));
        s.wallet.addProperty("total_number", (int) sum(pieces, "number"));
        s.wallet.addProperty("total_spread", sum(spreads, "pre_tax"));
        routes();
    }

    private void routes() {
        s.route("v4/my/premium-list", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return months(premiums, "goods_price", "premium", "all_premium", "premium_list"); }
        });
        s.route("v4/my/number-list", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return months(pieces, "number", "numbers", "all_number", "number_list"); }
        });
        s.route("v4/my/spread-list", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return spreadList(); }
        });
        s.route("v4/my/withdrawal", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return withdrawFigures(); }
        });
        s.route("v4/my/settlement-list", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return page(settlements, c, "page_size"); }
        });
        s.route("v4/my/draw-list", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return page(withdrawals, c, "page_size"); }
        });
        s.route("v3/account/log", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return page(s.wallet.getAsJsonArray("logs"), c, "psize"); }
        });
        s.route("v3/account/cash", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return cash(c); }
        });
        // v4/my/personal-msg is served by MineArea (any member, own with the account's flags)
        s.route("v3/user/set-pay-pwd", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return setPayPwd(c); }
        });
        s.route("v3/user/reset-pay-pwd", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return resetPayPwd(c); }
        });
        s.route("v3/order/charge", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return charge(c); }
        });
        s.route("v3/address/list", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return addresses; }
        });
        s.route("v3/address/save", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return saveAddress(c); }
        });
        s.route("v3/address/delete", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                addresses.remove(address(c.param("id")));
                return null;
            }
        });
        s.route("v3/address/set-default", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) {
                JsonObject chosen = address(c.param("id"));
                for (JsonElement e : addresses) {
                    e.getAsJsonObject().addProperty("defaults", e == chosen ? 1 : 0);
                }
                return null;
            }
        });
    }

    // ---- months ----

    /** Sum of one field over the items of all months. */
    private static double sum(JsonArray months, String field) {
        double total = 0;
        for (JsonElement m : months) {
            total += sumOf(m.getAsJsonObject().getAsJsonArray("list"), field);
        }
        return total;
    }

    private static double sumOf(JsonArray items, String field) {
        double total = 0;
        for (JsonElement e : items) {
            total += e.getAsJsonObject().get(field).getAsDouble();
        }
        return total;
    }

    /** Premiums or pieces: each month with its items and their sum, and the sum of all. */
    private static JsonObject months(JsonArray months, String field, String monthKey, String totalKey, String listKey) {
        JsonArray list = new JsonArray();
        double total = 0;
        boolean count = field.equals("number");
        for (JsonElement e : months) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            double sum = sumOf(m.getAsJsonArray("list"), field);
            if (count) {
                m.addProperty(monthKey, (int) sum);
            } else {
                m.addProperty(monthKey, sum);
            }
            total += sum;
            list.add(m);
        }
        JsonObject o = new JsonObject();
        if (count) {
            o.addProperty(totalKey, (int) total);
        } else {
            o.addProperty(totalKey, total);
        }
        o.add(listKey, list);
        return o;
    }

    /** Promotion income: per month the sums before tax and of tax, and the total before tax. */
    private JsonObject spreadList() {
        JsonArray list = new JsonArray();
        for (JsonElement e : spreads) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("pre_taxs", fmt(sumOf(m.getAsJsonArray("list"), "pre_tax")));
            m.addProperty("taxs", fmt(sumOf(m.getAsJsonArray("list"), "tax")));
            list.add(m);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_spread", fmt(sum(spreads, "pre_tax")));
        o.add("spread_list", list);
        return o;
    }

    private static String fmt(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    // ---- withdraw ----

    /** The balance, the sum in settlement and the sum withdrawn (all but failed withdrawals). */
    private JsonObject withdrawFigures() {
        double drawn = 0;
        for (JsonElement e : withdrawals) {
            if (!"3".equals(StubServer.str(e.getAsJsonObject(), "status"))) {
                drawn += e.getAsJsonObject().get("money").getAsDouble();
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("moneyCanWithdrawals", StubServer.money(s.wallet, "account"));
        o.addProperty("moneyInSettlement", fmt(sumOf(settlements, "money")));
        o.addProperty("moneyHasWithdrawals", fmt(drawn));
        return o;
    }

    /** One page (from 1) of a newest-first list, its size under sizeKey. */
    private static JsonArray page(JsonArray all, StubServer.Call c, String sizeKey) {
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam(sizeKey, 20));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** A WeChat withdrawal (type 1): within 20..20000 and the balance, to a signed-in WeChat account. */
    private JsonElement cash(StubServer.Call c) {
        double money;
        try {
            money = Double.parseDouble(c.param("money"));
        } catch (NumberFormatException e) {
            throw new StubServer.Fail(0, "请输入提现金额");
        }
        if (!"1".equals(c.param("type")) || c.param("open_id").isEmpty()) {
            throw new StubServer.Fail(0, "请先授权微信");
        }
        if (money < 20) {
            throw new StubServer.Fail(0, "单笔提现最低20元");
        }
        if (money > 20000) {
            throw new StubServer.Fail(0, "单笔提现最高2万元");
        }
        double balance = s.wallet.get("account").getAsDouble();
        if (money > balance) {
            throw new StubServer.Fail(0, "余额不足");
        }
        balance = Math.round((balance - money) * 100) / 100.0;
        s.wallet.addProperty("account", balance);
        Date now = new Date();
        JsonObject w = new JsonObject();
        w.addProperty("status", "1");
        w.addProperty("money", fmt(money));
        w.addProperty("create_at", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(now));
        w.addProperty("counter_fee", 0);
        addFirst(withdrawals, w);
        log("提现到微信(" + c.param("screen_name") + ")", "-" + fmt(money), "提现", "微信", now);
        return null;
    }

    /** Adds an account log entry at the front, with the balance after it. */
    private void log(String remark, String money, String type, String payType, Date at) {
        JsonObject l = new JsonObject();
        l.addProperty("remark", remark);
        l.addProperty("money", money);
        l.addProperty("create_at", at.getTime() / 1000);
        l.addProperty("last_money", StubServer.money(s.wallet, "account"));
        l.addProperty("order_sn", "LS" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(at) + (nextId++));
        l.addProperty("type", type);
        l.addProperty("pay_type", payType);
        addFirst(s.wallet.getAsJsonArray("logs"), l);
    }

    private static void addFirst(JsonArray a, JsonElement e) {
        a.add(e);
        for (int i = a.size() - 1; i > 0; i--) {
            a.set(i, a.get(i - 1));
        }
        a.set(0, e);
    }

    // ---- account and pay password ----

    private static String sixDigits(StubServer.Call c, String key) {
        String pwd = c.param(key);
        if (!pwd.matches("\\d{6}")) {
            throw new StubServer.Fail(0, "支付密码为6位数字");
        }
        return pwd;
    }

    /** The first pay password; refused once one is set. */
    private JsonElement setPayPwd(StubServer.Call c) {
        String pwd = sixDigits(c, "pay_pwd");
        if (s.account.get("has_pay_password").getAsInt() == 1) {
            throw new StubServer.Fail(0, "已设置支付密码");
        }
        s.account.addProperty("pay_pwd", pwd);
        s.account.addProperty("has_pay_password", 1);
        return null;
    }

    /** A new pay password, given the SMS code (type resetpaypwd) or else the old pay password. */
    private JsonElement resetPayPwd(StubServer.Call c) {
        String pwd = sixDigits(c, "new_pay_pwd");
        if (!c.param("code").isEmpty()) {
            s.checkCode(StubServer.str(s.account, "mobile"), c.param("code"));
        } else if (!c.param("old_pay_pwd").equals(StubServer.str(s.account, "pay_pwd"))) {
            throw new StubServer.Fail(0, "原支付密码错误");
        }
        s.account.addProperty("pay_pwd", pwd);
        s.account.addProperty("has_pay_password", 1);
        return null;
    }

    // ---- recharge ----

    /** An unpaid recharge order (paytype 2 WeChat, 3 Alipay); the balance grows only once it is paid. */
    private JsonElement charge(StubServer.Call c) {
        double money;
        try {
            money = Double.parseDouble(c.param("money"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money <= 0) {
            throw new StubServer.Fail(0, "请输入金额");
        }
        int payType = c.intParam("paytype", 0);
        if (payType != 2 && payType != 3) {
            throw new StubServer.Fail(0, "不支持的支付方式");
        }
        String id = "C" + (nextId++);
        JsonObject o = new JsonObject();
        o.addProperty("order_id", id);
        o.addProperty("order_sn", "CZ" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + id);
        o.addProperty("pay_amount", fmt(money));
        o.addProperty("order_status", 0);
        o.addProperty("paytype", payType);
        if (payType == 2) {
            // These payment arguments are not issued by WeChat Pay. The appid and partnerid are
            // fixed strings, the prepayid is built from the order id, and the sign is the hex
            // hashCode of that id. A real WeChat Pay app payment needs a prepay id issued by
            // WeChat and an MD5 signature over the fields made with the merchant key, so the
            // WeChat SDK is not expected to start a real payment with these values.
            JsonObject wx = new JsonObject();
            wx.addProperty("appid", "wx-stub");
            wx.addProperty("partnerid", "stub-partner");
            wx.addProperty("prepayid", "prepay-" + id);
            wx.addProperty("noncestr", Long.toHexString(s.random.nextLong()));
            wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.addProperty("signType", "MD5");
            wx.addProperty("sign", Integer.toHexString(id.hashCode()));
            o.add("wxpayarg", wx);
        }
        charges.add(o);
        return o;
    }

    // ---- addresses ----

    private JsonObject address(String id) {
        for (JsonElement e : addresses) {
            if (id.equals(StubServer.str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.Fail(0, "地址不存在");
    }

    /** Adds an address (no id; the first one becomes the default) or edits the one with the id. */
    private JsonElement saveAddress(StubServer.Call c) {
        if (c.param("name").isEmpty()) {
            throw new StubServer.Fail(0, "请填写收货人姓名");
        }
        if (!c.param("phone").matches("1\\d{10}")) {
            throw new StubServer.Fail(0, "请填写正确的手机号");
        }
        if (c.param("address").isEmpty()) {
            throw new StubServer.Fail(0, "请填写详细地址");
        }
        JsonObject a;
        if (c.param("id").isEmpty()) {
            a = new JsonObject();
            a.addProperty("id", String.valueOf(nextId++));
            a.addProperty("uid", StubServer.str(s.account, "mid"));
            a.addProperty("addtime", System.currentTimeMillis() / 1000);
            a.addProperty("defaults", addresses.size() == 0 ? 1 : 0);
            a.addProperty("isdel", 0);
            addresses.add(a);
        } else {
            a = address(c.param("id"));
        }
        for (String key : new String[]{"name", "phone", "address", "provinceid", "cityid", "areaid", "countryid"}) {
            a.addProperty(key, c.param(key));
        }
        return a;
    }
}
