package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.util.LruCache;

/* Stand-in for the viewer's native layer (not served; the renderer is not rebuilt): a plain stand-in. */
public final class NativePageCache {
    private final LruCache<String, Bitmap> cache;

    private NativePageCache(int size) {
        cache = new LruCache<String, Bitmap>(Math.max(1, size)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static NativePageCache create(int size) {
        return new NativePageCache(size);
    }

    public void setSize(int size) {
        cache.resize(Math.max(1, size));
    }

    public void remove(String key) {
        cache.remove(key);
    }

    Bitmap get(String key) {
        return cache.get(key);
    }

    void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
