// Stand-in for the old WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory). WeChat pay is billing and
// can't be had: a PayReq comes back to the app as WeChat returns it, by starting <packageName>.wxapi.WXPayEntryActivity
// with a pay response (PayResp, type 5), always unpaid: errCode -2 (cancelled).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInAPI(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
    }

    private static class StandInAPI implements IWXAPI {
        private final Context context;
        private String appId;

        StandInAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Any request other than a PayReq returns false here and goes nowhere, while the SDK
            // also passes other requests, such as shares, to WeChat.
            if (!(req instanceof PayReq)) return false;
            PayResp resp = new PayResp();
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            resp.errStr = "unpaid";
            resp.prepayId = ((PayReq) req).prepayId;
            resp.extData = ((PayReq) req).extData;
            resp.transaction = req.transaction;
            final Intent intent = PayResp.entryIntent(context, resp).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey(BaseResp.KEY_TYPE) || handler == null) return false;
            if (extras.getInt(BaseResp.KEY_TYPE) != 5) return false;
            PayResp resp = new PayResp();
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
