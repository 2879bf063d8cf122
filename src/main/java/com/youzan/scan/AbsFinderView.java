/*
 * Abstract overlay view whose subclasses supply the on-screen rectangle that each camera frame is
 * cropped to before decoding.
 */
package com.youzan.scan;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public abstract class AbsFinderView extends View {
  public AbsFinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public abstract Rect getPreviewRect();
}
