/*
 * Runs continuous AMap location updates for one activity and reports each fix or error to an
 * ILocationCallback. A single shared instance holds the client, the activity and the callback.
 * initLocation must be called first: it checks the runtime location permission and either starts
 * locating or asks for the permission, after which the activity has to pass its result on to
 * onRequestPermissionsResult. onPause stops updates and onDestroy releases the client.
 */
package com.lordemex.channel.service;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lordemex.channel.utils.XLog;

/**
 * 定位的 服务
 */

public class LocationService implements AMapLocationListener {

    /**
     * Replaced on every initLocation call, so with the shared instance only the latest caller
     * receives updates.
     */
    private ILocationCallback mCallback;
    private static LocationService instance;
    public AMapLocationClient mlocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    private static final String TAG = "LocationService";
    public static final int NO_LOCTION_PERMISSIONS = 100;
    private static final int REQUEST_EXTERNAL_LOCATION_STORAGE = 11;
    private static String[] PERMISSIONS_LOCATION_STORAGE = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private Activity activity;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    public void initLocation(Activity activity, ILocationCallback callback) {
        this.activity = activity;
        this.mCallback = callback;
        // Below Android M the permission is granted at install time, so locating starts straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            XLog.d(TAG, "requestPermissions:" + permission);

            // Only fine location is checked. If a rationale should be shown, failure 100 is
            // reported at once but the request still goes out, so the callback may later receive a
            // success too.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    mCallback.onLocationFailed(NO_LOCTION_PERMISSIONS, "no location per");
                }

                // Asks for fine and coarse location under request code 11, which
                // onRequestPermissionsResult matches.
                activity.requestPermissions(PERMISSIONS_LOCATION_STORAGE, REQUEST_EXTERNAL_LOCATION_STORAGE);
            } else {
                location(activity, callback);
            }
        } else {
            location(activity, callback);
        }
    }

    private void location(Activity activity, ILocationCallback callback) {
        // An earlier client is stopped and destroyed first, so repeated starts do not leave two
        // clients feeding the same listener.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        //初始化client
        mlocationClient = new AMapLocationClient(activity);
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位参数
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度模式
        mLocationOption.setNeedAddress(true);//设置返回地址
        mLocationOption.setOnceLocation(false);//是否单次定位
        mLocationOption.setWifiActiveScan(true);//设置是否强制扫描wifi
        mLocationOption.setMockEnable(false);//设置是否允许模拟定位
        // With single-shot mode off, a fix arrives about every 2000 ms until stopLocation is
        // called.
        mLocationOption.setInterval(2000);//设置定位间隔,单位毫秒
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();//开启定位
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Null updates are ignored; error code 0 means success, and any other code is passed on
        // with its error text and logged.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                mCallback.onLocationSuccess(amapLocation);
            } else {
                mCallback.onLocationFailed(amapLocation.getErrorCode(), amapLocation.getErrorInfo());
                XLog.e("AError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());//定位失败
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for request code 11 are handled, and only the first entry (fine location)
        // decides the outcome.
        if(requestCode == REQUEST_EXTERNAL_LOCATION_STORAGE) {
            // 权限请求被中断时结果数组为空
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.location(activity, mCallback);
            } else {
                mCallback.onLocationFailed(NO_LOCTION_PERMISSIONS, "无定位权限");
            }
        }
    }

    /**
     * Stops updates but keeps the client; startLocation is only called from location(), so
     * resuming needs another initLocation.
     */
    public void onPause() {
        if(mlocationClient != null) {
            mlocationClient.stopLocation();//停止定位
        }
    }

    public void onDestroy() {
        if (mlocationClient != null) {
            mlocationClient.onDestroy();//销毁定位客户端
        }
    }

    /**
     * errorCode is either the AMap error code or NO_LOCTION_PERMISSIONS (100) when the permission
     * is missing.
     */
    public interface ILocationCallback {
        void onLocationSuccess(AMapLocation location);

        void onLocationFailed(int errorCode, String errorInfo);
    }
}
