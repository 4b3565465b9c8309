/*
 * Wraps a rendered thumbnail bitmap in a drawable that crossfades from the cell's previous
 * drawable.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import rx.functions.Func1;

final class ThumbnailDrawableMapper implements Func1<Bitmap, Drawable> {
    final ThumbnailGridAdapter adapter;
    final long startTime;
    final Drawable previousDrawable;

    ThumbnailDrawableMapper(ThumbnailGridAdapter adapter, long startTime, Drawable previousDrawable) {
        this.adapter = adapter;
        this.startTime = startTime;
        this.previousDrawable = previousDrawable;
    }

    @Override
    public Drawable call(Bitmap bitmap) {
        // The crossfade is used only when more than 50 ms have passed since the request started; a
        // quicker result, such as 30 ms, replaces the old drawable without animation.
        boolean shouldAnimate = (SystemClock.uptimeMillis() - startTime) > 50;
        return new CrossfadeBitmapDrawable(adapter.context, bitmap, previousDrawable,
                shouldAnimate);
    }
}
