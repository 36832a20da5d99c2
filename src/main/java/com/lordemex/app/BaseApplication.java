/*
 * Application subclass that, on startup, initializes xUtils, publishes itself and its context
 * through static getters, and records the screen size and session and client identifiers. It then
 * registers two receivers that keep network and external-storage status fields current. Two
 * in-memory maps hold shared values: a strong HashMap, and a WeakHashMap whose entries may vanish
 * once their key is no longer strongly reachable. All preference helpers read and write one
 * private SharedPreferences file named by SYS_SETTING. The static getters return null until
 * onCreate has run.
 */
package com.lordemex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.Display;

import com.lordemex.util.AppUtil;
import com.lordemex.util.MobileUtil;
import com.lordemex.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.xutils.x;

public class BaseApplication extends MultiDexApplication {
    public static final String TAG = "wqx";

	public static final String SYS_SETTING = "XN_SYS_SETTTING";

	/**
	 * Assigned in onCreate, so callers that run before that see null.
	 */
	protected static BaseApplication instance = null;
    private static Context context = null;

    public int mScreenWidth = 0;
    public int mScreenHeight = 0;

    public String address;//地址
    public String cityId;

    public String uuid = "";//设备ID
    public String sid = "";
    public String cid = "";

    public int uid = 0;//用户帐号ID
    public String userid = "";//用户ID
    public String username = "";//用户昵称

    public double lat = 0;//地址纬度
    public double lng = 0;//地址经度

	/**
	 * Strong map that keeps entries until they are removed or cleared.
	 */
	private Map<String, Object> mAppStatus = null;
	/**
	 * Weak-keyed map: entries can disappear without removeCacheValue, so callers must handle a
	 * null result from the getters.
	 */
	private Map<String, Object> mCacheStatus = null;
	NetworkReceiver mReceiver = null;
	MediaReceiver sReceiver = null;
	/**
	 * These defaults apply only until checkNetwork and checkSdcard run in onCreate.
	 */
	private boolean mHasNetwork = true;
	private String mNetworkStatus = "mobile";
	private boolean mHasSdcard = true;
	private String mSdcardStatus = "mounted";

    @Override
    public void onCreate() {
    	super.onCreate();
		// Runs first, before any other startup step.
		x.Ext.init(this);
    	
        // The static instance and context are set before the MobileUtil and AppUtil calls below.
        instance = this;

        context = getApplicationContext();
        
        mAppStatus = new HashMap<>();
        mCacheStatus = new WeakHashMap<>();

		Display d = MobileUtil.getDisplay();
        mScreenWidth = d.getWidth();
        mScreenHeight = d.getHeight();

		//获取本机的唯一序列号
        initUserInfo();
        
        // Checking once here gives correct values before the first connectivity broadcast arrives.
        checkNetwork();
		mReceiver = new NetworkReceiver();
		IntentFilter mfilter = new IntentFilter();
		mfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mfilter);

        checkSdcard();
        sReceiver = new MediaReceiver();
		IntentFilter sfilter = new IntentFilter();
		sfilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		sfilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		sfilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file URI, and a filter without a data scheme would not match
		// them.
		sfilter.addDataScheme("file");
		registerReceiver(sReceiver, sfilter);
    }

    public void initUserInfo() {
        uuid = AppUtil.getDeviceId();
        // The session id is rebuilt on every launch, for example "xn" plus the current millis plus
        // five random characters.
        sid = "xn" + System.currentTimeMillis() + StringUtil.randomString(5);
        String key = "_x_c_cid_";
        // The client id persists across launches: it is created once, saved, and read back later,
        // and an empty stored value counts as missing.
        cid = this.getPrefString(key, null);
        if(null == cid || cid.length() < 1) {
            cid = "c_" + System.currentTimeMillis() + StringUtil.randomString(3);
            setPrefString(key, cid);
        }
	}
    
    @Override  
    public void onTerminate() {
        super.onTerminate();
        
        // Android does not call onTerminate on production devices, so these unregistrations may
        // never run there.
        unregisterReceiver(mReceiver);
        unregisterReceiver(sReceiver);
    	
    	Log.d(TAG, "app terminate...");
    }
    
  	public static Context getAppContext() {
          return context;
    }
  	  	
    public static BaseApplication getInstance() {
        return instance;
    }
    
    /**
     * 内存中存储数据
     */
    public Object getCacheValue(String key) {
    	return mCacheStatus.get(key);
    }

    public String getCacheString(String key) {
    	Object v = mCacheStatus.get(key);
        // Returns null both for a missing key and for a stored null; any other value is converted
        // with toString.
        return v != null ? v.toString() : null;
    }

    public void setCacheValue(String key, Object v) {
    	mCacheStatus.put(key, v);
    }

    public void removeCacheValue(String key) {
        mCacheStatus.remove(key);
    }

    public void clearCacheValues() {
        mCacheStatus.clear();
    }

    
    /**
     * 内存中存储数据
     */
    public Map<String, Object> getAppStatus() {
        return mAppStatus;
    }

    public Object getAppValue(String key) {
        return mAppStatus.get(key);
    }

    public String getAppString(String key) {
        Object v = mAppStatus.get(key);
        return v != null ? v.toString() : null;
    }

    public void setAppValue(String key, Object v) {
        mAppStatus.put(key, v);
    }

    public void removeAppValue(String key) {
        mAppStatus.remove(key);
    }

    public void clearAppValues() {
        mAppStatus.clear();
    }
    
    /**
     * 存放在文件中的Share Preferences
     */
    public SharedPreferences getPreferences() {
        SharedPreferences settings = this.getSharedPreferences(SYS_SETTING, Context.MODE_PRIVATE);
        return settings;
    }
    
    public Map<String, Object> getPrefStatus() {
        SharedPreferences settings = this.getSharedPreferences(SYS_SETTING, Context.MODE_PRIVATE);
        // Unchecked cast of the Map<String, ?> that getAll returns, so values keep whatever type
        // was stored.
        return (Map<String, Object>)settings.getAll();
    }

    public int getPrefInt(String key, int defv) {
        SharedPreferences settings = this.getSharedPreferences(SYS_SETTING, Context.MODE_PRIVATE);
        return settings.getInt(key, defv);
    }

    public String getPrefString(String key, String defv) {
        SharedPreferences settings = this.getSharedPreferences(SYS_SETTING, Context.MODE_PRIVATE);
        return settings.getString(key, defv);
    }

    public boolean setPrefInt(String key, int v) {
        SharedPreferences settings = this.getSharedPreferences(SYS_SETTING, Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether the write succeeded.
        return settings.edit().putInt(key, v).commit();
    }

    public boolean setPrefString(String key, String v) {
        SharedPreferences settings = this.getSharedPreferences(SYS_SETTING, Context.MODE_PRIVATE);
        return settings.edit().putString(key, v).commit();
    }

    public boolean removePrefValue(String key) {
        SharedPreferences settings = this.getSharedPreferences(SYS_SETTING, Context.MODE_PRIVATE);
        return settings.edit().remove(key).commit();
    }
    
    

	public boolean hasNetwork() {
		return mHasNetwork;
	}

	public String getNetworkStatus() {
		return mNetworkStatus;
	}

	/**
	 * Status precedence is none, then wifi, then cmwap, and otherwise mobile.
	 */
	public void checkNetwork() {
		mHasNetwork = MobileUtil.hasNetwork();
		if (!mHasNetwork) {
			mNetworkStatus = "none";
		} else {
			boolean net = MobileUtil.isWIFI();
			if (net) {
				mNetworkStatus = "wifi";
			} else {
				if (MobileUtil.isCMWAP()) {
					mNetworkStatus = "cmwap";
				} else {
					mNetworkStatus = "mobile";
				}
			}
		}
	}

	public boolean hasSdcard() {
		return mHasSdcard;
	}

	public String getSdcardStatus() {
		return mSdcardStatus;
	}

	/**
	 * The state is tested against mounted, removed, unmounted and read-only in turn; for any other
	 * state, such as "shared", mHasSdcard becomes false but mSdcardStatus keeps its previous
	 * value.
	 */
	public void checkSdcard() {
		mHasSdcard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (mHasSdcard) {
			mSdcardStatus = "mounted";
		} else {
			boolean sd = Environment.getExternalStorageState().equals(
					Environment.MEDIA_REMOVED);
			if (sd) {
				mSdcardStatus = "removed";
			} else {
				sd = Environment.getExternalStorageState().equals(
						Environment.MEDIA_UNMOUNTED);
				if (sd) {
					mSdcardStatus = "unmounted";
				} else {
					sd = Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED_READ_ONLY);
					if (sd) {
						mSdcardStatus = "readonly";
					}
				}
			}
		}
	}

	/**
	 * This inner class reads and writes the enclosing application's network fields, refreshing
	 * them on each connectivity broadcast.
	 */
	class NetworkReceiver extends BroadcastReceiver {
		public NetworkReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			checkNetwork();
			Log.d(TAG, "network receiver>>> hasNetwork:" + mHasNetwork + " , net status:" + mNetworkStatus);
		}
	}

	/**
	 * This inner class re-reads the storage state on each mount, removal or unmount broadcast that
	 * matches the file-scheme filter.
	 */
	class MediaReceiver extends BroadcastReceiver {
		public MediaReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			checkSdcard();
			Log.d(TAG, "media receiver>>> hasSdcard:" + mHasSdcard + " , sd status:" + mSdcardStatus);
		}
	}
    
}
