/*
 * In-memory LRU store of drawables keyed by string, sized in bytes to a tenth of the app's memory
 * class. Each operation is wrapped in a deferred observable, so the LruCache is touched only when
 * subscribed.
 */
package com.renrivik.data;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import rx.Observable;
import rx.functions.Func0;

public class ImageMemoryCache implements Cache.Memory<String, Drawable> {

    LruCache<String, Drawable> cache;

    public ImageMemoryCache(final ActivityManager actMgr) {
        int memClass = actMgr.getMemoryClass();
        // The memory class is in megabytes, so a class of 64 gives 1,048,576 × 64 / 10 = 6,710,886
        // bytes.
        int cacheSize = 1024 * 1024 * memClass / 10;
        cache = new LruCache<String, Drawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, Drawable value) {
                if (value instanceof BitmapDrawable) {
                    final Bitmap bitmap = ((BitmapDrawable) value).getBitmap();
                    if (bitmap != null) {
                        return Math.max(1, bitmap.getByteCount());
                    }
                }
                return Math.max(1, value.getIntrinsicWidth() * value.getIntrinsicHeight() * 4);
            }
        };
    }

    @Override
    public Observable<Drawable> get(final String key) {
        // A null key completes empty without reading the cache, and a miss also completes empty
        // rather than emitting null.
        return key == null ? Observable.<Drawable>
                empty() : Observable.defer(new Func0<Observable<Drawable>>() {
            @Override
            public Observable<Drawable> call() {
                final Drawable d = cache.get(key);
                return d != null ? Observable.just(d) : Observable.<Drawable>empty();
            }
        });
    }

    @Override
    public Observable<Boolean> put(final String key, final Drawable value) {
        // A null key stores nothing but still reports true.
        return key == null ? Observable.just(true)
           : Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                cache.put(key, value);
                return Observable.just(true);
            }
        });
    }

    @Override
    public Observable<Drawable> remove(final String key) {
        // Emits the drawable that was removed, or null when there was none or the key is null.
        return key == null ? Observable.<Drawable>just(null) : Observable.defer(new Func0<Observable<Drawable>>() {
            @Override
            public Observable<Drawable> call() {
                return Observable.just(cache.remove(key));
            }
        });
    }
}
