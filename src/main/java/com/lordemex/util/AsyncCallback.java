/*
 * Base class for asynchronous results: subclasses supply onSuccess, and onFail logs the error,
 * shows its message and dismisses the loading dialog.
 */
package com.lordemex.util;

import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;

/**
 * 异步回调
 * 
 */
public abstract class AsyncCallback {
    /**
     * Holds a result object and forwards each call to the enclosing callback instance.
     */
    public class AsyncCallbackProxy {
        public Object obj;

        public AsyncCallbackProxy(Object obj) {
            this.obj = obj;
        }

        public void onSuccess() {
            AsyncCallback.this.onSuccess(obj);
        }

        public void onFail(int ret, String msg) {
            AsyncCallback.this.onFail(ret, msg);
        }
    };

    /**
     * Subclasses that override this lose the toast and dialog dismissal unless they call super.
     */
    public void onFail(int ret, String msg) {
        XLog.e("fail ret:" + ret + " msg:" + msg);
        UIUtils.toastShort(msg);
        UIUtils.dismissLoadingDialog();
    }

    public abstract void onSuccess(Object obj);
}
