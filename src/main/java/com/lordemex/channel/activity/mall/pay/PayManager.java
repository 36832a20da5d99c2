package com.lordemex.channel.activity.mall.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lordemex.channel.app.App;
import com.lordemex.channel.app.Constant;
import com.lordemex.channel.bean.entity.WxPay;
import com.lordemex.channel.utils.XLog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Hands a server-issued payment to WeChat or Alipay. The result comes back only as the
 * "com.lordemex.ui.wxapi.{success|fail|cancle}.action" broadcasts (see WXPayEntryActivity).
 */
public class PayManager {

    private static final String TAG = "[PayManager]";

    public static final String ACTION_PAY_FAIL = "com.lordemex.ui.wxapi.fail.action";

    private static PayManager instance;

    private PayManager() {
    }

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * Sends the pay request to WeChat; its answer arrives at WXPayEntryActivity.
     */
    public void wxPay(WxPay wxPay) {
        Context context = App.getsInstance();
        if (wxPay == null) {
            XLog.e("wxpayarg is null");
            sendFail(context);
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, Constant.APP_ID);
        api.registerApp(wxPay.appid);

        PayReq req = new PayReq();
        req.appId = wxPay.appid;
        req.partnerId = wxPay.partnerid;
        req.prepayId = wxPay.prepayid;
        req.nonceStr = wxPay.noncestr;
        req.timeStamp = wxPay.timestamp;
        req.packageValue = "Sign=WXPay";
        req.sign = wxPay.sign;
        if (!api.sendReq(req)) {
            sendFail(context);
        }
    }

    /**
     * There is no Alipay SDK in the app, so the order stays unpaid: the result is reported through
     * the same broadcast the WeChat callback sends on a failed payment.
     */
    public void zfbPay(Activity activity, String payAmount, String orderSn) {
        XLog.d(TAG, "alipay unavailable, order " + orderSn + " amount " + payAmount);
        sendFail(activity);
    }

    private void sendFail(Context context) {
        context.sendBroadcast(new Intent().setAction(ACTION_PAY_FAIL)
                .setPackage(context.getPackageName()));
    }
}
