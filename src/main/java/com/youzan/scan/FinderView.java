/*
 * Overlay that dims everything outside a centred, optionally offset frame and draws its four
 * corners. It also draws a gradient scan line stepping down the frame and an optional hint below
 * it. The frame size defaults from the screen size and can be overridden by layout attributes or
 * setFrameSize. getPreviewRect turns that size into the rectangle used by both onDraw and the
 * decoder. onDraw schedules another draw 20 ms later each time it runs, so the scan line animates
 * while the view is drawn.
 */
package com.youzan.scan;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A finder view drawing a dimmed mask, the frame corners, a moving scan line and an optional hint.
 *
 * <b>Attributes:</b>
 *
 * <table>
 * <thead>
 * <tr>
 * <th>Attribute</th>
 * <th>Type</th>
 * <th>Note</th>
 * </tr>
 * </thead>
 * <tbody>
 * <tr>
 * <td>{@code finder_help}</td>
 * <td>string reference</td>
 * <td>The hint of finder view. Default is null.</td>
 * </tr>
 *
 * <tr>
 * <td>{@code finder_width}</td>
 * <td>dimension</td>
 * <td>The finder view width, in pixel. Default is the smaller of 5/8 of the screen width (clamped to 240..1200)
 * and 5/8 of the screen height (clamped to 240..675).</td>
 * </tr>
 *
 * <tr>
 * <td>{@code finder_height}</td>
 * <td>dimension</td>
 * <td>The finder view height, in pixel. Default is the same as the default width.</td>
 * </tr>
 *
 * <tr>
 * <td>{@code finder_x_offset}</td>
 * <td>dimension</td>
 * <td>The finder view x offset (from center), in pixel. Default is 0.</td>
 * </tr>
 *
 * <tr>
 * <td>{@code finder_y_offset}</td>
 * <td>dimension</td>
 * <td>The finder view y offset (from center), in pixel. Default is 0.</td>
 * </tr>
 *
 * <tr>
 * <td>{@code finder_color}</td>
 * <td>color reference</td>
 * <td>The finder view frame color. Default is {@code 0xff00ff00}.</td>
 * </tr>
 * </tbody>
 * </table>
 */
public class FinderView extends AbsFinderView {

  /**
   * Static, so every instance uses the density read by the most recently constructed one.
   */
  private static float density;
  protected final Paint paint;
  private final int maskColor;
  private String hint;
  private int cornerLength;
  private int frameHeight;
  private int frameWidth;
  private int offsetX;
  private int offsetY;
  private int frameColor;
  /**
   * Current top of the scan line in view coordinates; 0 means not yet placed.
   */
  private int scanLinePosition;

  /**
   * Five eighths of a screen side, clamped to [min, max]; e.g. 1080 gives 675, 320 gives 200 and
   * is raised to 240, and 2400 with max 1200 gives 1500 and is lowered to 1200.
   */
  private int clampFrameSize(int preview, int min, int max) {
    int r = preview * 5 / 8;
    if (r < min) {
      return min;
    } else if (r > max) {
      return max;
    } else {
      return r;
    }
  }

  public FinderView(Context context, AttributeSet attrs) {
    super(context, attrs);

    Resources r = getResources();
    density = r.getDisplayMetrics().density;

    Point screenSize = ImageUtils.getScreenSize(context);

    // Square default from the smaller of the two clamped figures; on a 1080x1920 screen, width
    // gives 675 and height gives 1200 lowered to 675, so the frame is 675.
    frameHeight = frameWidth = Math.min(clampFrameSize(screenSize.x, 240, 1200), clampFrameSize(screenSize.y, 240, 675));
    frameColor = Color.GREEN;

    // Attributes are read after the defaults so they override them, and before the paint is built
    // so it picks up any finder_color.
    readAttributes(attrs);

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(frameColor);

    // Corner arms are 15 dp long.
    cornerLength = (int) (15 * density);
    maskColor = r.getColor(R.color.finder_mask);
  }

  /**
   * Four bands around the frame: full width above and below it, then left and right of it within
   * the frame's rows.
   */
  private void drawMask(Canvas canvas, Rect framing) {
    paint.setAlpha(0xFF);

    paint.setColor(maskColor);

    canvas.drawRect(getLeft(), getTop(),
        getRight(), framing.top, paint);
    canvas.drawRect(getLeft(), framing.bottom,
        getRight(), getBottom(), paint);
    canvas.drawRect(getLeft(), framing.top,
        framing.left, framing.bottom, paint);
    canvas.drawRect(framing.right, framing.top,
        getRight(), framing.bottom, paint);
  }

  /**
   * Only attributes present in the layout are visited; finder_help and finder_color are read as
   * resource ids, and an id of 0 leaves the default in place.
   */
  private void readAttributes(AttributeSet attrs) {
    if (attrs != null) {
      TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.finder_style);

      try {
        for (int i = 0, count = a.getIndexCount(); i < count; i++) {
          int attr = a.getIndex(i);

          if (attr == R.styleable.finder_style_finder_width) {
            frameWidth = a.getDimensionPixelSize(R.styleable.finder_style_finder_width, frameWidth);
          } else if (attr == R.styleable.finder_style_finder_height) {
            frameHeight = a.getDimensionPixelSize(R.styleable.finder_style_finder_height, frameHeight);
          } else if (attr == R.styleable.finder_style_finder_x_offset) {
            offsetX = a.getDimensionPixelSize(R.styleable.finder_style_finder_x_offset, offsetX);
          } else if (attr == R.styleable.finder_style_finder_y_offset) {
            offsetY = a.getDimensionPixelSize(R.styleable.finder_style_finder_y_offset, offsetY);
          } else if (attr == R.styleable.finder_style_finder_help) {
            int id = a.getResourceId(R.styleable.finder_style_finder_help, 0);
            if (id != 0) {
              hint = getResources().getString(id);
            }
          } else if (attr == R.styleable.finder_style_finder_color) {
            int color = a.getResourceId(R.styleable.finder_style_finder_color, 0);
            if (color != 0) {
              frameColor = getResources().getColor(color);
            }
          }
        }
      } finally {
        a.recycle();
      }
    }
  }

  private void drawCorners(Canvas canvas, Rect framing) {
    paint.setAlpha(0xFF);
    paint.setColor(frameColor);

    // Each corner is one horizontal and one vertical bar, 10 px thick and cornerLength long.
    int BOLD = 10;
    //左上角
    canvas.drawRect(framing.left, framing.top, framing.left + cornerLength,
        framing.top + BOLD, paint);
    canvas.drawRect(framing.left, framing.top, framing.left + BOLD,
        framing.top + cornerLength, paint);
    //右上角
    canvas.drawRect(framing.right - cornerLength, framing.top, framing.right,
        framing.top + BOLD, paint);
    canvas.drawRect(framing.right - BOLD, framing.top, framing.right, framing.top
        + cornerLength, paint);
    //左下角
    canvas.drawRect(framing.left, framing.bottom - BOLD, framing.left
        + cornerLength, framing.bottom, paint);
    canvas.drawRect(framing.left, framing.bottom - cornerLength, framing.left
        + BOLD, framing.bottom, paint);
    //右下角
    canvas.drawRect(framing.right - cornerLength, framing.bottom - BOLD,
        framing.right, framing.bottom, paint);
    canvas.drawRect(framing.right - BOLD, framing.bottom - cornerLength,
        framing.right, framing.bottom, paint);
  }

  private void drawScanLine(Canvas canvas, Rect framing) {
    final int SPEEN_DISTANCE = 5;
    final int SPEEN_H = 15;
    int speenPadding = 10;

    paint.setAlpha(0xFF);

    // The first draw starts the line at the frame top.
    if (scanLinePosition == 0) {
      scanLinePosition = framing.top;
    }

    // Moves 5 px per draw and wraps to the top once within the 15 px line height of the bottom; a
    // 675 px frame takes (675 - 15) / 5 = 132 steps, at least 2.6 s at the 20 ms redraw delay.
    scanLinePosition += SPEEN_DISTANCE;
    if (scanLinePosition >= framing.bottom - SPEEN_H) {
      scanLinePosition = framing.top;
    }

    // Vertical gradient that is transparent at both ends with frameColor in the middle, so the
    // oval fades out at its top and bottom.
    Shader mShader = new LinearGradient(framing.left, scanLinePosition, framing.left,
        scanLinePosition + SPEEN_H, new int[] {
        0, frameColor, 0}, new float[] {
        0.1f, 0.5f, 0.9f}, Shader.TileMode.CLAMP);

    paint.setShader(mShader);

    canvas.drawOval(new RectF(framing.left + speenPadding, scanLinePosition,
        framing.right - speenPadding, scanLinePosition + SPEEN_H), paint);

    // The shared paint's shader is cleared so the mask and corners on the next draw use plain
    // colour.
    paint.setShader(null);
  }

  /**
   * Horizontally centred across the view, drawn 40 dp below the frame at 16 dp text size and
   * partial alpha; a null or empty hint draws nothing.
   */
  private void drawHint(Canvas canvas, Rect framing) {
    if (!TextUtils.isEmpty(hint)) {
      paint.setColor(Color.WHITE);
      paint.setTextSize(16 * density);
      paint.setAlpha(0xAA);
      paint.setTypeface(Typeface.create("System", Typeface.NORMAL));

      float textWidth = paint.measureText(hint);
      canvas.drawText(hint, (getWidth() - textWidth) / 2, framing.bottom + 40 * density, paint);
    }
  }

  /**
   * Takes effect on the next draw and the next getPreviewRect, so frames decoded afterwards use
   * the new size.
   */
  public void setFrameSize(@IntRange(from = 0) int width, @IntRange(from = 0) int height) {
    this.frameWidth = width;
    this.frameHeight = height;
    invalidate();
  }

  @Override
  public Rect getPreviewRect() {
    // Centred in the view, then shifted by the offsets; e.g. a 1080-wide view with a 675 frame and
    // no offset gives l = getLeft() + 202.
    int l = getLeft() + (getWidth() - frameWidth) / 2 + offsetX;
    int t = getTop() + (getHeight() - frameHeight) / 2 + offsetY;
    int r = l + frameWidth;
    int b = t + frameHeight;

    return new Rect(l, t, r, b);
  }

  @Override
  public void onDraw(Canvas canvas) {
    Rect framing = getPreviewRect();

    drawMask(canvas, framing);
    drawCorners(canvas, framing);
    drawScanLine(canvas, framing);
    drawHint(canvas, framing);

    // Schedules the next step of the scan-line animation.
    postInvalidateDelayed(20L);
  }

  public void setHint(@Nullable String hint) {
    this.hint = hint;
    invalidate();
  }
}
