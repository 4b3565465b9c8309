/*
 * Holds the state of one full-page render: the paint it is drawn with, a flag for whether it
 * finished, the pending render subscription, the target rectangle and the bitmap. recycle returns
 * all of this to the unrendered state so the layer can be used again.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pspdfkit.framework.views.page.PageLayout;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscription;

/** The whole page rendered once, at most the size of maxRenderBounds. */
public final class PageBitmapLayer extends PageView.PageRenderParams {

    /** The largest page bitmap rendered; bigger pages are scaled down into it. */
    public static final Rect maxRenderBounds = new Rect(0, 0, 2048, 2048);

    /**
     * FILTER_BITMAP_FLAG smooths the bitmap when it is drawn at a scale other than 1.
     */
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final AtomicBoolean isRendered = new AtomicBoolean(false);
    public Subscription renderSubscription;
    public Rect renderRect;
    public Bitmap renderedBitmap;

    public PageBitmapLayer(PageView page, PageLayout.State pageState) {
        super(page, pageState);
    }

    @Override
    public final void recycle() {
        // Any pending render is cancelled before the bitmap is released. Each step is null-guarded
        // and clears its field, so recycle may be called repeatedly.
        if (renderSubscription != null) {
            renderSubscription.unsubscribe();
            renderSubscription = null;
        }
        isRendered.set(false);
        if (renderedBitmap != null) {
            // The bitmap is handed back to the shared pool, not recycled outright, and the field
            // is nulled so it is not drawn after release.
            AnnotationSaver.getBitmapPool().recycleBitmap(renderedBitmap);
            renderedBitmap = null;
        }
    }
}
