/*
 * Scans QR codes from the camera and opens a user's homepage when the decoded text ends in a
 * "user/<id>" path. initData shares one CameraManager with the preview surface, the bounding
 * overlay and a CaptureHandler that receives OnDecoded as its callback. onResume asks the manager
 * for a frame through a PreviewCallback, which reports decode results to that handler. When text
 * is decoded, gotoActivity parses it and always finishes the activity. Camera release is deferred
 * slightly past onDestroy.
 */
package com.lordemex.channel.activity.friend.newfriend;

import android.content.Intent;
import android.os.Handler;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.friend.HomepageAct;
import com.lordemex.channel.activity.friend.newfriend.zxing.CameraManager;
import com.lordemex.channel.activity.friend.newfriend.zxing.CaptureHandler;
import com.lordemex.channel.activity.friend.newfriend.zxing.PreviewCallback;
import com.lordemex.channel.activity.friend.newfriend.zxing.view.BoundingView;
import com.lordemex.channel.activity.friend.newfriend.zxing.view.CameraPreviewView;
import com.lordemex.channel.utils.XLog;

public class QrCodeScanAct extends BaseActivity {

    private final String TAG = "[QrCodeScanAct]";

    private CameraManager cameraManager;
    private CaptureHandler captureHandler;

    private CameraPreviewView cameraPreview;
    private BoundingView boundingView;
    private Handler handler = new Handler();

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("扫一扫");
        registerTitleBack();
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_qrcode);
    }

    @Override
    public void initData() {
        // The manager must exist before the views below receive it, because the preview view uses
        // it as soon as its surface is created.
        cameraManager = new CameraManager(this);
        captureHandler = new CaptureHandler(cameraManager, this, new OnDecoded());

        cameraPreview = (CameraPreviewView) findViewById(R.id.camera_preview);
        cameraPreview.setCameraManager(cameraManager);
        boundingView = (BoundingView) findViewById(R.id.bounding_view);
        boundingView.setCameraManager(cameraManager);
        cameraManager.setBoundingView(boundingView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after initData, so scanning restarts
        // whenever the screen returns to the foreground.
        resetScan();
    }

    private class OnDecoded implements CaptureHandler.OnDecodedCallback {

        @Override
        public void onDecoded(String decoded) {

            // gotoActivity calls finish before the preview is stopped, so both run for any decoded
            // text, whether or not it matched a user path.
            gotoActivity(decoded);
            // 停止扫描
            cameraManager.stopPreview();
        }
    }

    /**
     * reset扫描
     */
    private void resetScan() {
        cameraManager.requestNextFrame(new PreviewCallback(captureHandler, cameraManager));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 跳转到下一页面
     * @param str 扫描结果
     */
    private void gotoActivity(String str){
        XLog.d(TAG, str);
        // For example, "a/b/user/XYZ" splits into four parts: the second-to-last part is "user",
        // so "XYZ" is decoded into the uid. With three or fewer parts nothing is opened.
        String arr[] = str.split("/");
        if(arr.length > 3){
            if(arr[arr.length - 2].equals("user")){
                XLog.d(TAG, CodeOpenUitls.decodeRandomHash(arr[arr.length - 1]));
                startActivity(new Intent(this, HomepageAct.class).putExtra("uid", CodeOpenUitls.decodeRandomHash(arr[arr.length - 1])));
            }
        }
	// Reached for every scan result, so a code that is not a user link simply closes the scanner.
	finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The release is posted to the activity's Handler, so it runs 100 ms after onDestroy
        // returns rather than inside it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraManager.release();
            }
        }, 100);

    }
}
