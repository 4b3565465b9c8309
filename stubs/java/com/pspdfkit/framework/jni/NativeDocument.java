package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/* Stand-in for the viewer's native layer (not served; the renderer is not rebuilt): a plain stand-in. */
public final class NativeDocument {
    /** Draws a plain page: the background colour (white when transparent) and a thin edge. */
    public boolean renderPage(Bitmap bitmap, int srcX, int srcY, int srcW, int srcH, NativePageRenderingConfig config) {
        int color = config.backgroundColor;
        bitmap.eraseColor(((color >>> 24) == 0) ? 0xFFFFFFFF : color);
        Paint edge = new Paint();
        edge.setStyle(Paint.Style.STROKE);
        edge.setColor(0xFFBDBDBD);
        new Canvas(bitmap).drawRect(new Rect(-srcX, -srcY, srcW - srcX - 1, srcH - srcY - 1), edge);
        return true;
    }

    public boolean renderPageWithCache(Bitmap bitmap, NativePageCache cache, String key, NativePageRenderingConfig config) {
        Bitmap cached = cache.get(key);
        if (cached != null && cached.getWidth() == bitmap.getWidth() && cached.getHeight() == bitmap.getHeight()) {
            new Canvas(bitmap).drawBitmap(cached, 0, 0, null);
            return true;
        }
        renderPage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), config);
        cache.put(key, bitmap.copy(Bitmap.Config.ARGB_8888, false));
        return true;
    }
}
