/*
 * Maps points, rectangles and scalar lengths through android.graphics.Matrix transforms and their
 * inverses, changing the argument in place unless a destination is given. All point mapping
 * funnels through one helper that reuses a two-float buffer. Rect flipping and the fit matrix use
 * the bottom edge as the vertical anchor.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

public final class MatrixUtils {
    // Shared buffer for point mapping; access is synchronized on the buffer itself.
    private static final float[] scratchValues = new float[2];

    public static void mapPointTo(PointF pointF, PointF destination, Matrix matrix) {
        destination.set(pointF);
        applyToPoint(destination, matrix);
    }

    public static void mapPoint(PointF pointF, Matrix matrix) {
        applyToPoint(pointF, matrix);
    }

    public static void invertMapPoint(PointF pointF, Matrix matrix) {
        Matrix inverted = new Matrix();
        matrix.invert(inverted);
        applyToPoint(pointF, inverted);
    }

    /**
     * The inverse is computed once and reused for every point in the list.
     */
    public static void invertMapPoints(List<PointF> points, Matrix matrix) {
        Matrix inverted = new Matrix();
        matrix.invert(inverted);
        for (PointF pointF : points) {
            applyToPoint(pointF, inverted);
        }
    }

    private static void applyToPoint(PointF pointF, Matrix matrix) {
        synchronized (scratchValues) {
            scratchValues[0] = pointF.x;
            scratchValues[1] = pointF.y;
            matrix.mapPoints(scratchValues);
            pointF.x = scratchValues[0];
            pointF.y = scratchValues[1];
        }
    }

    public static float mapScaleValue(float f, Matrix matrix) {
        return scaleValue(f, matrix);
    }

    public static float unmapScaleValue(float f, Matrix matrix) {
        Matrix inverted = new Matrix();
        matrix.invert(inverted);
        return scaleValue(f, inverted);
    }

    // Scales the value by the matrix's horizontal scale factor.
    public static float scaleValue(float f, Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the horizontal scale entry is read: a matrix scaled by 2 maps 3 to 6, and
        // unmapScaleValue, through the inverse, maps 3 to 1.5.
        return values[0] * f;
    }

    /**
     * Android's mapRect leaves the rect sorted with top at most bottom, so the swap afterwards
     * makes top the larger value; a mapped rect with top 10 and bottom 50 ends with top 50 and
     * bottom 10.
     */
    public static void flipMapRect(RectF rectF, Matrix matrix) {
        Matrix inverted = new Matrix();
        matrix.invert(inverted);
        inverted.mapRect(rectF);
        float f = rectF.bottom;
        rectF.bottom = rectF.top;
        rectF.top = f;
    }

    public static void flipMapRectTo(RectF rectF, RectF destination, Matrix matrix) {
        destination.set(rectF);
        flipMapRect(destination, matrix);
    }

    public static void mapRect(RectF rectF, Matrix matrix) {
        matrix.mapRect(rectF);
    }

    public static void mapRectTo(RectF rectF, RectF destination, Matrix matrix) {
        destination.set(rectF);
        matrix.mapRect(destination);
    }

    /**
     * Scales each axis separately so source fills rectF, then translates so source's left and
     * bottom edges land on rectF's. Source 0,0,100,200 and target 10,20,60,120 give scales 0.5 and
     * 0.5 and a shift of 10 and 20. A source of zero width or height gives an infinite or NaN
     * scale.
     */
    public static Matrix createFitMatrix(RectF rectF, RectF source) {
        float width = rectF.width() / source.width();
        float height = rectF.height() / source.height();
        Matrix matrix = new Matrix();
        matrix.setScale(width, height);
        matrix.postTranslate(rectF.left - (source.left * width), rectF.bottom - (source.bottom * height));
        return matrix;
    }
}
