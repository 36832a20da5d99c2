/*
 * Drives a WeChat payment through PayManager and checks which broadcast WXPayEntryActivity sends
 * back. The activity started by the pay request must answer with the cancel action. An intent from
 * PayResp.entryIntent with 0 and the same prepay id must answer with the success action.
 */
package com.lordemex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lordemex.channel.activity.mall.pay.PayManager;
import com.lordemex.channel.bean.entity.WxPay;
import com.lordemex.channel.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** WeChat's pay answer comes back through WXPayEntryActivity as the app's pay broadcast. */
@RunWith(RobolectricTestRunner.class)
public class WxPayCallbackTest {

    /**
     * Runs the entry activity through create, start and resume, and requires that it finished
     * itself. It returns the newest broadcast action, because the shadow application keeps every
     * broadcast sent so far. With no broadcast at all, get(-1) throws.
     */
    private String lastPayBroadcast(Intent entry) {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(WXPayEntryActivity.class, entry).setup().get();
        assertTrue(activity.isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void unpaidAnswerIsCancelledAndPaidIsSuccess() {
        Application app = RuntimeEnvironment.getApplication();
        WxPay pay = new WxPay();
        pay.appid = "wx-app";
        pay.prepayid = "prepay-1";
        PayManager.getInstance().wxPay(pay);
        // Runs the work posted to the main looper, so the entry activity has been started before
        // getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("com.lordemex.ui.wxapi.cancle.action", lastPayBroadcast(entry));

        assertEquals("com.lordemex.ui.wxapi.success.action", lastPayBroadcast(PayResp.entryIntent(app, 0, "prepay-1")));
    }
}
