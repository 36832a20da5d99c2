/*
 * Receives the result of a WeChat payment and passes it to the rest of the app as a broadcast.
 * onCreate builds the WeChat API with the app id and hands it the launching intent, with this
 * activity as the event handler. onNewIntent repeats that for an intent delivered to an instance
 * that already exists. Payment responses reaching onResp become one of three app-local broadcast
 * actions, after which the activity closes.
 */
package com.lordemex.channel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lordemex.channel.app.Constant;
import com.lordemex.channel.utils.XLog;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    /**
     * Set only in onCreate, so onNewIntent relies on onCreate having run first.
     */
    private IWXAPI               WQX_API;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any content view is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WQX_API = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
        WQX_API.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it rather than the launching
        // one.
        setIntent(intent);
        WQX_API.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only type 5 responses are acted on; the error code picks the broadcast, e.g. 0 sends
        // success, -2 sends cancel, and -1 or any other value sends fail.
        XLog.d(TAG, "onPayFinish, errCode = " + resp.errCode + " type = " + resp.getType()
                        + "str = " + resp.errStr);
        // 5: pay response
        if (resp.getType() == 5) {
            // 0 succ, -1 error, -2 cancle;
            if (resp.errCode == 0) {
                XLog.d(TAG, "支付成功 PAY_SUCCESS_ACTION");
                // setPackage limits delivery to receivers inside this app.
                sendBroadcast(new Intent().setAction("com.lordemex.ui.wxapi.success.action")
                        .setPackage(getPackageName()));
                finish();
            } else if (resp.errCode == -2) {
                sendBroadcast(new Intent().setAction("com.lordemex.ui.wxapi.cancle.action")
                        .setPackage(getPackageName()));
                finish();
            } else {
                sendBroadcast(new Intent().setAction("com.lordemex.ui.wxapi.fail.action")
                        .setPackage(getPackageName()));
                finish();
            }
        }
    }
}
