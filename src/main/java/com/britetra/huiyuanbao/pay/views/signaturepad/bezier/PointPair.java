/*
 * Plain holder for two timed points, a start and an end, with no logic of its own.
 */
package com.britetra.huiyuanbao.pay.views.signaturepad.bezier;

/**
 * 画笔坐标点数对
 */
public class PointPair {

    public TimedPoint startPoint;
    public TimedPoint endPoint;

    public PointPair(TimedPoint startPoint, TimedPoint endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

}
