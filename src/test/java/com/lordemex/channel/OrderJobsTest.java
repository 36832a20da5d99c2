/*
 * Robolectric tests of the order flow against the StubServer: buying goods in ConfirmOrderAct,
 * paying in PayAct, the status tabs of OrderListAct, the actions of OrderDetailAct and
 * ChangePriceAct. Each test drives the screens through taps and confirm dialogs, then checks both
 * the views and the server's JSON state, read again through order() and balance() after every
 * action. Helpers from GoodsJobsTest (await, shows, toast, item, bridge, nextStarted, button,
 * click) do the polling and lookups. Started intents are not run by Robolectric, so each test
 * feeds the intent a tap produced into a fresh activity, or back through receiveResult. The static
 * OrderListAdapter.isPay flag is shared by all tests and is reset in setUp.
 */
package com.lordemex.channel;

import static com.lordemex.channel.GoodsJobsTest.await;
import static com.lordemex.channel.GoodsJobsTest.shows;
import static com.lordemex.channel.GoodsJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.activity.mall.AutoAdapter;
import com.lordemex.channel.activity.mall.goods.GoodsAct;
import com.lordemex.channel.activity.mall.order.ChangePriceAct;
import com.lordemex.channel.activity.mall.order.ConfirmOrderAct;
import com.lordemex.channel.activity.mall.order.OrderDetailAct;
import com.lordemex.channel.activity.mall.order.OrderListAct;
import com.lordemex.channel.activity.mall.order.OrderListAdapter;
import com.lordemex.channel.activity.mall.pay.PayAct;
import com.lordemex.channel.activity.mall.pay.SuccessAct;
import com.lordemex.channel.activity.mine.wallet.PayPwdAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.AutoItem;
import com.lordemex.channel.bean.entity.Order;
import com.lordemex.channel.wxapi.WXPayEntryActivity;
import com.lordemex.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Confirm order, pay, the order list, the order detail's actions and the price change. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * The stub server is taken from TestEnv. Its state(...) JSON is where the tests see what a
     * request changed.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        TestEnv.signIn();
        // isPay is static and survives from one test to the next, and the list test leaves it
        // changed, so it is set back to true before each test.
        OrderListAdapter.isPay = true;
    }

    private JsonObject order(String id) {
        // The order is looked up by order_id in the server's "orders" state on every call, so each
        // poll sees the latest value.
        return GoodsJobsTest.item(server, "orders", "order_id", id);
    }

    private Callable<Boolean> orderHas(final String id, final String key, final String value) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return value.equals(order(id).get(key).getAsString());
            }
        };
    }

    /** ConfirmOrderAct as the goods page's buy button opens it. */
    private ConfirmOrderAct buy(String goodsId) throws Exception {
        // This builds the same action a list item carries, so AutoAdapter's intent opens GoodsAct
        // as a tap would.
        AutoItem.Action action = new AutoItem.Action();
        action.type = "goods";
        action.id = goodsId;
        GoodsAct goods = Robolectric.buildActivity(GoodsAct.class,
                AutoAdapter.getActionIntent(RuntimeEnvironment.getApplication(), action)).setup().get();
        // The wait for a "¥" price ensures the goods have loaded before the buy button is tapped.
        await(shows(goods.findViewById(R.id.act_goods_lv), "¥"));
        goods.findViewById(R.id.view_goods_details_pay_bottom_btn).performClick();
        // The intent the buy button started is fed into a new ConfirmOrderAct, because Robolectric
        // does not launch it by itself.
        return Robolectric.buildActivity(ConfirmOrderAct.class, GoodsJobsTest.nextStarted()).setup().get();
    }

    @Test
    public void confirmOrderKeepsToTheStockAndCreatesTheOrder() throws Exception {
        int stock = GoodsJobsTest.item(server, "goods", "id", "204").get("num").getAsInt();
        int orders = server.state("orders").getAsJsonArray().size();
        final ConfirmOrderAct act = buy("204");
        EditText num = (EditText) act.findViewById(R.id.tv_num);
        // stock + 2 taps try to go past the stock, and the quantity stops at the stock.
        for (int i = 0; i < stock + 2; i++) {
            act.findViewById(R.id.tv_add).performClick();
        }
        assertEquals(String.valueOf(stock), num.getText().toString()); // no more than the stock
        // The loop makes stock - 2 taps, which brings the quantity from stock down to 2. For
        // example, a stock of 5 gives 3 taps and a quantity of 2.
        for (int i = 2; i < stock; i++) {
            act.findViewById(R.id.tv_minus).performClick();
        }
        // For a quantity of 2 the total is 398.00, which is 199.00 each.
        assertEquals("¥398.00", ((TextView) act.findViewById(R.id.act_confirm_order_money_tv)).getText().toString());
        act.findViewById(R.id.act_pay_order_pay_btn).performClick();
        // The order is created by an asynchronous request, and the page finishes once the order
        // exists.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return act.isFinishing();
            }
        });
        Intent next = GoodsJobsTest.nextStarted();
        assertEquals(OrderDetailAct.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(OrderDetailAct.EXTRA_IS_OPEN_PAY, false));
        Order order = (Order) next.getSerializableExtra(OrderDetailAct.EXTRA_ORDER);
        assertEquals("398.00", order.pay_amount);
        assertEquals(2, order.goods_num);
        // Exactly one order is added and the stock drops by the quantity of 2.
        assertEquals(orders + 1, server.state("orders").getAsJsonArray().size());
        assertEquals(stock - 2, GoodsJobsTest.item(server, "goods", "id", "204").get("num").getAsInt());

        // the bridge's addOrder: the goods fetched by id, with the page's quantity
        final ConfirmOrderAct fromPage = Robolectric.buildActivity(ConfirmOrderAct.class,
                GoodsJobsTest.bridge("addOrder", "{\"goodsId\":\"204\",\"buyNum\":2}")).setup().get();
        await(shows(fromPage.findViewById(R.id.act_confirm_order_name_tv), "重疾险理赔咨询服务"));
        assertEquals("2", ((EditText) fromPage.findViewById(R.id.tv_num)).getText().toString());
        fromPage.findViewById(R.id.act_pay_order_pay_btn).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return fromPage.isFinishing();
            }
        });
        assertEquals(OrderDetailAct.class.getName(), GoodsJobsTest.nextStarted().getComponent().getClassName());
        // Two orders of 2 each have now taken 4 off the stock.
        assertEquals(stock - 4, GoodsJobsTest.item(server, "goods", "id", "204").get("num").getAsInt());

        // taking a 求购 makes an order without payment and shows the success page
        final ConfirmOrderAct take = buy("209");
        take.findViewById(R.id.act_pay_order_pay_btn).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return take.isFinishing();
            }
        });
        next = GoodsJobsTest.nextStarted();
        // A 求购 goods skips payment and goes straight to SuccessAct with the success flag.
        assertEquals(SuccessAct.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("EXTRA_TYPE_PAT_SUCCESS", false));
    }

    private OrderDetailAct detail(String orderId, String button) throws Exception {
        OrderDetailAct detail = Robolectric.buildActivity(OrderDetailAct.class,
                new Intent().putExtra(OrderDetailAct.EXTRA_ORDER_ID, orderId)).setup().get();
        // on a timeout the message tells what the screen and the last toast showed
        assertTrue(TestEnv.shownText(detail.getWindow().getDecorView()) + " / " + ShadowToast.getTextOfLatestToast(),
                TestEnv.idleUntil(shows(detail.findViewById(R.id.act_order_btn_layout), button)));
        return detail;
    }

    private static void click(Activity act, String button) {
        View b = GoodsJobsTest.button((ViewGroup) act.findViewById(R.id.act_order_btn_layout), button);
        // The button is found by its text in the detail's button row. A missing one fails with its
        // label as the message.
        assertNotNull(button, b);
        b.performClick();
    }

    /** PayAct as the order detail's 去付款 opens it, once its order and balance arrived. */
    private PayAct pay(String orderId) throws Exception {
        OrderDetailAct detail = detail(orderId, "去付款");
        // A pay tap earlier in the same test can leave the static flag false, since a tap turns it
        // off (see the list test), so it is set again before each tap.
        OrderListAdapter.isPay = true;
        click(detail, "去付款");
        final PayAct pay = Robolectric.buildActivity(PayAct.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The label starts with 余额支付 only after the order and the balance have arrived, so
                // the checks below see loaded data.
                return ((TextView) pay.findViewById(R.id.act_pay_my_price_view)).getText().toString().startsWith("余额支付");
            }
        });
        return pay;
    }

    private double balance() {
        return server.state("wallet").getAsJsonObject().get("account").getAsDouble();
    }

    @Test
    public void balancePayTakesThePayPasswordAndTheBalance() throws Exception {
        final PayAct pay = pay("5001");
        double before = balance();
        // With enough balance, the balance method is preselected.
        assertTrue(((CheckBox) pay.findViewById(R.id.act_pay_balance_cb)).isChecked());
        pay.findViewById(R.id.act_pay_btn).performClick();
        assertEquals("支付密码", ((TextView) pay.findViewById(R.id.act_pay_title_view)).getText().toString());
        EditText pwd = (EditText) pay.findViewById(R.id.act_pay_pwd_view);
        String right = server.state("account").getAsJsonObject().get("pay_pwd").getAsString();
        // The wrong password is chosen to differ from the server's: 111111 if the right one is
        // 000000, otherwise 000000.
        pwd.setText("000000".equals(right) ? "111111" : "000000");
        await(toast("支付密码错误"));
        // After a wrong password the field is cleared and the order's pay_status stays 1.
        assertEquals("", pwd.getText().toString());
        assertEquals("1", order("5001").get("pay_status").getAsString());

        // back to the methods and 支付 again: the password still pays once
        pay.findViewById(R.id.act_pay_back_view).performClick();
        pay.findViewById(R.id.act_pay_btn).performClick();
        // The toast count is recorded so the later check can show that a successful payment adds
        // no toast.
        int toasts = ShadowToast.shownToastCount();
        pwd.setText(right);
        // The order moves to order_status 2 once the payment goes through.
        await(orderHas("5001", "order_status", "2"));
        // The balance drops by the order's 199, within 0.001 to allow for double rounding.
        assertEquals(before - 199, balance(), 0.001);
        // The newest wallet log entry is at index 0.
        assertEquals("-199.00", server.state("wallet").getAsJsonObject().getAsJsonArray("logs")
                .get(0).getAsJsonObject().get("money").getAsString());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return pay.isFinishing();
            }
        });
        // The finished PayAct returns RESULT_OK to the order detail.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(toasts, ShadowToast.shownToastCount());

        // too little balance: the balance row stays off
        PayAct dear = pay("5006");
        // The balance of order 5006's payer does not cover it, so the balance row is disabled and
        // its checkbox is off.
        assertFalse(dear.findViewById(R.id.act_pay_check_balance_layout).isEnabled());
        assertFalse(((CheckBox) dear.findViewById(R.id.act_pay_balance_cb)).isChecked());
    }

    @Test
    public void withoutPayPasswordOpensPayPwd() throws Exception {
        PayAct pay = pay("5013");
        // The flag on App's user is cleared after PayAct has loaded, so the pay tap takes the path
        // for a user without a pay password.
        App.getsInstance().getUser_2().has_pay_password = 0;
        pay.findViewById(R.id.act_pay_btn).performClick();
        // dialog_pwd_r is the confirming button of the dialog that opens PayPwdAct.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pwd_r).performClick();
        Intent next = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(PayPwdAct.class.getName(), next.getComponent().getClassName());
        // once it is set, the password page shows
        shadowOf(pay).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals("支付密码", ((TextView) pay.findViewById(R.id.act_pay_title_view)).getText().toString());
    }

    @Test
    public void paySheetOpensOnceUntilItCloses() throws Exception {
        OrderDetailAct detail = detail("5013", "去付款");
        click(detail, "去付款");
        // Reading the next for-result intent removes it, so the null after the second tap shows
        // that no second PayAct was started.
        Intent first = shadowOf(detail).getNextStartedActivityForResult().intent;
        click(detail, "去付款"); // a second tap opens no second sheet
        assertEquals(null, shadowOf(detail).getNextStartedActivityForResult());
        // Destroying the PayAct built from the first intent closes the sheet, after which a tap
        // opens one again.
        Robolectric.buildActivity(PayAct.class, first).setup().destroy();
        click(detail, "去付款");
        assertNotNull(shadowOf(detail).getNextStartedActivityForResult());
    }

    @Test
    public void weChatAndAlipayAnswerUnpaid() throws Exception {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // The package manager now reports the WeChat package as installed and resolves the alipays
        // view intent to an Alipay activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        ResolveInfo ali = new ResolveInfo();
        ali.activityInfo = new ActivityInfo();
        ali.activityInfo.packageName = "com.eg.android.AlipayGphone";
        ali.activityInfo.name = "com.alipay.PayActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), ali);

        final PayAct pay = pay("5013");
        pay.findViewById(R.id.act_pay_check_wx_layout).performClick();
        pay.findViewById(R.id.act_pay_btn).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in the queue, so nextStarted below can still take it for
                // WXPayEntryActivity.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                return next != null && WXPayEntryActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        Robolectric.buildActivity(WXPayEntryActivity.class, GoodsJobsTest.nextStarted()).setup();
        // The WeChat entry activity answers with the 取消支付 toast, and PayAct's result becomes
        // RESULT_ERR.
        await(toast("取消支付"));
        assertEquals(PayAct.RESULT_ERR, shadowOf(pay).getResultCode());

        pay.findViewById(R.id.act_pay_check_zfb_layout).performClick();
        pay.findViewById(R.id.act_pay_btn).performClick();
        // The Alipay path ends in 支付失败, and both the pay status and the order status stay at 1.
        await(toast("支付失败"));
        assertEquals("1", order("5013").get("pay_status").getAsString());
        assertEquals("1", order("5013").get("order_status").getAsString());
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        // The adapter is checked on every pass, so a list without an adapter yields an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only Order items are collected, so header and footer positions are left out.
            if (item instanceof Order) {
                ids.add(((Order) item).order_id);
            }
        }
        return ids;
    }

    private static ListView tab(OrderListAct act, int position) {
        Fragment page = act.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.act_order_list_pager + ":" + position);
        return ((PullToRefreshListView) page.getView().findViewById(R.id.fragment_order_list_view)).getRefreshableView();
    }

    @Test
    public void orderListTabsByStatusAndRefreshAfterAChange() throws Exception {
        OrderListAct act = Robolectric.buildActivity(OrderListAct.class,
                GoodsJobsTest.bridge("goOrderList", "null")).setup().get();
        // Tab 4 holds completed orders and tab 1 unpaid ones, as the ids waited for below show.
        final ListView done = tab(act, 4);
        final ListView unpaid = tab(act, 1);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ids(done).contains("5004") && ids(unpaid).contains("5012");
            }
        });
        assertFalse(ids(done).contains("5012"));
        assertTrue(TestEnv.shownText(done).contains("已完成"));

        // a row opens the detail; cancelling there refreshes the tab
        int index = ids(unpaid).indexOf("5012");
        // ids() skips non-Order positions, so the header count is added to turn the index into an
        // adapter position.
        unpaid.performItemClick(unpaid.getChildAt(0), unpaid.getHeaderViewsCount() + index, index);
        // The row starts OrderDetailAct for a result, with the order id as an extra.
        Intent open = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals("5012", open.getStringExtra(OrderDetailAct.EXTRA_ORDER_ID));
        final OrderDetailAct detail = detail("5012", "取消订单");
        click(detail, "取消订单");
        // dialog_pwd_r confirms the cancel.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pwd_r).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(detail).getResultCode() == OrderDetailAct.RESULT_CHANGED;
            }
        });
        assertEquals("-1", order("5012").get("order_status").getAsString());
        // RESULT_CHANGED is handed back to the list, which makes the tab reload.
        shadowOf(act).receiveResult(open, OrderDetailAct.RESULT_CHANGED, null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The list must also be non-empty, so a list that was cleared and not yet reloaded
                // does not count as refreshed.
                return !ids(unpaid).contains("5012") && ids(unpaid).size() > 0;
            }
        });

        // a row's pay button: the PayAct result reaches the tab, which frees the next payment
        GoodsJobsTest.click(unpaid, "车险续保客户名单", "去付款");
        // Tapping a row's pay button turns the static flag off while PayAct is open.
        assertFalse(OrderListAdapter.isPay);
        Intent payIntent = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(PayAct.class.getName(), payIntent.getComponent().getClassName());
        // Any PayAct result, even RESULT_CANCELED, turns the flag back on.
        shadowOf(act).receiveResult(payIntent, Activity.RESULT_CANCELED, null);
        assertTrue(OrderListAdapter.isPay);
    }

    @Test
    public void aRotationRebuildsEachOrderTabWithItsStatus() throws Exception {
        ActivityController<OrderListAct> c = Robolectric.buildActivity(OrderListAct.class,
                GoodsJobsTest.bridge("goOrderList", "null")).setup();
        // The activity is recreated right after setup, so the tabs must get their status back from
        // the saved state.
        c.recreate();
        final ListView done = tab(c.get(), 4);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ids(done).contains("5004");
            }
        });
        assertFalse(ids(done).contains("5012"));
    }

    /** Runs one action of the detail after its confirm; returns the detail. */
    private OrderDetailAct act(String orderId, String button) throws Exception {
        OrderDetailAct detail = detail(orderId, button);
        click(detail, button);
        // dialog_pwd_r confirms the action, while dialog_pwd_l in the test below cancels it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pwd_r).performClick();
        return detail;
    }

    @Test
    public void orderDetailActionsMoveTheOrder() throws Exception {
        // 取消 in the confirm leaves the order as it is
        OrderDetailAct detail = detail("5008", "发货");
        click(detail, "发货");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pwd_l).performClick();
        // Idling lets any queued work run before the status is checked as unchanged.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", order("5008").get("order_status").getAsString());

        detail = act("5008", "发货");
        // After 发货 the order moves to status 3, and the detail's label shows 待收货.
        await(orderHas("5008", "order_status", "3"));
        await(shows(detail.findViewById(R.id.act_order_statue_view), "待收货"));
        act("5003", "确认收货");
        await(orderHas("5003", "order_status", "4"));
        act("5002", "申请退款");
        await(orderHas("5002", "pay_status", "5"));
        act("5011", "取消退款");
        await(orderHas("5011", "pay_status", "2"));
        act("5009", "同意退款");
        await(orderHas("5009", "pay_status", "7"));
        act("5010", "提交折扣");
        // After the discount is submitted, the server stores the new pay_amount as a two-decimal
        // string.
        await(orderHas("5010", "pay_amount", "378.10"));
        detail = act("5010", "取消订单");
        await(orderHas("5010", "order_status", "-1"));
        // the detail's reload ends before the next test starts
        await(shows(detail.findViewById(R.id.act_order_statue_desc_view), "订单已取消"));
    }

    @Test
    public void changePriceShowsInTheDetail() throws Exception {
        final OrderDetailAct detail = detail("5007", "修改价格");
        click(detail, "修改价格");
        Intent open = shadowOf(detail).getNextStartedActivityForResult().intent;
        final ChangePriceAct change = Robolectric.buildActivity(ChangePriceAct.class, open).setup().get();
        // The current price is shown with a "¥" sign and two decimals.
        assertEquals("¥99.00", ((TextView) change.findViewById(R.id.act_change_price_now_price_tv)).getText().toString());
        change.findViewById(R.id.act_change_ok_tv).performClick();
        // Confirming with an empty amount shows the 请输入改价金额 toast and sends nothing.
        assertEquals("请输入改价金额", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.act_change_price_et)).setText("88.8");
        change.findViewById(R.id.act_change_ok_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pwd_r).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return change.isFinishing();
            }
        });
        // The entered 88.8 is stored with two decimals, as 88.80.
        assertEquals("88.80", order("5007").get("pay_amount").getAsString());
        // The RESULT_OK is handed back to the detail, which reloads the order and shows the new
        // price.
        shadowOf(detail).receiveResult(open, Activity.RESULT_OK, null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "¥88.80".equals(((TextView) detail.findViewById(R.id.act_order_price_view)).getText().toString());
            }
        });
    }
}
