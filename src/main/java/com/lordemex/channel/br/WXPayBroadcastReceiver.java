/*
 * Receives payment-result broadcasts and passes them to the IPaymentInterface callback given at
 * construction. A success action calls onPaySuccess, while the failure and cancel actions both
 * call onPayFail with different messages.
 */
package com.lordemex.channel.br;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordemex.channel.activity.mall.pay.IPaymentInterface;
import com.lordemex.channel.utils.XLog;

public class WXPayBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "WXPayBroadcastReceiver";
    private IPaymentInterface callback = null;

    public WXPayBroadcastReceiver(IPaymentInterface mCallback) {
        callback = mCallback;
    }

    /**
     * With a null callback every broadcast is ignored, and actions other than the three listed do
     * nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(callback != null) {
            if(action.equals("com.lordemex.ui.wxapi.success.action")) { // 支付成功
                XLog.d(TAG,"支付成功");
                callback.onPaySuccess();
            } else if(action.equals("com.lordemex.ui.wxapi.fail.action")) { // 支付失败
                callback.onPayFail("支付失败");
            } else if(action.equals("com.lordemex.ui.wxapi.cancle.action")) { // 取消支付
                callback.onPayFail("取消支付");
            }
        }

    }
}
