package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.pspdfkit.framework.views.page.PageLayout;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The zoomed-in detail of the visible part of the page, drawn over the page bitmap once rendered.
 * Plain pages have no detail to add, so no tile is rendered.
 */
public final class TileLayer extends PageView.PageRenderParams {

    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final AtomicBoolean isRendered = new AtomicBoolean(false);
    public int maxBitmapWidth = -1;
    public int maxBitmapHeight = -1;
    public Bitmap tileBitmap;
    public float renderScale = 1f;
    public int offsetX;
    public int offsetY;

    public TileLayer(PageView page, PageLayout.State pageState) {
        super(page, pageState);
    }

    @Override
    public final void recycle() {
        isRendered.set(false);
        if (tileBitmap != null) {
            AnnotationSaver.getBitmapPool().recycleBitmap(tileBitmap);
            tileBitmap = null;
        }
    }
}
