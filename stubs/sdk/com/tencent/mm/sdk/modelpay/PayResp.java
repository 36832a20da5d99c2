// Stand-in for the old WeChat SDK's pay response (com.tencent.mm.sdk.modelpay.PayResp), type 5.
package com.tencent.mm.sdk.modelpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public static final String KEY_PREPAY_ID = "wx_pay_prepay_id", KEY_EXT_DATA = "wx_pay_ext_data";

    public String prepayId;
    public String extData;

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString(KEY_PREPAY_ID, prepayId);
        bundle.putString(KEY_EXT_DATA, extData);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        prepayId = bundle.getString(KEY_PREPAY_ID);
        extData = bundle.getString(KEY_EXT_DATA);
    }

    /**
     * The intent with which WeChat returns a pay result to the app: it starts
     * <packageName>.wxapi.WXPayEntryActivity with this response in its extras.
     */
    public static Intent entryIntent(Context context, PayResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        return new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity")
                .putExtras(extras);
    }

    /** entryIntent for a response with only errCode set (0 paid, -1 failed, -2 cancelled). */
    public static Intent entryIntent(Context context, int errCode, String prepayId) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = prepayId;
        return entryIntent(context, resp);
    }
}
