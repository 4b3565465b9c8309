package com.pspdfkit.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public final class PageRect implements Comparable<PageRect> {
    private final RectF pageRect = new RectF();
    private final RectF screenRect = new RectF();

    public PageRect() {
    }

    public PageRect(RectF pageRect) {
        this.pageRect.set(pageRect);
    }

    public RectF getPageRect() {
        return pageRect;
    }

    public RectF getScreenRect() {
        return screenRect;
    }

    public void set(float left, float top, float right, float bottom) {
        pageRect.set(left, top, right, bottom);
    }

    /** Maps the page rect to the screen with the page-to-screen matrix. */
    public void updateScreenRect(Matrix pageToScreen) {
        pageToScreen.mapRect(screenRect, pageRect);
    }

    /** Maps the screen rect back to the page with the page-to-screen matrix. */
    public void updatePageRect(Matrix pageToScreen) {
        Matrix inverse = new Matrix();
        pageToScreen.invert(inverse);
        inverse.mapRect(pageRect, screenRect);
        // PDF rects keep top above bottom.
        pageRect.set(pageRect.left, pageRect.bottom, pageRect.right, pageRect.top);
    }

    /** Orders by reading position: top to bottom, then left to right. */
    @Override
    public int compareTo(PageRect other) {
        int byTop = Float.compare(other.pageRect.top, pageRect.top);
        return byTop != 0 ? byTop : Float.compare(pageRect.left, other.pageRect.left);
    }
}
