package com.lordemex.channel.activity.friend.newfriend.zxing;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.View;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.friend.newfriend.zxing.view.BoundingView;

import java.util.List;

/**
 * Opens the back camera for scanning, runs its preview and cuts the scan rectangle out of preview
 * frames. A device with no camera (or no camera permission) leaves getCamera() null and
 * hasCamera() false; then every call here only drives the scan line or does nothing.
 */
public class CameraManager {

    private static final String TAG = "CameraManager";

    private Camera camera;
    private int cameraId = -1;
    private int displayOrientation;
    private Camera.Size previewSize;
    private BoundingView boundingView;

    public CameraManager(Activity activity) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras() && cameraId < 0; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                }
            }
            if (cameraId < 0 && Camera.getNumberOfCameras() > 0) {
                cameraId = 0;
            }
            if (cameraId >= 0) {
                camera = Camera.open(cameraId);
                Camera.Parameters p = camera.getParameters();
                List<String> modes = p.getSupportedFocusModes();
                if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(p);
                }
            }
        } catch (RuntimeException e) {
            // in use, or no permission
            Log.d(TAG, "no camera: " + e);
            release();
        }
    }

    public void setBoundingView(BoundingView boundingView) {
        this.boundingView = boundingView;
    }

    public boolean hasCamera() {
        return camera != null;
    }

    /** The open camera, or null. */
    public Camera getCamera() {
        return camera;
    }

    /** Turns the preview upright for the activity's current rotation. */
    public void setCameraDisplayOrientation(Activity activity) {
        if (camera == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(displayOrientation);
    }

    public void startPreview() {
        if (camera != null) {
            try {
                camera.startPreview();
                previewSize = camera.getParameters().getPreviewSize();
            } catch (RuntimeException e) {
                Log.d(TAG, "startPreview: " + e);
            }
        }
        if (boundingView != null) {
            boundingView.starScan();
        }
    }

    public void stopPreview() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.d(TAG, "stopPreview: " + e);
            }
        }
        if (boundingView != null) {
            boundingView.stopScan();
        }
    }

    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** The next preview frame goes to callback (once). */
    public void requestNextFrame(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    /**
     * The scan rectangle of the bounding view in preview-frame pixels, or null (whole frame) before
     * the preview and the layout are there.
     */
    public Rect getBoundingRect() {
        View rect = boundingView != null ? boundingView.findViewById(R.id.iv_rect) : null;
        Camera.Size size = previewSize;
        if (rect == null || size == null || boundingView.getWidth() == 0 || boundingView.getHeight() == 0) {
            return null;
        }
        float w = boundingView.getWidth(), h = boundingView.getHeight();
        // fractions of the view: left, top, right, bottom
        float l = rect.getLeft() / w, t = rect.getTop() / h, r = rect.getRight() / w, b = rect.getBottom() / h;
        // undo the display rotation, a quarter turn at a time
        for (int i = 0; i < displayOrientation / 90; i++) {
            float l2 = t, t2 = 1 - r, r2 = b, b2 = 1 - l;
            l = l2;
            t = t2;
            r = r2;
            b = b2;
        }
        return new Rect((int) (l * size.width), (int) (t * size.height), (int) (r * size.width), (int) (b * size.height));
    }

    /** The part of a YUV preview frame inside rect (the whole frame if rect is null), or null. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height, Rect rect) {
        Rect r = rect != null ? new Rect(rect) : new Rect(0, 0, width, height);
        if (!r.intersect(0, 0, width, height) || r.isEmpty()) {
            r.set(0, 0, width, height);
        }
        try {
            return new PlanarYUVLuminanceSource(data, width, height, r.left, r.top, r.width(), r.height(), false);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
