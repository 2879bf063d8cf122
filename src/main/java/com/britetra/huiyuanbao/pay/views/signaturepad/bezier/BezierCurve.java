/*
 * Cubic Bezier segment between two endpoints and two control points, used for pen strokes. The
 * coordinate function evaluates one axis at a time, and the length estimate samples both axes.
 */
package com.britetra.huiyuanbao.pay.views.signaturepad.bezier;

/**
 * 贝塞尔曲线类，用于画笔
 * 以四个点，两个端点，两个控制点 构成的一段贝塞尔曲线
 */
public class BezierCurve {

    public TimedPoint startPoint;
    public TimedPoint control1;
    public TimedPoint control2;
    public TimedPoint endPoint;

    public BezierCurve(TimedPoint startPoint, TimedPoint control1, TimedPoint control2, TimedPoint endPoint) {
        this.startPoint = startPoint;
        this.control1 = control1;
        this.control2 = control2;
        this.endPoint = endPoint;
    }

    /**贝塞尔曲线方程
     * 其中start和end为端点，control1和control2为控制点
     * @param t
     *      根据t的大小控制画到哪个点，是一个0-1递增的递增变量
     * @param start
     *      起点坐标
     * @param control1
     *      第一个控制点坐标
     * @param control2
     *      第二个控制点坐标
     * @param end
     *      终点坐标
     * @return
     *      曲线上该点的坐标
     */
    public double bezierCoordinate(float t, float start, float control1, float control2, float end) {
        // Cubic Bernstein form: t = 0 gives start and t = 1 gives end. With start 0, control1 0,
        // control2 10 and end 10, t = 0.5 gives (0 + 0 + 30 + 10) / 8 = 5.
        return start * (1.0 - t) * (1.0 - t) * (1.0 - t)
                + control1 * 3.0 * (1.0 - t) * (1.0 - t) * t
                + control2 * 3.0 * (1.0 - t) * t * t
                + end * t * t * t;
    }

    /**
     * 以折线近似估算曲线长度
     */
    public float estimateLength() {
        // Eleven samples at t = 0, 0.1, ..., 1 give ten chords. Each chord is no longer than its
        // arc, so the result can fall short on strongly bent curves.
        final int steps = 10;
        double length = 0;

        double lastX = 0;
        double lastY = 0;

        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps;

            double xPosition = bezierCoordinate(t, startPoint.x, control1.x, control2.x, endPoint.x);
            double yPosition = bezierCoordinate(t, startPoint.y, control1.y, control2.y, endPoint.y);

            if (i > 0) {
                double xDiff = xPosition - lastX;
                double yDiff = yPosition - lastY;

                length += Math.sqrt(xDiff * xDiff + yDiff * yDiff);
            }

            lastX = xPosition;
            lastY = yPosition;
        }

        return (float) length;
    }
}
