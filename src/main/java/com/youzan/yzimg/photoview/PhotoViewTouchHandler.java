/*
 * Turns raw touch events into drag, fling and pinch-scale callbacks on a PhotoGestureListener.
 * onTouchEvent passes every event first to a ScaleGestureDetector, whose callbacks forward finite
 * scale factors and scale end. It then passes the event to handlePointerAction, which tracks the
 * finger that drives dragging, and last to handleTouchAction, which measures that finger's
 * movement. Both handlers share activePointerIndex and lastX/lastY, so pointer bookkeeping has to
 * run first for each event.
 */
package com.youzan.yzimg.photoview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class PhotoViewTouchHandler implements ScaleGestureDetector.OnScaleGestureListener {
    private final ScaleGestureDetector scaleDetector;
    private final PhotoGestureListener listener;

    /**
     * Distance in pixels, scaled for screen density, that the finger must move from the down point
     * before movement counts as a drag.
     */
    private final float touchSlop;
    /**
     * Pixels per second that the faster axis must reach at release for a fling to be reported.
     */
    private final float minFlingVelocity;
    /**
     * Obtained on ACTION_DOWN and recycled on ACTION_UP or ACTION_CANCEL, so it is null between
     * gestures.
     */
    private VelocityTracker velocityTracker;

    /**
     * Reset only on ACTION_DOWN; once set it stays true for the rest of the gesture, including
     * after the fingers lift.
     */
    private boolean dragging;

    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private int activePointerIndex = 0;

    /**
     * Position that the next ACTION_MOVE delta is measured from; it is not updated until dragging
     * starts, so the slop test measures total travel from the down point.
     */
    float lastX;
    float lastY;

    public PhotoViewTouchHandler(Context context, PhotoGestureListener listener) {
        this.scaleDetector = new ScaleGestureDetector(context, this);
        this.listener = listener;

        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();

    }

    /**
     * If reading at activePointerIndex throws, this falls back to event.getX(), the first
     * pointer's position; getActivePointerY does the same for Y.
     */
    private float getActivePointerX(MotionEvent event) {
        try {
            return MotionEventCompat.getX(event, activePointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    private float getActivePointerY(MotionEvent event) {
        try {
            return MotionEventCompat.getY(event, activePointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    private void handlePointerAction(final int action, final MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                break;
            case MotionEventCompat.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(event);
                final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);

                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new active pointer.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // The remaining finger takes over, and its position becomes the reference so
                    // the next move does not report the gap between the fingers as a drag.
                    // Example: if index 0 lifts, index 1 becomes active.
                    activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
                    lastX = MotionEventCompat.getX(event, newPointerIndex);
                    lastY = MotionEventCompat.getY(event, newPointerIndex);
                }
                break;
        }
        // With no active pointer after UP or CANCEL, this looks up pointer id 0; findPointerIndex
        // gives -1 when that id is not in the event.
        activePointerIndex = MotionEventCompat.findPointerIndex(event,
                activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
    }

    private void handleTouchAction(final int action, final MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(event);
                }

                lastX = getActivePointerX(event);
                lastY = getActivePointerY(event);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = getActivePointerX(event);
                final float y = getActivePointerY(event);
                final float dx = x - lastX;
                final float dy = y - lastY;

                // Example: with touchSlop 8, dx 6 and dy 6 give about 8.49, so dragging starts and
                // this same move is delivered as onDrag(6, 6) rather than dropped.
                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than touch slop
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;

                    // Movement is fed to the tracker only on the down event and while dragging, so
                    // the release velocity reflects drag motion.
                    if (null != velocityTracker) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (null != velocityTracker) {
                        lastX = getActivePointerX(event);
                        lastY = getActivePointerY(event);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(event);
                        // Units of 1000 give pixels per second, and the faster axis decides.
                        // Example: with a minimum of 50, vX 30 and vY -60 give 60, so a fling is
                        // sent.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                                .getYVelocity();

                        // If the velocity is at least minFlingVelocity, perform a fling
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // Both velocities are passed negated, so vX 30 arrives as -30.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public boolean isDragging() {
        return dragging;
    }


    /**
     * Returns true for every event, so a view that forwards its touch events here receives the
     * whole gesture from the down event on.
     */
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        final int action = MotionEventCompat.getActionMasked(event);
        handlePointerAction(action, event);
        handleTouchAction(action, event);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Returning false for a NaN or infinite factor tells ScaleGestureDetector that the event
        // was not handled, so it keeps accumulating span change until a later event is handled.
        boolean isCallEvent = false;
        float scaleFactor = detector.getScaleFactor();

        if (!Float.isNaN(scaleFactor) && !Float.isInfinite(scaleFactor)) {
            listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
            isCallEvent = true;
        }
        return isCallEvent;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        listener.onScaleEnd();
    }
}
