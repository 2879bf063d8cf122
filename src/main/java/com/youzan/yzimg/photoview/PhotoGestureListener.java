/*
 * Callbacks for the gestures recognised on a photo: drags by offset, flings by start point and
 * velocity, pinches by factor and focus, plus the end of a pinch.
 */
package com.youzan.yzimg.photoview;

/**
 * Receives the gestures that PhotoViewTouchHandler recognises.
 */
public interface PhotoGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScaleEnd();
}
