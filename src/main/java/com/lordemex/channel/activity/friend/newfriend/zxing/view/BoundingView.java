/*
 * Overlay that draws the scan frame and a scan line, and moves the line up and down inside the
 * frame. The layout is inflated into the view itself. The animator is built on the first layout
 * pass, because child positions are known only then. starScan and stopScan do nothing until that
 * first layout has happened.
 */
package com.lordemex.channel.activity.friend.newfriend.zxing.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.friend.newfriend.zxing.CameraManager;

public class BoundingView extends FrameLayout {

    private View scanView;
    private View rectView;
    private CameraManager cameraManager;
    private ValueAnimator scanAnimation;

    public BoundingView(Context context, AttributeSet attributeSet) {

        super(context, attributeSet);
        initial();
    }

    private void initial() {
        inflate(getContext(), R.layout.view_camera_bounding, this);
        scanView = findViewById(R.id.iv_scan);
        rectView = findViewById(R.id.iv_rect);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        // Forces a redraw once the manager is attached.
        invalidate();
    }

    public void starScan() {
        if (scanAnimation != null) {
            scanAnimation.start();
        }
    }

    public void stopScan() {
        if (scanAnimation != null) {
            scanAnimation.cancel();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Built once, on the first layout pass. The line moves from its current y to the
        // rectangle's bottom minus its own height, so with a bottom of 600 and a height of 20 it
        // stops at 580. It then reverses, and repeats forever every 1.5 s.
        if (scanAnimation == null) {
            scanAnimation = ObjectAnimator.ofFloat(scanView, "y", scanView.getY(),
                    rectView.getBottom() - scanView.getHeight());
            scanAnimation.setDuration(1500);
            scanAnimation.setRepeatCount(ValueAnimator.INFINITE);
            scanAnimation.setRepeatMode(ValueAnimator.REVERSE);
        }
    }
}
