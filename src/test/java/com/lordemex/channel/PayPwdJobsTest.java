/*
 * Drives the pay-password and recharge screens under Robolectric against a StubServer, and checks
 * the account JSON that the server holds. setUp signs in, takes the account object from
 * WalletState and remembers its seeded pay_pwd. restore() writes that password back and sets
 * has_pay_password to 1, because the tests change this shared account in place. fromSettings opens
 * PayPwdAct the way the settings row does and hands the started intent to opened, which builds the
 * screen and waits for the expected panel. type feeds PINs one after another into the single
 * password field, and waitForFinish waits for a successful finish.
 */
package com.lordemex.channel;

import static com.lordemex.channel.WalletJobsTest.nextStarted;
import static com.lordemex.channel.WalletJobsTest.waitFor;
import static com.lordemex.channel.WalletJobsTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordemex.channel.activity.mall.pay.PayAct;
import com.lordemex.channel.activity.mine.set.SettingAct;
import com.lordemex.channel.activity.mine.wallet.PayPwdAct;
import com.lordemex.channel.activity.mine.wallet.RechargeAct;
import com.lordemex.channel.bean.entity.Order;
import com.lordemex.channel.http.api.BaseApi;
import com.lordemex.channel.http.api.OrderApi;
import com.lordemex.channel.wxapi.WXPayEntryActivity;
import com.lordemex.util.AsyncCallback;
import com.lordemex.stub.StubServer;
import com.lordemex.stub.WalletState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The pay password (set, reset by the old one or by an SMS code) and recharge. */
@RunWith(RobolectricTestRunner.class)
public class PayPwdJobsTest {

    /**
     * Comes from TestEnv, so the password screens and the assertions talk to the same server.
     */
    private StubServer server;
    /**
     * The server's live account object: tests change its properties before opening a screen and
     * read them afterwards to see what the screen changed.
     */
    private JsonObject account;
    /**
     * The account's starting pay password, used as the known-correct old password and put back by
     * restore().
     */
    private String seededPwd;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        account = WalletState.account(server);
        seededPwd = account.get("pay_pwd").getAsString();
        TestEnv.signIn();
    }

    @After
    public void restore() {
        // Undoes any password change and the cleared flag from firstPayPasswordIsTypedTwice, so
        // the next test starts from the seeded account.
        account.addProperty("pay_pwd", seededPwd);
        account.addProperty("has_pay_password", 1);
    }

    /** PayPwdAct as the settings row opens it, once the account has loaded. */
    private PayPwdAct fromSettings(final int panel) throws Exception {
        Activity settings = Robolectric.buildActivity(SettingAct.class).setup().get();
        // Throws away the intent that SettingAct started during setup, so the next nextStarted()
        // returns the one from the row click.
        nextStarted();
        settings.findViewById(R.id.act_setting_pwd_item).performClick();
        return opened(nextStarted(), panel);
    }

    private PayPwdAct opened(Intent intent, final int panel) throws Exception {
        assertEquals(PayPwdAct.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the started intent, so it gets whatever extras the caller put
        // in.
        final PayPwdAct act = Robolectric.buildActivity(PayPwdAct.class, intent).setup().get();
        // Which panel shows depends on has_pay_password, which is known only after loading, so the
        // test polls rather than checking at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return act.findViewById(panel).isShown();
            }
        });
        return act;
    }

    /**
     * Each string replaces the whole field text, one PIN per step of the screen: first and confirm
     * when setting, or old, new and confirm when resetting.
     */
    private static void type(Activity act, String... pins) {
        for (String pin : pins) {
            ((EditText) act.findViewById(R.id.act_pay_pwd_view)).setText(pin);
        }
    }

    private static void waitForFinish(final Activity act) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return act.isFinishing();
            }
        });
        // Both the toast and RESULT_OK are required, so a finish for any other reason fails the
        // test.
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }

    @Test
    public void firstPayPasswordIsTypedTwice() throws Exception {
        // With the flag cleared, the screen shows the set panel instead of the reset panel.
        account.addProperty("has_pay_password", 0);
        PayPwdAct act = fromSettings(R.id.view_pay_pwd_layout);
        // A confirm PIN that differs gives the mismatch toast, and the screen stays open for
        // another try.
        type(act, "246810", "246811");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(act, "246810", "246810");
        waitForFinish(act);
        assertEquals("246810", account.get("pay_pwd").getAsString());
        assertEquals(1, account.get("has_pay_password").getAsInt());
    }

    @Test
    public void resetByTheOldPasswordWhichTheStandInChecks() throws Exception {
        PayPwdAct act = fromSettings(R.id.view_reset_pay_pwd_layout);
        act.findViewById(R.id.view_reset_pay_pwd_one_item).performClick();
        assertTrue(act.findViewById(R.id.act_pay_pwd_view).isShown());
        // The wrong old password is picked so it differs from the seed: 111111 if the seed is
        // 000000, otherwise 000000.
        type(act, seededPwd.equals("000000") ? "111111" : "000000", "135790", "135790");
        waitForToast("原支付密码错误");
        // The server rejected the old password, so pay_pwd is unchanged.
        assertEquals(seededPwd, account.get("pay_pwd").getAsString());

        // Clicking the old-password item again restarts the flow from the first PIN.
        act.findViewById(R.id.view_reset_pay_pwd_one_item).performClick();
        type(act, seededPwd, "135790", "135791");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(act, seededPwd, "135790", "135790");
        waitForFinish(act);
        assertEquals("135790", account.get("pay_pwd").getAsString());
    }

    @Test
    public void resetByAnSmsCode() throws Exception {
        PayPwdAct act = fromSettings(R.id.view_reset_pay_pwd_layout);
        act.findViewById(R.id.view_reset_pay_pwd_two_item).performClick();
        assertTrue(act.findViewById(R.id.auth_code_et).isShown());
        // Next with an empty code field only shows a toast and does not move on.
        act.findViewById(R.id.auth_next_btn).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Asks the server for a code; the server records it, so codeFor can read it back for the
        // account's mobile.
        act.findViewById(R.id.auth_code_tv).performClick();
        waitForToast("验证码发送成功");
        ((EditText) act.findViewById(R.id.auth_code_et)).setText(server.codeFor(account.get("mobile").getAsString()));
        act.findViewById(R.id.auth_next_btn).performClick();
        // Once the code is accepted, the screen takes the new PIN twice.
        type(act, "975310", "975310");
        waitForFinish(act);
        assertEquals("975310", account.get("pay_pwd").getAsString());
    }

    @Test
    public void payActsForgetLinkResetsAndTheBalancePaymentTakesTheNewPassword() throws Exception {
        // A one-element array, so the anonymous callback can hand out the order it receives.
        final Order[] order = new Order[1];
        OrderApi.order("204", 1, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                order[0] = (Order) obj;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return order[0] != null;
            }
        });
        final PayAct pay = Robolectric.buildActivity(PayAct.class,
                new Intent().putExtra(PayAct.EXTRA_ORDER_ID, order[0].order_id)).setup().get();
        // Waits until PayAct has loaded and shows the balance-payment text, before the forget link
        // is used.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) pay.findViewById(R.id.act_pay_my_price_view)).getText().toString().startsWith("余额支付");
            }
        });
        // Drops whatever PayAct started during setup, so the next call returns the forget link's
        // intent.
        nextStarted();
        pay.findViewById(R.id.act_pay_forget_pwd_tv).performClick();
        PayPwdAct act = opened(nextStarted(), R.id.view_reset_pay_pwd_layout);
        act.findViewById(R.id.view_reset_pay_pwd_one_item).performClick();
        type(act, seededPwd, "864200", "864200");
        waitForFinish(act);

        // The balance after the reset and before paying is the base for the debit check.
        final double before = Double.parseDouble(WalletState.balance(server));
        pay.findViewById(R.id.act_pay_btn).performClick();
        EditText pwd = (EditText) pay.findViewById(R.id.act_pay_pwd_view);
        // After the reset, the old password must be rejected at payment.
        pwd.setText(seededPwd);
        waitForToast("支付密码错误");
        pwd.setText("864200");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Double.parseDouble(WalletState.balance(server)) < before;
            }
        });
        // The debit must equal the order's pay_amount within 0.001; for example, 100.00 before and
        // 30.00 due must leave 70.00.
        assertEquals(before - Double.parseDouble(order[0].pay_amount), Double.parseDouble(WalletState.balance(server)), 0.001);
    }

    @Test
    public void rechargeMakesAnOrderThatWeChatLeavesUnpaid() throws Exception {
        // Registering the com.tencent.mm package makes the WeChat choice find the app installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Activity act = Robolectric.buildActivity(RechargeAct.class).setup().get();
        View submit = act.findViewById(R.id.act_recharge_submit_btn);
        // Submitting with no amount only shows a toast.
        submit.performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());

        String balance = WalletState.balance(server);
        ((TextView) act.findViewById(R.id.act_recharge_money_et)).setText("50");
        act.findViewById(R.id.act_recharge_wechat_layout).performClick();
        // Drops what the WeChat choice started, so later nextStarted() calls see only the payment
        // intent.
        nextStarted();
        // an order that fails to reach the server leaves the button to try again
        String path = BaseApi.BASE_PATH;
        // Port 1 on the loopback address refuses the connection, so the create-order request ends
        // in the network-error toast.
        BaseApi.BASE_PATH = "http://127.0.0.1:1/v3"; // nothing listens there
        try {
            submit.performClick();
            waitForToast("网络访问异常");
        } finally {
            BaseApi.BASE_PATH = path;
        }
        // After the failed request the button must be enabled again for a retry.
        assertTrue(submit.isEnabled());
        submit.performClick();
        final Intent[] wechatPay = new Intent[1];
        // Consumes started intents while polling, until the payment intent appears.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                wechatPay[0] = nextStarted();
                return wechatPay[0] != null;
            }
        });
        assertEquals(WXPayEntryActivity.class.getName(), wechatPay[0].getComponent().getClassName());
        assertEquals("50.00", WalletState.lastCharge(server, "pay_amount"));
        // The charge order exists with pay_amount 50.00 and order_status 0 before any answer comes
        // back.
        assertEquals("0", WalletState.lastCharge(server, "order_status"));
        // Opening WXPayEntryActivity with that intent, with no payment made, must end in the
        // cancel toast, an enabled button and an unchanged balance.
        Robolectric.buildActivity(WXPayEntryActivity.class, wechatPay[0]).setup();
        waitForToast("取消充值");
        assertTrue(submit.isEnabled());
        assertEquals(balance, WalletState.balance(server));
    }
}
