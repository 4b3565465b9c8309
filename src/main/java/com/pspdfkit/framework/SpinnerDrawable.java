/*
 * Draws a 270-degree arc in the state's current colour, optionally over a solid background, with
 * its start angle taken from the uptime clock. While running, each draw asks the host view to
 * redraw on the next animation frame. start therefore begins a self-sustaining loop, and stop ends
 * it after the frame in progress.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

/** An indeterminate progress arc that turns while started. */
public final class SpinnerDrawable extends Drawable implements Animatable {

    /**
     * Public and mutable, so colour changes made here show on the next draw.
     */
    public final State state = new State();
    private final View host;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float strokeWidth;
    private boolean running;

    public SpinnerDrawable(Context context, View host) {
        this.host = host;
        this.strokeWidth = ViewUtils.dpToPx(context, 3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        // Inset by the stroke width so the stroke, which is centred on the arc, stays inside the
        // bounds.
        RectF bounds = new RectF(getBounds());
        bounds.inset(strokeWidth, strokeWidth);
        if (state.backgroundColor != -1) {
            canvas.drawColor(state.backgroundColor);
        }
        // colorIndex wraps by the array length, so any non-negative index is valid. An empty
        // colour array would make the modulo throw.
        paint.setColor(state.colors[state.colorIndex % state.colors.length]);
        // One full turn per second. Uptime modulo 1000 ms times 0.36 gives 0 to 359.64 degrees, so
        // at 500 ms into the turn the arc starts at 180 degrees.
        float sweep = (SystemClock.uptimeMillis() % 1000) * 0.36f;
        canvas.drawArc(bounds, sweep, 270, false, paint);
        if (running) {
            // The loop depends on the host view redrawing this drawable. Once running is false,
            // the arc stays at its last angle.
            host.postInvalidateOnAnimation();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        running = true;
        // Triggers the first draw, which keeps invalidating while running is true.
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Colours of the arc and the background behind it (-1: none). */
    public static final class State {
        public int backgroundColor = -1;
        public int colorIndex;
        int[] colors = {0xFF2196F3};

        public void setColors(int[] colors) {
            this.colors = colors;
        }
    }
}
