/*
 * Fragment that wires the preview, the finder overlay, a background decoder and the beep together.
 * Each preview frame arrives through a one-shot callback and is packed with the preview size, both
 * orientations and the finder rectangle. It is then posted to a DecodeHandler running on its own
 * thread. A null result re-arms the callback for the next frame, while text stops the preview,
 * beeps and is passed to resultCallback on the UI thread. startPreview may be called before the
 * view exists; the request is remembered and replayed in onViewCreated.
 */
package com.youzan.scan;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CaptureFragment extends Fragment {

  private AbsFinderView finderView;
  private CameraPreview cameraPreview;
  private HandlerThread decodeThread;
  private DecodeHandler decodeHandler;
  private BeepManager beepManager;

  private CameraPreview.PreviewStateListener previewStateListener;
  private DecodeHandler.ResultCallback2 resultCallback;

  /**
   * Runs once per arming; if reading the camera or finder fails, null is still posted so the
   * decoder answers null and the callback is re-armed.
   */
  private final Camera.PreviewCallback frameCallback = new Camera.PreviewCallback() {
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
      DecodeHandler.FrameData frameData = null;
      try {
        android.hardware.Camera.Size previewSize = camera.getParameters().getPreviewSize();
        frameData = new DecodeHandler.FrameData(data,
            new Point(previewSize.width, previewSize.height),
            cameraPreview.getCameraOrientation(),
            new Point(finderView.getWidth(), finderView.getHeight()),
            finderView.getPreviewRect(), ImageUtils.getDisplayRotation(getContext()));
      } catch (Exception e) {
        Log.d(CaptureFragment.class.getSimpleName(), "failed to get frame data!", e);
      }

      decodeHandler.requestDecode(frameData);
    }
  };

  /**
   * Remember a startPreview made before onViewCreated so it can be replayed there.
   */
  private boolean previewRequested;
  private boolean oneShotRequested;
  /**
   * Both decoders by default; the decoder_flags argument can narrow this, and DecoderChain throws
   * if neither flag is set.
   */
  private int decodeFlags = DecoderChain.DECODE_ZBAR | DecoderChain.DECODE_ZXING;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_capture, container, false);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      decodeFlags = getArguments().getInt("decoder_flags", decodeFlags);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    finderView = (AbsFinderView) view.findViewById(R.id.finder_view);
    cameraPreview = (CameraPreview) view.findViewById(R.id.preview_view);

    if (finderView == null) {
      throw new RuntimeException("Your content must have a View extends AbsFinderView whose id attribute is R.id.finder_view'");
    }

    if (cameraPreview == null) {
      throw new RuntimeException("Your content must have a CameraPreview whose id attribute is R.id.preview_view'");
    }

    cameraPreview.setVisibility(View.VISIBLE);

    // A dedicated thread keeps decoding off the UI thread; it is quit in onDestroyView.
    decodeThread = new HandlerThread("decode_thread");
    decodeThread.start();

    decodeHandler = new DecodeHandler(decodeThread.getLooper(), decodeFlags);
    decodeHandler.setResultCallback(new DecodeHandler.ResultCallback2() {
      @Override
      public void onResult(final String result) {
        if (result == null) {
          // No code found, so the next frame is requested; this runs on the decode thread.
          cameraPreview.setOneShotPreviewCallback(frameCallback);
        } else {
          android.app.Activity activity = getActivity();
          // The fragment may be detached by the time a decode finishes; the result is then
          // dropped.
          if (activity == null) return;
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // Stopping first releases the camera and clears the frame callback, so no further
              // frames are decoded after a hit.
              stopPreview();
              beepManager.playBeepAndVibrate();
              if (resultCallback != null) {
                resultCallback.onResult(result);
              }
            }
          });
        }
      }
    });

    beepManager = new BeepManager(getActivity());

    cameraPreview.setPreviewStateListener(new CameraPreview.PreviewStateListener() {
      @Override
      public void onError(Throwable e) {
        if (previewStateListener != null) {
          previewStateListener.onError(e);
        }
      }

      @Override
      public void onPreviewStateChanged(boolean previewing) {
        if (previewing) {
          finderView.setVisibility(View.VISIBLE);
        } else {
          finderView.setVisibility(View.GONE);
        }

        if (previewStateListener != null) {
          previewStateListener.onPreviewStateChanged(previewing);
        }
      }
    });

    // Replays a preview requested before the view existed.
    if (previewRequested) startPreview(oneShotRequested);
  }

  public void setPreviewStateListener(CameraPreview.PreviewStateListener previewStateListener) {
    this.previewStateListener = previewStateListener;
  }

  public void setResultCallback(DecodeHandler.ResultCallback2 resultCallback) {
    this.resultCallback = resultCallback;
  }

  /**
   * Restarts even if running: an active preview is released first, which clears its callback, so
   * frames are delivered again only when oneShot is true.
   */
  public void startPreview(boolean oneShot) {
    previewRequested = true;
    oneShotRequested = oneShot;
    if (isPreviewing()) stopPreview();
    if (cameraPreview != null) {
      if (oneShot) {
        cameraPreview.setOneShotPreviewCallback(frameCallback);
      }
      cameraPreview.start();
    }
  }

  public void stopPreview() {
    previewRequested = false;
    if (cameraPreview != null) {
      cameraPreview.release();
    }
  }

  public boolean isPreviewing() {
    // False before the view is created.
    return cameraPreview == null ? false : cameraPreview.isPreviewing();
  }

  public AbsFinderView getFinderView() {
    return finderView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the camera, stops the decode thread and frees the player; quit() discards any
    // decode message still queued.
    cameraPreview.release();
    decodeThread.quit();
    beepManager.close();
  }
}
