/*
 * Pairs an outer rectangle with an inner rectangle of per-edge offsets; each getter returns the
 * summed edge, and width and height come from those sums.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;

public final class DualRectF {
    RectF outer = new RectF();
    RectF inner = new RectF();

    public float getWidth() {
        return Math.abs(outer.right + inner.right - (outer.left + inner.left));
    }

    public float getHeight() {
        // Abs keeps the height positive whatever the edge order, so a summed top of 10 and bottom
        // of 50 give 40.
        return Math.abs(outer.top + inner.top - (outer.bottom + inner.bottom));
    }

    public float getLeft() {
        return outer.left + inner.left;
    }

    public float getRight() {
        return outer.right + inner.right;
    }

    public float getTop() {
        return outer.top + inner.top;
    }

    public float getBottom() {
        return outer.bottom + inner.bottom;
    }
}
