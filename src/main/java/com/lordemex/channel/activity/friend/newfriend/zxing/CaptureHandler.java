package com.lordemex.channel.activity.friend.newfriend.zxing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Takes PreviewCallback's results on the main thread: a decoded text goes to the callback, a
 * frame without a code asks the camera for the next one.
 */
public class CaptureHandler extends Handler {

    public interface OnDecodedCallback {
        void onDecoded(String decoded);
    }

    private final CameraManager cameraManager;
    private final OnDecodedCallback onDecodedCallback;

    /** context: the scan screen (not needed here). */
    public CaptureHandler(CameraManager cameraManager, Context context, OnDecodedCallback onDecodedCallback) {
        super(Looper.getMainLooper());
        this.cameraManager = cameraManager;
        this.onDecodedCallback = onDecodedCallback;
    }

    @Override
    public void handleMessage(Message msg) {
        // the codes are not constants, so no switch
        if (msg.what == PreviewCallback.DECODED) {
            if (onDecodedCallback != null) {
                onDecodedCallback.onDecoded(msg.getData().getString("decoded_data"));
            }
        } else if (msg.what == PreviewCallback.DECODED_FAILED) {
            cameraManager.requestNextFrame(new PreviewCallback(this, cameraManager));
        }
    }
}
