// Stand-in for the Umeng share SDK's main API (com.umeng.socialize.UMShareAPI). Plain stand-in: a platform counts as
// installed when its app's package is; sign-in with an installed platform completes at once with an account made
// from the device's id (Settings.Secure.ANDROID_ID). Listeners are called asynchronously on the main looper.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return installed(activity, platform);
    }

    /** Signs in: with the platform's app installed, completes with openid, unionid, screen_name, profile_image_url. */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        auth(activity, platform, ACTION_AUTHORIZE, listener);
    }

    /** The signed-in account's profile, as doOauthVerify. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        auth(activity, platform, ACTION_GET_PROFILE, listener);
    }

    /** Nothing comes back through activity results in the stand-in. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void auth(Activity activity, final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        final boolean ok = platform != null && platform != SHARE_MEDIA.SMS && installed(activity, platform);
        final Map<String, String> data = new HashMap<String, String>();
        if (ok) {
            String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.length() == 0) id = "0";
            data.put("openid", "o" + id);
            data.put("unionid", "u" + id);
            data.put("screen_name", "用户" + id.substring(0, Math.min(6, id.length())));
            data.put("profile_image_url", "");
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onStart(platform);
                if (ok) {
                    listener.onComplete(platform, action, data);
                } else {
                    listener.onError(platform, action, new IllegalStateException(platform + " app is not installed"));
                }
            }
        });
    }

    static boolean installed(Context context, SHARE_MEDIA platform) {
        if (platform == null) return false;
        PackageManager pm = context.getPackageManager();
        if (platform.getPackageName() == null) {
            return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).resolveActivity(pm) != null;
        }
        try {
            pm.getPackageInfo(platform.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
