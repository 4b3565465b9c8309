package com.pspdfkit.framework;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import rx.Completable;

/**
 * The framework's core hub: the shared bitmap pool, the page cache and the licence features. Saving
 * annotations drops the pages' cached renders so that they are drawn again.
 */
public final class AnnotationSaver {

    private static final AnnotationSaver instance = new AnnotationSaver();
    private static final BitmapPool bitmapPool = new BitmapPool();
    private static final PageCache pageCache = new PageCache();
    private static final LicenseFeatureCache license = new LicenseFeatureCache();

    private AnnotationSaver() {
    }

    public static AnnotationSaver getInstance() {
        return instance;
    }

    public static BitmapPool getBitmapPool() {
        return bitmapPool;
    }

    public static PageCache getPageCache() {
        return pageCache;
    }

    public static LicenseFeatureCache getLicense() {
        return license;
    }

    /** Everything is set up statically; kept as the hook callers invoke before background work. */
    public static void ensureInitialized() {
    }

    public final Completable saveAnnotations(String documentUid, int pageIndex) {
        return pageCache.removePage(documentUid, pageIndex);
    }

    public final Completable save(String documentUid, int pageCount) {
        return pageCache.removePages(documentUid, pageCount);
    }

    /** Keeps a few returned bitmaps for reuse by size. */
    public static final class BitmapPool {
        private static final int MAX_POOLED = 8;
        private final List<Bitmap> pool = new ArrayList<>();

        public final synchronized Bitmap obtainBitmap(int width, int height) {
            for (int i = 0; i < pool.size(); i++) {
                Bitmap bitmap = pool.get(i);
                if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                    pool.remove(i);
                    bitmap.eraseColor(0);
                    return bitmap;
                }
            }
            return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        }

        public final synchronized void recycleBitmap(Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled() || pool.contains(bitmap)) {
                return;
            }
            if (pool.size() == MAX_POOLED) {
                pool.remove(0).recycle();
            }
            pool.add(bitmap);
        }
    }
}
