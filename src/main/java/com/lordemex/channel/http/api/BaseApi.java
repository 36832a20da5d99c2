/*
 * Central HTTP layer. request posts form parameters through a TLS socket factory built once at
 * class load, with a status header rebuilt for each call and a fixed user agent. It decodes the
 * server's code/msg/data reply into success or failure callbacks. A code of -2 logs the user out
 * once and sends the app back through MainAct to the login screen. getVersion uses request to
 * fetch and parse version info, and the header includes the channel name read from manifest
 * meta-data.
 */
package com.lordemex.channel.http.api;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.lordemex.app.BaseApplication;
import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.VersionInfo;
import com.lordemex.channel.utils.XLog;
import com.lordemex.util.AppUtil;
import com.lordemex.util.AsyncCallback;
import com.lordemex.util.MobileUtil;
import com.lordemex.util.NativeLib;
import com.lordemex.util.StringUtil;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 接口基类
 */
public class BaseApi {

    public static String HOME_PATH = "https://api.example/jbt/";

    public static String BASE_PATH = HOME_PATH + "v3";

    /**
     * Holds the last header built by genRequestHeader and is overwritten on each request.
     */
    public static String requestHeader = "";

    /**
     * Current time in milliseconds plus five random characters, fixed for the life of the process
     * and sent as cid. Static initializers run in textual order, so this value is set before the
     * static block's genRequestHeader reads it.
     */
    public static String requestCid = System.currentTimeMillis() + StringUtil.randomString(5);

    /**
     * Built once when the class loads; it is null if any key store step throws.
     */
    public static SSLSocketFactory mssf = getSocketFactory();

    public static Gson gson = new Gson();

    static {

        genRequestHeader();
    }


    /**
     * Builds the chk header as key=value pairs joined by &, from the current device, network,
     * location, user and city values. Because request calls it each time, changes to these values
     * show up in the next request. channelID is added only when getUser_2 returns a user.
     */
    public static String genRequestHeader() {
        BaseApplication app = BaseApplication.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("brw=" + AppUtil.getDeviceName());
        sb.append("&net=" + app.getNetworkStatus());
        sb.append("&sys=android-" + AppUtil.getOsVersion());
        sb.append("&ver=" + AppUtil.getAppVersion());
        sb.append("&lat=" + app.lat);
        sb.append("&lng=" + app.lng);
        sb.append("&uuid=" + app.uuid);
        sb.append("&uid=" + app.userid);
        sb.append("&cid=" + requestCid);
        sb.append("&city=" + app.cityId);
        sb.append("&channel=" + getChannelName());
        if (App.getsInstance().getUser_2() != null) {

            sb.append("&channelID=" + App.getsInstance().getUser_2().channel_id);
        }
        sb.append("&isChannel=1");//是渠道登录
        requestHeader = sb.toString();
        return sb.toString();
    }


    /**
     * 获取SSL的SSLSocketFactory
     */
    public static SSLSocketFactory getSocketFactory() {
        // The first native key store feeds the key manager, which supplies the client certificate.
        // Below API level 24, trust managers come from a second native store. From 24 up, tm stays
        // null, and SSLContext.init then uses the platform's default trust managers.
        try {
            // init key manager
            KeyStore keyStore = NativeLib.getStore1();
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, NativeLib.getKeyArray1());
            // init trust manager
            TrustManager[] tm = null;
            SSLContext sc = SSLContext.getInstance("TLS");
            if (Build.VERSION.SDK_INT < 24) {
                KeyStore trustStore = NativeLib.getStore2();
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(trustStore);
                tm = trustManagerFactory.getTrustManagers();
            }
            // init SSL context
            sc.init(keyManagerFactory.getKeyManagers(), tm, new SecureRandom());
            return sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Failure codes produced here are -11 with no network, -10 on transport errors, -1 when the
     * reply cannot be parsed, and otherwise the server's own code. callBack is null-checked only
     * in the no-network case, so it must be non-null whenever a request is sent.
     */
    public static void request(final String url, Map<String, String> vs, final AsyncCallback callBack) {
        if (!MobileUtil.hasNetwork()) {
            if (callBack != null) {
                callBack.onFail(-11, "网络错误,请稍后重试");
            }
        } else {
            RequestParams rp = new RequestParams(url);
            rp.setSslSocketFactory(mssf);
            // Cookies are used only for a logged-in user or for the login call itself.
            if (App.getsInstance().isLogin() || url.equals(BASE_PATH + "/user/login")) {
                rp.setUseCookie(true);
            } else {
                rp.setUseCookie(false);
            }
            rp.addHeader("chk", genRequestHeader());
            if (vs != null) {
                for (String key : vs.keySet()) {
                    rp.addBodyParameter(key, vs.get(key));
                }
            }

            rp.setHeader("User-Agent", "com.lordemex.jbt/" + AppUtil.getVersionName());
            XLog.h("request @" + url + " : " + gson.toJson(vs));
            x.http().post(rp, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        XLog.h("result @" + url + " : " + result);
                        JSONObject json = new JSONObject(result);
                        // Missing fields fall back to 0 and empty strings, so a reply without a
                        // code counts as a failure. A positive code passes data on as text:
                        // {"code":1,"data":{"v":2}} hands {"v":2} to onSuccess.
                        int code = json.optInt("code");
                        String msg = json.optString("msg");
                        String data = json.optString("data");
                        if (code > 0) {
                            callBack.onSuccess(data);
                        } else if (code == -2) {//登陆问题
                            if (App.IS_GO_LOGOUT) {
                                return;
                            } else {
                                App.IS_GO_LOGOUT = true;
                                App.getsInstance().userLogout();
                                App.getsInstance().onMainFinishLister = new App.OnMainFinishLister() {
                                    @Override
                                    public void s() {
                                        App.getsInstance().goLogin();
                                    }
                                };
                                // MainAct finishes on "exist" and runs the lister
                                App.getsInstance().startActivity(new Intent(App.getsInstance(), MainAct.class)
                                        .putExtra(MainAct.EXIST, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                callBack.onFail(code, msg);
                            }
                        } else {
                            callBack.onFail(code, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onFail(-1, "");
                        XLog.e("解析错误");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    XLog.e("网络访问失败:" + ex);
                    callBack.onFail(-10, "网络访问异常");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }


    /**
     * Posts isChannel=1 to the version check under HOME_PATH rather than BASE_PATH, and parses
     * data into VersionInfo. A parse failure becomes -1. The callback may be null here.
     */
    public static void getVersion(final AsyncCallback callback) {
        String url = HOME_PATH + "app-version/check";
        Map<String, String> params = new HashMap<>();
        params.put("isChannel", "1");
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object r) {
                try {
                    VersionInfo info = gson.fromJson((String) r, VersionInfo.class);
                    if (callback != null) {
                        callback.onSuccess(info);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        e.printStackTrace();
                        callback.onFail(-1, "数据错误");
                    }
                }

            }

            @Override
            public void onFail(int r, String msg) {
                if (callback != null) {
                    callback.onFail(r, msg);
                }
            }
        });
    }


    /**
     * Returns the channel entry from the manifest meta-data. It returns null when the application
     * instance is not ready, when there is no meta-data, or when the package lookup fails.
     */
    public static String getChannelName() {
        String channelName = null;
        if (App.getsInstance() == null) {
            return null;
        }
        try {
            PackageManager packageManager = App.getsInstance().getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(App.getsInstance().getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        channelName = applicationInfo.metaData.getString("UMENG_CHANNEL");
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelName;
    }


}
