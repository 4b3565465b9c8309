/*
 * A gradient drawable filled with one color, sized to the given bounds and outlined with the
 * paint's stroke width and color.
 */
package com.pspdfkit.framework;

import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

public final class StrokedShapeDrawable extends GradientDrawable {
    public StrokedShapeDrawable(int fillColor, int width, int height, Paint strokedShapePaint) {
        super();
        setColor(fillColor);
        setBounds(0, 0, width, height);
        // The stroke width is truncated, so 1.8 becomes 1.
        setStroke((int) strokedShapePaint.getStrokeWidth(), strokedShapePaint.getColor());
    }
}
