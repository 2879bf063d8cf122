/*
 * Surface view that owns the back-facing camera and runs its preview. start() records the wish to
 * preview but only opens and configures the camera once the surface exists, and surfaceCreated
 * replays a pending start. Frames reach the caller through a one-shot preview callback, so each
 * delivery must be re-armed with setOneShotPreviewCallback. Autofocus repeats every second while
 * previewing, and errors and preview on/off changes go to one PreviewStateListener. release()
 * drops the camera and clears the stored callback, so a later start() reopens the camera from
 * scratch.
 */
package com.youzan.scan;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

  private Camera camera;

  /**
   * previewing is read and written under the object lock; surfaceReady and wantPreview gate
   * start() against the surface lifecycle.
   */
  private boolean previewing;
  private boolean surfaceReady;
  private boolean wantPreview;
  /**
   * Quarter turns (0..3) applied to the preview, as computed in updateDisplayOrientation and read
   * when sizing the preview.
   */
  private int displayOrientation;
  private Camera.PreviewCallback previewCallback;
  private PreviewStateListener stateListener;
  private Camera.CameraInfo cameraInfo;

  /**
   * Created on the thread that builds the view, so autofocus retries run on that thread.
   */
  private final Handler handler = new Handler();

  private final Runnable autoFocusRetry = new Runnable() {
    @Override
    public void run() {
      requestAutoFocus();
    }
  };

  /**
   * Whatever the focus outcome, focusing is requested again one second later; the retry does
   * nothing once previewing is false, which ends the loop.
   */
  private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
    @Override public void onAutoFocus(boolean success, Camera camera) {
      handler.postDelayed(autoFocusRetry, 1000L);
    }
  };

  public CameraPreview(Context context, AttributeSet attrs) {
    super(context, attrs);
    getHolder().addCallback(this);
  }

  private void reportError(Throwable e) {
    if (stateListener != null) {
      stateListener.onError(e);
    }
  }

  /**
   * Notifies the listener only on a real change, so repeated release() calls report false once.
   */
  private synchronized void setPreviewing(boolean previewing) {
    if (previewing != this.previewing) {
      this.previewing = previewing;
      notifyPreviewState();
    }
  }

  private synchronized void notifyPreviewState() {
    if (stateListener != null) {
      stateListener.onPreviewStateChanged(previewing);
    }
  }

  private boolean openCamera() {
    int cameraCount = android.hardware.Camera.getNumberOfCameras();
    if (cameraCount == 0) {
      reportError(new IllegalArgumentException("no camera found!"));
      return false;
    }

    Camera.CameraInfo cameraInfo = null;
    int cameraId;

    // The loop leaves cameraId at the first back-facing camera, or at cameraCount when there is
    // none.
    for (cameraId = 0; cameraId < cameraCount; cameraId++) {
      cameraInfo = new Camera.CameraInfo();
      android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);
      if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        break;
      }
    }

    if (cameraId >= cameraCount) {
      reportError(new IllegalArgumentException("no FACING_BACK camera found!"));
      return false;
    }

    try {
      // Camera.open throws a RuntimeException when it cannot connect; the exception goes to the
      // listener and camera stays null.
      camera = android.hardware.Camera.open(cameraId);
      this.cameraInfo = cameraInfo;
    } catch (Exception e) {
      reportError(e);
      return false;
    }

    return camera != null;
  }

  private void updateDisplayOrientation() {
    if (camera != null) {
      // Sensor orientation in quarter turns minus the display rotation, kept in 0..3 by adding 4
      // before the modulo; e.g. a 90-degree sensor at ROTATION_0 gives (1 + 4 - 0) % 4 = 1, a
      // 90-degree turn, and at ROTATION_90 gives 0.
      int rotation = (cameraInfo.orientation / 90 + 4 - ImageUtils.getDisplayRotation(getContext())) % 4;
      displayOrientation = rotation;
      camera.setDisplayOrientation(rotation * 90);
    }
  }

  private void configurePreviewSize() {
    if (camera != null) {
      try {
        android.hardware.Camera.Parameters p = camera.getParameters();
        // An odd displayOrientation means the preview is turned a quarter, so the view's width and
        // height are swapped before being matched against sensor sizes.
        Point idealPreviewSize = displayOrientation % 2 == 0 ?
            new Point(getWidth(), getHeight()) : new Point(getHeight(), getWidth());
        // The ZXing helper picks a supported size close to the target; on any failure the camera
        // keeps its current preview size.
        Point previewSize = com.google.zxing.client.android.camera.CameraConfigurationUtils.findBestPreviewSizeValue(p, idealPreviewSize);
        p.setPreviewSize(previewSize.x, previewSize.y);
        camera.setParameters(p);
      } catch (Exception e) {
        Log.d(CameraPreview.class.getSimpleName(), "failed to set preview size", e);
      }
    }
  }

  private void requestAutoFocus() {
    if (isPreviewing()) {
      try {
        camera.autoFocus(autoFocusCallback);
      } catch (Exception e) {
        // autoFocus can throw; instead of giving up, the request is retried one second later.
        handler.postDelayed(autoFocusRetry, 1000L);
      }
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    surfaceReady = true;
    // Completes a start() that arrived before the surface existed.
    if (wantPreview) start();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    surfaceReady = false;
  }

  public void release() {
    // Clearing wantPreview stops a later surfaceCreated from restarting the preview; the stored
    // callback is dropped too, so callers must arm it again before start().
    wantPreview = false;
    previewCallback = null;
    // The state is cleared before touching the camera, so the listener sees false even if
    // stopPreview throws.
    setPreviewing(false);
    if (camera != null) {
      try {
        camera.stopPreview();
        camera.release();
        camera = null;
      } catch (Exception e) {
        reportError(e);
      }
    }
  }

  public void start() {
    wantPreview = true;
    // Does nothing until the surface exists or while already previewing; an already open camera is
    // reused.
    if (surfaceReady && !isPreviewing()) {
      if (camera == null) {
        boolean ok = openCamera();
        if (!ok) return;
      }

      // Orientation must be set first because configurePreviewSize reads displayOrientation.
      updateDisplayOrientation();
      configurePreviewSize();

      try {
        camera.setPreviewDisplay(getHolder());
        camera.startPreview();
        // Arms the stored one-shot callback after the preview starts; if none was stored it is
        // null and no frame is delivered.
        camera.setOneShotPreviewCallback(previewCallback);
        setPreviewing(true);
      } catch (Exception e) {
        // On failure the camera is released and nulled so the next start() reopens it; exceptions
        // from release itself are dropped.
        try {
          camera.release();
          camera = null;
        } catch (Exception e2) {

        }
        reportError(e);
        return;
      }

      // Starts the once-per-second autofocus loop.
      requestAutoFocus();
    }

  }

  public synchronized boolean isPreviewing() {
    return previewing;
  }

  public int getCameraOrientation() {
    return displayOrientation;
  }

  /**
   * Kept for the next start(); when already previewing it is also handed to the camera at once so
   * the next frame uses it.
   */
  public void setOneShotPreviewCallback(Camera.PreviewCallback previewCallback) {
    this.previewCallback = previewCallback;
    if (isPreviewing()) {
      camera.setOneShotPreviewCallback(previewCallback);
    }
  }

  public void setPreviewStateListener(PreviewStateListener stateListener) {
    this.stateListener = stateListener;
  }

  public interface PreviewStateListener {

    void onPreviewStateChanged(boolean previewing);

    void onError(Throwable e);
  }
}
