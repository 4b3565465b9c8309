/*
 * Draws one drawable over another as a single drawable, with the top one shifted by an offset;
 * each child keeps the bounds it was given.
 */
package com.renrivik.render;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class OverlayDrawable extends Drawable {

    private Drawable top;
    private Drawable bottom;
    private int offsetX;
    private int offsetY;

    public OverlayDrawable(Drawable top, Drawable bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    public void setTopOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    @Override
    public void draw(Canvas canvas) {
        // The bottom is drawn first so the top appears over it. Save and restore keep the
        // translation from affecting later drawing on the same canvas.
        bottom.draw(canvas);
        canvas.save();
        canvas.translate(offsetX, offsetY);
        top.draw(canvas);
        canvas.restore();
    }

    /**
     * Alpha and colour filter are ignored and never passed to either child drawable.
     */
    @Override
    public void setAlpha(int i) {
        //NOP
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        //NOP
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
