package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public final class RectUtils {

    // Maximum size of a mip-mapped texture.
    private static final int MAX_MIPMAPPED_TEXTURE_SIZE = 2048;
    // Maximum size of a mip-mapped texture when the visible area is larger than MAX_MIPMAPPED_TEXTURE_SIZE.
    private static final int MAX_MIPMAPPED_TEXTURE_SIZE_WIDE_ANGLE = 4096;

    /**
     * A maxTextureSize of -1, or of 30,000 and above, is treated as unknown, and the cap then
     * depends on the visible area. Example: pageSize 5000, maxTextureSize -1 and a visible area of
     * 2500 x 1000 give 4096; a null visibleRect gives 2048.
     */
    public static int getMaxBitmapSize(int pageSize, int maxTextureSize, Rect visibleRect) {
        if (maxTextureSize != -1 && maxTextureSize < 30_000) {
            return Math.min(pageSize, maxTextureSize);
        } else if (visibleRect != null && Math.max(visibleRect.width(), visibleRect.height()) > MAX_MIPMAPPED_TEXTURE_SIZE) {
            // Limit to the wide angle texture size.
            return Math.min(MAX_MIPMAPPED_TEXTURE_SIZE_WIDE_ANGLE, pageSize);
        } else {
            // Limit to the regular texture size.
            return Math.min(MAX_MIPMAPPED_TEXTURE_SIZE, pageSize);
        }
    }

    /**
     * Same rules as getMaxBitmapSize, applied to tileSize.
     */
    public static int getMaxTileBitmapSize(int tileSize, int maxTextureSize, Rect visibleRect) {
        if (maxTextureSize != -1 && maxTextureSize < 30_000) {
            return Math.min(tileSize, maxTextureSize);
        } else if (visibleRect != null && Math.max(visibleRect.width(), visibleRect.height()) > MAX_MIPMAPPED_TEXTURE_SIZE) {
            // Limit to the wide angle texture size.
            return Math.min(MAX_MIPMAPPED_TEXTURE_SIZE_WIDE_ANGLE, tileSize);
        } else {
            // Limit to the regular texture size.
            return Math.min(MAX_MIPMAPPED_TEXTURE_SIZE, tileSize);
        }
    }

    /**
     * Fits rectangle A in rectangle B, either fills rectangle B completely or is centered in rectangle B if there would be space left on the edges.
     *
     * @param rectA the rectangle being modified to be inside rectangle B
     * @param rectB the rectangle which contains rectangle A after application.
     */
    public static void fitInside(final RectF rectA, final RectF rectB) {
        // Adjust the destination rectangle to fill the remaining gaps.
        if (rectA.width() <= rectB.width()) {
            // Move it to the right.
            if (rectA.left < rectB.left) {
                // rectA is changed in place and rectB is only read. While rectA fits, it is
                // shifted without resizing. Example: A from -5 to 5 inside B from 0 to 20 becomes
                // 0 to 10.
                float translate = rectB.left - rectA.left;
                rectA.left = rectB.left;
                rectA.right = rectA.right + translate;
            }
            // Because rectA is no wider than rectB, at most one of the two shifts applies.
            if (rectA.right > rectB.right) {
                // Move it to the left.
                float translate = rectA.right - rectB.right;
                rectA.right = rectB.right;
                rectA.left -= translate;
            }
        } else {
            // Center it horizontally.
            float translate = (rectA.width() - rectB.width()) / 2;
            rectA.left = -translate;
            rectA.right = rectB.width() + translate;
        }
        if (rectA.height() <= rectB.height()) {
            // Move it to the bottom.
            if (rectA.top < rectB.top) {
                float translate = rectB.top - rectA.top;
                rectA.top = rectB.top;
                rectA.bottom = rectA.bottom + translate;
            }
            if (rectA.bottom > rectB.bottom) {
                // Move it to the top.
                float translate = rectA.bottom - rectB.bottom;
                rectA.bottom = rectB.bottom;
                rectA.top -= translate;
            }
        } else {
            // Center it vertically.
            float translate = (rectA.height() - rectB.height()) / 2;
            rectA.top = -translate;
            rectA.bottom = rectB.height() + translate;
        }
    }

    /**
     * Helper that returns the center of the rectangle.
     */
    public static PointF getCenter(final RectF rect) {
        return new PointF(rect.centerX(), rect.centerY());
    }

    /**
     * Adds each edge of rectToAdd to the same edge of base, in place. Example: base (0, 0, 10, 10)
     * with (1, 2, 3, 4) becomes (1, 2, 13, 14).
     */
    public static void offset(RectF base, RectF rectToAdd) {
        base.left += rectToAdd.left;
        base.top += rectToAdd.top;
        base.right += rectToAdd.right;
        base.bottom += rectToAdd.bottom;
    }
}
