/*
 * Stores downloaded emoticon bytes on disk keyed by URL and returns them decoded as drawables. The
 * DiskLruCache is opened on a background scheduler and assigned on the main thread. Until then, or
 * for good if opening fails and is only logged, get and remove emit nothing and put emits false.
 * Reads and writes run on whatever thread subscribes, which is why the loader insists on a
 * background thread for disk reads.
 */
package com.renrivik.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.util.LogErrorAction;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ImageDiskCache implements Cache.Disk<String, Drawable> {

    private static final String TAG = "ImageDiskCache";

    /**
     * Package-visible and non-final so they can be replaced before construction; they decide where
     * the cache is opened and where the field is assigned.
     */
    static Scheduler cacheCreationScheduler = Schedulers.io();
    static Scheduler cacheCreationObservationScheduler = AndroidSchedulers.mainThread();

    private DiskLruCache cache;
    private final EmoticonDecoder decoder;

    public ImageDiskCache (final Context context, final EmoticonDecoder decoder) {
        createCacheInBackground(context);
        this.decoder = decoder;
    }

    private void createCacheInBackground(final Context context) {
        rx.Observable.create(new Observable.OnSubscribe<DiskLruCache>() {
            @Override
            public void call(Subscriber<? super DiskLruCache> subscriber) {
                // The cache lives in an "emoticonCache" folder under the app cache directory,
                // holds one value per entry and is capped at 50 MiB (52,428,800 bytes), beyond
                // which the library evicts the least recently used entries.
                File file = new File(context.getCacheDir(), "emoticonCache");

                try {
                    DiskLruCache cache = DiskLruCache.open(file, 3020001, 1, 50 * 1024 * 1024);
                    subscriber.onNext(cache);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(cacheCreationScheduler).observeOn(cacheCreationObservationScheduler).subscribe(new Action1<DiskLruCache>() {
            @Override
            public void call(DiskLruCache diskLruCache) {
                cache = diskLruCache;
            }
        }, new LogErrorAction(TAG, "Failed to create emoticon disk cache."));
    }

    @Override
    public Observable<Drawable> get(final String url) {
        // The null check runs when get is called, not when the result is subscribed, so an
        // observable built before the cache opens stays empty. The entry's first value is read in
        // full and decoded; a missing entry completes empty and any exception becomes an error.
        return cache == null ? Observable.<Drawable>empty() : Observable.defer(new Func0<Observable<Drawable>>() {
            @Override
            public Observable<Drawable> call() {
                try {
                    DiskLruCache.Snapshot snapshot = cache.get(keyFor(url));
                    if (snapshot != null) {
                        final InputStream inputStream = snapshot.getInputStream(0);
                        if (inputStream != null) {
                            final byte[] targetArray = readFully(inputStream, (int) snapshot.getLength(0));
                            return Observable.just(decoder.decode(url, targetArray));
                        }
                    }

                    return Observable.empty();
                } catch (Exception e) {
                    return Observable.error(e);
                }
            }
        });
    }

    @Override
    public Observable<Drawable> remove(final String url) {
        // The entry is deleted only after get emits it, so a missing entry makes remove complete
        // empty; the value emitted is the drawable that was stored.
        return cache == null ? Observable.<Drawable>empty() : get(url).flatMap(new Func1<Drawable, Observable<Drawable>>() {
            @Override
            public Observable<Drawable> call(Drawable oldEntry) {
                try {
                    cache.remove(keyFor(url));
                } catch (IOException e) {
                    return Observable.error(e);
                }
                return Observable.just(oldEntry);
            }
        });
    }

    @Override
    public Observable<Boolean> put(final String url, final byte[] data) {
        return cache == null ? Observable.just(false) : Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                // Interning makes every put for the same URL lock on one shared String instance,
                // so writes of that URL in this process run one after another.
                final String lock = (TAG + url).intern();
                synchronized (lock) {
                    DiskLruCache.Editor editor = null;
                    OutputStream outputStream = null;
                    try {
                        // The key is the URL's hash code as a string, the same form keyFor builds,
                        // so get and remove find what put writes.
                        editor = cache.edit(String.valueOf(url.hashCode()));
                        outputStream = editor.newOutputStream(0);

                        outputStream.write(data);
                        return Observable.just(true);
                    } catch (Exception e) {
                        return Observable.error(e);
                    } finally {
                        // Commit and close run in finally whatever the outcome; their own failures
                        // are only logged and do not change the emitted result.
                        if (editor != null) {
                            try {
                                editor.commit();
                            } catch (IOException e) {
                                Sawyer.e(TAG, e, "Error committing cache transaction");
                            }
                        }

                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                Sawyer.e(TAG, e, "Error closing cache output stream");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Loops because one read may return fewer bytes than asked. It stops when a read returns zero
     * or less: for length 10, reads of 6 and 4 fill the array, and the next call asks for 0 bytes
     * and returns 0. The stream is closed in every case.
     */
    private static byte[] readFully(InputStream in, int length) throws IOException {
        try {
            byte[] arr = new byte[length];
            int pos = 0;
            while (true) {
                int read = in.read(arr, pos, length - pos);
                if (read <= 0) {
                    return arr;
                } else {
                    pos += read;
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * The hash code as a decimal string, made only of digits with an optional leading minus sign.
     */
    private static String keyFor(final String url) {
        return String.valueOf(url.hashCode());
    }
}
