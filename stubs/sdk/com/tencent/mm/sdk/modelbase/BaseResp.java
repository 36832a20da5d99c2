// Stand-in for the old WeChat SDK's response base (com.tencent.mm.sdk.modelbase.BaseResp). A response travels to
// the app's entry activity as intent extras written by toBundle and read back by fromBundle.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    /** Extras keys. */
    public static final String KEY_TYPE = "wx_resp_type", KEY_ERR_CODE = "wx_resp_err_code",
            KEY_ERR_STR = "wx_resp_err_str", KEY_TRANSACTION = "wx_resp_transaction";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    /** The command type; 5 is pay. */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        errStr = bundle.getString(KEY_ERR_STR);
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
