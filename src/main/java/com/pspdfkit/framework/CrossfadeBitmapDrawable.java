/*
 * Fades a new bitmap in over a previous drawable during the first 100 ms after construction. Each
 * draw works out the elapsed fraction, paints the old drawable, then paints the bitmap with its
 * alpha scaled by that fraction. After 100 ms the old drawable is released and only the bitmap is
 * drawn. The fade advances only when the host draws again.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public final class CrossfadeBitmapDrawable extends BitmapDrawable {

    private final long startTime;
    private Drawable previousDrawable;
    /**
     * This is the caller's alpha, kept so the fade can scale it and then restore it after each
     * partial draw.
     */
    private int alpha = 255;
    private boolean fading;

    public CrossfadeBitmapDrawable(Context context, Bitmap bitmap, Drawable previousDrawable, boolean fading) {
        super(context.getResources(), bitmap);
        // The previous drawable is kept only while fading, because otherwise it is never drawn.
        if (fading) this.previousDrawable = previousDrawable;
        this.fading = fading;
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!fading) {
            super.draw(canvas);
        } else {
            // The value is the elapsed fraction of the fade. At 50 ms it is 0.5, giving the bitmap
            // alpha 127 when alpha is 255.
            final float normalizedTime = (float) (SystemClock.uptimeMillis() - startTime) / 100;
            if (normalizedTime >= 1.f) {
                fading = false;
                previousDrawable = null;
                super.draw(canvas);
            } else {
                if (previousDrawable != null) previousDrawable.draw(canvas);
                super.setAlpha((int) (normalizedTime * alpha));
                super.draw(canvas);
                // Restoring the caller's alpha keeps the scaled value from leaking into later
                // draws.
                super.setAlpha(alpha);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (previousDrawable != null) previousDrawable.setAlpha(alpha);
        super.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        super.setColorFilter(colorFilter);
        if (previousDrawable != null) previousDrawable.setColorFilter(colorFilter);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The old drawable must paint the same area so the two layers line up.
        if (previousDrawable != null) previousDrawable.setBounds(bounds);
        super.onBoundsChange(bounds);
    }
}
