/*
 * Helpers for screen metrics and for rotating and cropping the first width-by-height bytes of a
 * frame, one byte per pixel.
 */
package com.youzan.scan;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.WindowManager;

public class ImageUtils {
  public static Point getScreenSize(Context context) {
    Point point = new Point();
    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
    return point;
  }

  /**
   * Turns the image a quarter clockwise into a height-wide result; e.g. in a 4x2 image pixel (0,0)
   * goes to index 0 * 2 + 2 - 0 - 1 = 1, the top-right of the result. Bytes past width times
   * height stay zero.
   */
  public static byte[] rotate(byte[] input, Point previewSize) {
    byte[] rotated = new byte[input.length];
    for (int y = 0; y < previewSize.y; y++) {
      for (int x = 0; x < previewSize.x; x++)
        rotated[x * previewSize.y + previewSize.y - y - 1] = input[x + y * previewSize.x];
    }

    return rotated;
  }

  /**
   * previewSize.x is the row stride; a rectangle matching the whole buffer returns it unchanged,
   * and a full-width crop is copied as one contiguous block.
   */
  public static byte[] crop(byte[] data, Point previewSize, Rect framingRect) {
    int width = framingRect.width();
    int height = framingRect.height();
    int larger = previewSize.x;
    int smaller = previewSize.y;
    if (width == larger && height == smaller) {
      return data;
    }
    byte[] result = new byte[width * height];
    int sourceOffset = framingRect.top * larger + framingRect.left;
    if (width == larger) {
      System.arraycopy(data, sourceOffset, result, 0, result.length);
    } else {
      // Otherwise copy one cropped row at a time.
      for (int y = 0; y < height; y++) {
        System.arraycopy(data, sourceOffset, result, y * width, width);
        sourceOffset += larger;
      }
    }

    return result;
  }

  /**
   * Returns a Surface.ROTATION_* value, 0 to 3 quarter turns, matching the units used for camera
   * orientation above.
   */
  public static int getDisplayRotation(Context context) {
    return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
  }
}
