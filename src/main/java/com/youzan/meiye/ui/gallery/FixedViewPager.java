/*
 * A ViewPager whose touch handling catches IllegalArgumentException thrown by the superclass,
 * prints the stack trace and carries on instead of letting the exception propagate.
 */
package com.youzan.meiye.ui.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 忽略触摸处理中抛出的IllegalArgumentException
 */
public class FixedViewPager extends ViewPager {

    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // false means the event is not intercepted, so it goes on to the children as if the
            // pager had ignored it.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // false reports the event as unhandled, so the rest of that gesture is not delivered
            // here.
            return false;
        }
    }
}
