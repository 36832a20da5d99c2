/*
 * Places a phone call for an activity through a single shared instance, asking for the runtime
 * call permission first on Android 6.0 and later. initCall stores the activity, number and
 * callback, then either dials at once or requests permissions. onRequestPermissionsResult and
 * onActivityResult have to be forwarded here by the activity, and they act on whatever initCall
 * stored last. Results reach the caller through PhoneCallback: onCallSuccess after the dialer
 * returns, or onFailed with -1 for a permission problem and -2 for a blank number.
 */
package com.lordemex.channel.activity.customer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.lordemex.channel.utils.XLog;

public class CallService {
    private static final String TAG = "CallService";

    /**
     * Shared instance; each initCall overwrites the activity, callback and number held in it, so
     * only the latest request is tracked.
     */
    private static CallService instance;
    private Activity activity;

    public static final int REQUEST_CODE_CALL_PHONE = 100;
    public static final int REQUEST_CODE_SMS_PHONE = 101;
    private static String[] PERMISSIONS_PHONE_STORAGE = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Request code for the permission dialog; onRequestPermissionsResult reacts only to this
     * value.
     */
    private static final int REQUEST_EXTERNAL_PHONE_STORAGE = 12;
    private PhoneCallback mCallback;
    private String phoneNum;

    public static synchronized CallService getInstance() {
        if (instance == null) {
            instance = new CallService();
        }
        return instance;
    }

    public void initCall(Activity activity, String phoneNum, PhoneCallback pc) {
        this.activity = activity;
        this.mCallback = pc;
        this.phoneNum = phoneNum;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            XLog.d(TAG, "requestPermissions:" + ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CALL_PHONE));

            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {

                // When a rationale should be shown, the caller gets onFailed with -1, but the
                // permission request below still runs.
                if (activity.shouldShowRequestPermissionRationale("android.permission.CALL_PHONE")) {
                    pc.onFailed(-1, "没有拨号权限");
                }
                activity.requestPermissions(PERMISSIONS_PHONE_STORAGE, REQUEST_EXTERNAL_PHONE_STORAGE);
            } else {
                call(phoneNum);
            }
        } else {
            call(phoneNum);
        }
    }

    private void call(String phoneNum) {
        // The number is trimmed both for the emptiness check and for the tel: URI, so "  " fails
        // with -2 while " 123 " dials "123".
        if (phoneNum != null && phoneNum.trim().length() > 0) {
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + phoneNum.trim()));
            // The call starts only if CALL_PHONE is granted right now; otherwise nothing happens
            // and no callback fires.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                activity.startActivityForResult(intent, REQUEST_CODE_CALL_PHONE);
            }
        } else {
            mCallback.onFailed(-2, "电话号码不能为空");
        }
    }

    private void initListener() {}

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_PHONE_STORAGE: {
                // Only the first result is checked, which is CALL_PHONE because it comes first in
                // the requested array.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call(phoneNum);
                } else {
                    mCallback.onFailed(-1, "无定位权限");
                }
                return;
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        switch (requestCode){
            // Any return from the call request counts as success, whatever resultCode holds.
            case REQUEST_CODE_CALL_PHONE:
                mCallback.onCallSuccess();
                break;
        }
    }

    public interface PhoneCallback{
        void onCallSuccess();

        void onFailed(int code, String msg);
    }
}
