/*
 * Handler bound to a background looper that decodes preview frames one message at a time through a
 * DecoderChain. Each outcome, including null for a miss or a missing frame, goes to
 * ResultCallback2 on that same thread.
 */
package com.youzan.scan;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class DecodeHandler extends Handler {

  private ResultCallback2 resultCallback;
  private final DecoderChain decoder;

  public DecodeHandler(Looper looper, int decodeFlags) {
    super(looper);
    decoder = new DecoderChain(decodeFlags);
  }

  private void decodeFrame(FrameData frame) {
    // Without a callback the frame is dropped undecoded.
    if (resultCallback != null) {
      String text = frame != null ?
          decoder.decode(frame.data, frame.previewSize, frame.cameraOrientation, frame.viewSize, frame.framingRect, frame.displayRotation) :
          null;
      resultCallback.onResult(text);
    }
  }

  public void requestDecode(FrameData frameData) {
    // Message code 1 is the only one handled; the frame, possibly null, travels in obj.
    obtainMessage(1, frameData).sendToTarget();
  }

  public void setResultCallback(ResultCallback2 resultCallback) {
    this.resultCallback = resultCallback;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 1:
        // A null obj still reaches decodeFrame, so the callback hears null and the caller can
        // re-arm for the next frame.
        if (msg.obj == null || msg.obj instanceof FrameData) decodeFrame((FrameData) msg.obj);
        break;
    }
  }

  /**
   * Carries one frame's bytes with the geometry DecoderChain needs to rotate it and crop it to the
   * finder rectangle.
   */
  public static final class FrameData {
    private byte[] data;
    private Point previewSize;
    private int cameraOrientation;
    private Point viewSize;
    private Rect framingRect;
    private int displayRotation;

    public FrameData(byte[] data, Point previewSize, int cameraOrientation, Point viewSize,
        Rect framingRect, int displayRotation) {
      this.data = data;
      this.previewSize = previewSize;
      this.cameraOrientation = cameraOrientation;
      this.viewSize = viewSize;
      this.framingRect = framingRect;
      this.displayRotation = displayRotation;
    }
  }

  public interface ResultCallback2 {
    void onResult(String text);
  }
}
