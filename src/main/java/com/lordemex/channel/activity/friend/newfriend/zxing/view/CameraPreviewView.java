/*
 * SurfaceView that shows the camera preview through a CameraManager it is given after
 * construction. The manager must be set before the surface is created, because surfaceCreated
 * dereferences it. Creating the surface sets the display orientation, attaches the camera to the
 * holder and starts the preview. Destroying it stops the preview and ignores any error.
 */
package com.lordemex.channel.activity.friend.newfriend.zxing.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lordemex.channel.activity.friend.newfriend.zxing.CameraManager;

import java.io.IOException;

public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback
{
  private static final String TAG = CameraPreviewView.class.getSimpleName();

  private SurfaceHolder surfaceHolder;
  private CameraManager cameraManager;

  public CameraPreviewView(Context context, AttributeSet attributeSet)
  {
    super(context, attributeSet);

    surfaceHolder = getHolder();
    surfaceHolder.addCallback(this);
    // Push-buffer surfaces were needed for camera preview on old platforms; since API level 11
    // this call is ignored.
    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  public void setCameraManager(CameraManager cameraManager)
  {
    this.cameraManager = cameraManager;
  }

  @Override
  public void surfaceCreated(SurfaceHolder surfaceHolder)
  {
    try
    {
      // Assumes the view's context is an Activity; any other context throws a ClassCastException.
      cameraManager.setCameraDisplayOrientation((Activity) getContext());
      // With no camera, no display is attached, but startPreview is still called on the manager.
      if (cameraManager.getCamera() != null)
      {
        cameraManager.getCamera().setPreviewDisplay(surfaceHolder);
      }
      cameraManager.startPreview();
    }
    catch (IOException e)
    {
      Log.d(TAG, "Error setting camera preview: " + e.getMessage());
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
  {
    // do nothing;
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceHolder)
  {
    // Checks the holder kept by the view, not the parameter; with no surface there is nothing to
    // stop.
    if (this.surfaceHolder.getSurface() == null)
    {
      // preview surface does not exist
      return;
    }

    try
    {
      // Any exception from stopping the preview is swallowed, so tearing down the surface never
      // throws.
      cameraManager.stopPreview();
    }
    catch (Exception e)
    {
      // Do Nothing
    }
  }
}
