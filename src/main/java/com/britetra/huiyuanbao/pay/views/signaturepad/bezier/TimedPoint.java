/*
 * Immutable pen point stamped with the wall-clock time in milliseconds at which it was created.
 */
package com.britetra.huiyuanbao.pay.views.signaturepad.bezier;

/**
 * 封装画笔坐标类
 */

public class TimedPoint {

    public final float x;
    public final float y;
    public final long timestamp;

    public TimedPoint(float x, float y) {
        this.x = x;
        this.y = y;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * 从startPoint到该点的移动速度，无法计算时返回0
     */
    public float velocityFrom(TimedPoint startPoint) {
        float velocity = this.distanceTo(startPoint)
                / (this.timestamp - startPoint.timestamp);

        // velocity != velocity is true only for NaN. Two points with equal timestamps and equal
        // positions give 0/0, different positions give infinity, and both cases report 0.
        return velocity != velocity || Float.isInfinite(velocity) ? 0 : velocity;
    }

    public float distanceTo(TimedPoint point) {
        return (float) Math.sqrt(Math.pow(point.x - x, 2)
                + Math.pow(point.y - y, 2));
    }
}
