/*
 * A RelativeLayout that lets the user drag it downwards and then either dismisses it or snaps it
 * back, while children still receive every event. onInterceptTouchEvent holds the gesture logic
 * and always returns false; onTouchEvent forwards later events to it when no child took the down
 * event. Down records the start point, moves translate and shrink the view once a mostly vertical
 * downward drag begins, and up asks the swipe listener to dismiss or restore.
 */
package com.youzan.meiye.ui.gallery;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class GestureView extends RelativeLayout {

    /**
     * Set once a drag starts and cleared only on up; while it is set, every move is tracked,
     * sideways ones included.
     */
    private boolean dragging;
    private float downTranslationX;
    private float downTranslationY;
    private float downRawX;
    private float downRawY;

    public interface OnGestureListener {
        boolean canStartSwipe();
    }

    public interface OnSwipeListener {
        void onSwipeDismiss();

        void onSwipeRestore();

        void onSwipeProgress(float progress);
    }

    /**
     * May be null, and then swipes are never vetoed; swipeListener has no null check, so it must
     * be set before the first move that starts a drag or the first up.
     */
    private OnGestureListener gestureListener;
    private OnSwipeListener swipeListener;

    public GestureView(Context context) {
        this(context, null);
    }

    public GestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void resetView() {
        setAlpha(1);
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the deltas correct while the view itself moves under
                // the finger.
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                downTranslationY = getTranslationY();
                downTranslationX = getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = ev.getRawX() - downRawX;
                float deltaY = ev.getRawY() - downRawY;
                if (gestureListener != null && !gestureListener.canStartSwipe()) {
                    break;
                }
                // A drag starts on a downward move beyond twice the touch slop whose horizontal
                // part is under half the vertical: with a slop of 8px, deltaY 40 qualifies only if
                // |deltaX| < 20.
                if ((deltaY > 0 && Math.abs(deltaY) > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2 && Math.abs(deltaX) < Math.abs(deltaY) / 2) || dragging) {
                    // Progress is the raw vertical distance in pixels, not a fraction.
                    swipeListener.onSwipeProgress(deltaY);
                    setBackgroundColor(0x00000000);
                    dragging = true;

                    setTranslationY(downTranslationY + deltaY);
                    setTranslationX(deltaX + downTranslationX);

                    // 1/500 less scale per pixel: deltaY 100 gives 0.8, and from deltaY 350 on the
                    // clamp holds it at 0.3.
                    float scale = 1 - deltaY / 500;
                    if (scale < 0.3) {
                        scale = 0.3f;
                    }
                    setScaleX(scale);
                    setScaleY(scale);
                }
                // An upward position undoes the visuals but leaves dragging set, so moving back
                // down resumes the drag.
                if (deltaY < 0) {
                    resetView();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // 166 is a fixed pixel threshold on translation; dismiss skips resetView,
                    // leaving the view moved.
                    if (getTranslationY() > 166) {
                        swipeListener.onSwipeDismiss();
                        break;
                    }
                }
                // Also reached on an up without any drag, so onSwipeRestore fires after a plain
                // tap.
                resetView();
                swipeListener.onSwipeRestore();
                break;
            // ACTION_CANCEL lands here and leaves translation, scale and the dragging flag as they
            // are.
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every event keeps the gesture coming here when no child takes the down event.
        // Later events then skip onInterceptTouchEvent, so they are passed to it from here.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            onInterceptTouchEvent(event);
        }
        return true;
    }

    public void setOnGestureListener(OnGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public void setOnSwipeListener(OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }
}
