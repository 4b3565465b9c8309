package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.pspdfkit.framework.views.page.PageLayout;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A bitmap of the page kept from an earlier render, drawn at the page's zoom scale while it is
 * loaded. Nothing is cached between page views here, so it stays unloaded.
 */
public final class CachedBitmapLayer extends PageView.PageRenderParams {

    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final AtomicBoolean isLoaded = new AtomicBoolean(false);
    public Bitmap cachedBitmap;

    public CachedBitmapLayer(PageView page, PageLayout.State pageState) {
        super(page, pageState);
    }

    @Override
    public final void recycle() {
        isLoaded.set(false);
        cachedBitmap = null;
    }
}
