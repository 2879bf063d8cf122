/*
 * Decides whether this pull-to-refresh layout may take a touch gesture from its child, and passes
 * its own scroll changes to an optional listener. From each down event it sums the absolute
 * horizontal and vertical travel. While the horizontal total is larger it declines to intercept,
 * so sideways swipes stay with the child; otherwise SwipeRefreshLayout decides as usual.
 */
package com.youzan.meiye.ui.swiperefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class YZSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * Position of the previous event, so each move adds only the step since the last one.
     */
    private float lastX;
    private float lastY;

    /**
     * Stores the total horizontal distance from the origin.
     */
    private float totalDx;

    /**
     * Stores the total vertical distance from the origin.
     */
    private float totalDy;
    private OnScrollListener scrollListener = null;

    public YZSwipeRefreshLayout(Context context) {
        super(context);
    }

    public YZSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts here, so the totals restart from zero.
                totalDx = 0;
                totalDy = 0;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float currentY = event.getY();
                float dx = currentX - lastX;
                float dy = currentY - lastY;

                // Absolute values make back-and-forth motion add up instead of cancelling out:
                // moves of (5, 2) then (-3, 4) give totalDx 8 and totalDy 6.
                totalDx += Math.abs(dx);
                totalDy += Math.abs(dy);


                lastX = currentX;
                lastY = currentY;

                // 左右滑动距离与上下滑动距离比较，距离大的时候，不拦截
                if (totalDx > totalDy) {
                    // With 8 against 6 this returns false and skips super, so SwipeRefreshLayout
                    // never sees this move.
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Nothing is forwarded until setOnScrollListener supplies a listener, and passing null
        // stops forwarding.
        if (scrollListener != null) {
            scrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        scrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
