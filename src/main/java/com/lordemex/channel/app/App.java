package com.lordemex.channel.app;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.green.dao.Areas;
import com.green.dao.AreasDao;
import com.lordemex.app.BaseApplication;
import com.lordemex.channel.BuildConfig;
import com.lordemex.channel.activity.login.LoginAct;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.db.DBManager;
import com.lordemex.channel.http.api.UserApi;
import com.lordemex.channel.thirdparty.im.IMControl;
import com.lordemex.channel.thirdparty.share.ShareUtils;
import com.lordemex.channel.utils.PreferencesUtil;
import com.lordemex.util.AsyncCallback;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import org.xutils.http.cookie.DbCookieStore;

import java.util.List;

/**
 * The application: the signed-in account (kept in preferences), login and logout, and shared
 * objects (Gson, the Qiniu upload manager).
 */
public class App extends BaseApplication {

    /** Debug mode: H5 pages skip the host white list (DebugAct turns it on). */
    public static boolean IS_DEBUG = BuildConfig.IS_DEBUG;
    /** Set once a reply said the session ended (code -2), so that is handled only once. */
    public static boolean IS_GO_LOGOUT = false;
    /** True while a LoginAct is alive (LoginAct sets and clears it). */
    public static boolean IS_SHOW_LOGIN_ACT = false;

    private static final String SP_USER = "sp_user_account";
    private static final String SP_PHONE = "sp_user_phone";
    private static final String SP_LOGIN_TYPE = "sp_user_login_type";
    /** A LoginAct started less than this long ago is still on its way: goLogin starts no other. */
    private static final long LOGIN_START_MS = 2000;

    public interface OnMainFinishLister {
        void s();
    }

    /** Run when MainAct finishes on an "exist" intent. */
    public OnMainFinishLister onMainFinishLister;

    /** Qiniu uploads; initUploadManager points it at another upload host. */
    public UploadManager uploadManager;

    private Gson gson = new Gson();
    private Account user;
    private long loginStartedAt = -1;

    public static App getsInstance() {
        return (App) instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // a new process starts with no login screen and no ended session
        IS_GO_LOGOUT = false;
        IS_SHOW_LOGIN_ACT = false;
        initUploadManager(null);
        DBManager.getInstance().initDB();
        IMControl.getInstance().iniOpenIM(this);
        ShareUtils.initShareKey();
        Account account = getUser_2();
        userid = account != null && account.mid != null ? account.mid : "";
        initCity();
    }

    /**
     * Builds uploadManager for upHost ("http://host:port" or "https://host"), or with the
     * SDK's own hosts when upHost is null.
     */
    public void initUploadManager(String upHost) {
        if (upHost == null) {
            uploadManager = new UploadManager();
            return;
        }
        boolean https = !upHost.startsWith("http://");
        String host = upHost.replaceFirst("^https?://", "");
        Configuration config = new Configuration.Builder()
                .zone(new FixedZone(new String[]{host}))
                .useHttps(https)
                .build();
        uploadManager = new UploadManager(config);
    }

    public Gson getGson() {
        return gson;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    /**
     * The signed-in account, or null.
     */
    public Account getUser_2() {
        if (user == null) {
            String json = getPrefString(SP_USER, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    user = gson.fromJson(json, Account.class);
                } catch (Exception e) {
                    removePrefValue(SP_USER);
                }
            }
        }
        return user;
    }

    public boolean isLogin() {
        return getUser_2() != null;
    }

    /**
     * Replaces the signed-in account and keeps it; null signs out the account.
     */
    public void setUser(Account account) {
        user = account;
        if (account == null) {
            removePrefValue(SP_USER);
            userid = "";
        } else {
            setPrefString(SP_USER, gson.toJson(account));
            userid = account.mid != null ? account.mid : "";
        }
    }

    /**
     * Signs in through UserApi.login; on success keeps the account and the phone, then tells
     * callback with the Account.
     */
    public void userLogin(final String mobile, String pwd, String code, final AsyncCallback callback) {
        UserApi.login(mobile, pwd, code, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Account account = (Account) obj;
                setUser(account);
                setPrefString(SP_PHONE, mobile);
                if (callback != null) {
                    callback.onSuccess(account);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                } else {
                    super.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * Forgets the account and the session cookies; the phone stays for the login screen.
     */
    public void userLogout() {
        setUser(null);
        DbCookieStore.INSTANCE.removeAll();
    }

    /**
     * Opens the login screen unless one shows or was just started.
     */
    public void goLogin() {
        long now = SystemClock.uptimeMillis();
        if (IS_SHOW_LOGIN_ACT || (loginStartedAt >= 0 && now - loginStartedAt < LOGIN_START_MS)) {
            return;
        }
        loginStartedAt = now;
        Intent intent = new Intent(this, LoginAct.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The phone of the last login, or null.
     */
    public String getPhone() {
        return getPrefString(SP_PHONE, null);
    }

    /**
     * UserApi.LOGIN_TYPE_PWD (1) or LOGIN_TYPE_CODE (2, the default).
     */
    public byte getLoginType() {
        return (byte) getPrefInt(SP_LOGIN_TYPE, UserApi.LOGIN_TYPE_CODE);
    }

    public void setLoginType(byte type) {
        setPrefInt(SP_LOGIN_TYPE, type);
    }

    /**
     * cityId from the city chosen (preference "cityName"): the id of that city in the area
     * table, or "" when there is none.
     */
    public void initCity() {
        cityId = "";
        String name = PreferencesUtil.getString("cityName");
        if (TextUtils.isEmpty(name) || DBManager.getInstance().getDaoSession() == null) {
            return;
        }
        List<Areas> list = DBManager.getInstance().getDaoSession().getAreasDao().queryBuilder()
                .where(AreasDao.Properties.Level.eq(2),
                        AreasDao.Properties.Name.in(name, name.replaceFirst("市$", ""), name + "市"))
                .list();
        if (list.size() > 0) {
            cityId = list.get(0).getId();
        }
    }
}
