package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Two circles centered in the bounds: an 8 dp fill and a 1 dp ring at 10 dp, leaving a 2 dp gap.
 * The radii do not follow the bounds.
 */
public final class CircleIndicatorDrawable extends Drawable {

    private final int fillRadius;
    private final int strokeRadius;
    private final Paint fillPaint = new Paint();
    private final Paint strokePaint = new Paint();

    /**
     * Creates a new instance of the {@link CircleIndicatorDrawable}.
     *
     * @param context the context used to access resources.
     * @param strokeColor the color of the stroke of the drawable.
     * @param fillColor the color of the inside fill of the drawable.
     */
    public CircleIndicatorDrawable(Context context, int strokeColor, int fillColor) {
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(ViewUtils.dpToPx(context, 1));
        strokePaint.setAntiAlias(true);

        fillRadius = ViewUtils.dpToPx(context, 8);
        strokeRadius = ViewUtils.dpToPx(context, 10);
    }

    @Override
    public void draw(Canvas canvas) {
        final int width = getBounds().width();
        final int height = getBounds().height();
        canvas.drawCircle(width / 2f, height / 2f, fillRadius, fillPaint);
        canvas.drawCircle(width / 2f, height / 2f, strokeRadius, strokePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha applies to both circles.
        fillPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the fill paint receives the filter.
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The corners around the circles stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
