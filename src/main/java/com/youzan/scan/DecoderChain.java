/*
 * Tries each enabled decoder in turn on a frame that has been turned to match the display and
 * cropped to the finder rectangle, returning the first non-null text. The ZXing decoder is added
 * before ZBar, so it always gets the first try when both are enabled.
 */
package com.youzan.scan;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class DecoderChain {
  /**
   * Bit flags combined with OR; a value of 3 enables both decoders.
   */
  public static final int DECODE_ZBAR = 2;
  public static final int DECODE_ZXING = 1;
  private final List<Decoder> decoders = new ArrayList<>();

  public DecoderChain(int decodeFlags) {
    if ((decodeFlags & DECODE_ZXING) == DECODE_ZXING)
      decoders.add(new ZxingScanner());
    if ((decodeFlags & DECODE_ZBAR) == DECODE_ZBAR) {
      // ZBar is skipped when create() yields null, which only matters if ZXing is also off.
      ZbarScanner zbarScanner = ZbarScanner.create();
      if (zbarScanner != null) {
        decoders.add(zbarScanner);
      }
    }

    if (decoders.isEmpty()) {
      throw new IllegalStateException("no decoder found!");
    }
  }

  public String decode(byte[] data, Point previewSize, int cameraOrientation, Point viewSize, Rect framingRect, int displayRotation) {
    // When the camera turn and the display rotation differ in parity, the buffer is turned a
    // quarter and its width and height swapped; e.g. camera orientation 1 with display rotation 0
    // rotates, while 1 with 1 does not.
    if (cameraOrientation % 2 != displayRotation % 2) {
      data = ImageUtils.rotate(data, previewSize);
      previewSize = new Point(previewSize.y, previewSize.x);
    }

    // Scales the finder rectangle from view pixels into buffer pixels in place on the caller's
    // Rect; e.g. top 400 in a 1920-high view over a 1280-high buffer becomes 400 * 1280 / 1920 =
    // 266.
    framingRect.top = framingRect.top * previewSize.y / viewSize.y;
    framingRect.bottom = framingRect.bottom * previewSize.y / viewSize.y;
    framingRect.left = framingRect.left * previewSize.x / viewSize.x;
    framingRect.right = framingRect.right * previewSize.x / viewSize.x;

    // If the rectangle runs past the buffer, the copy throws and the uncropped frame is decoded;
    // previewSize changes only after a successful crop, so data and size stay matched.
    try {
      data = ImageUtils.crop(data, previewSize, framingRect);
      previewSize = new Point(framingRect.width(), framingRect.height());
    } catch (ArrayIndexOutOfBoundsException ignore) {
    }

    for (Decoder decoder : decoders) {
      String result = decoder.decode(data, previewSize);
      if (result != null)
        return result;
    }

    return null;
  }
}
