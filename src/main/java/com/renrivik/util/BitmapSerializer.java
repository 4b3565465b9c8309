/*
 * Saves a bitmap as a PNG file in the app's cache directory and reports the file URI through an
 * Observable. The work is deferred, so nothing is written until a subscriber arrives. Each
 * subscription writes a new file under a fresh random UUID name.
 */
package com.renrivik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.atlassian.android.core.logging.Sawyer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import rx.Observable;
import rx.functions.Func0;

public class BitmapSerializer {
    private static final String TAG = BitmapSerializer.class.getSimpleName();

    private final Context context;

    public BitmapSerializer(Context context) {
        this.context = context;
    }

    public Observable<Uri> writeImage(final Bitmap image) {
        // Write failures are logged and turned into an error emission instead of being thrown. The
        // quality value 100 has no effect, because PNG is lossless.
        return Observable.defer(new Func0<Observable<Uri>>() {
            @Override
            public Observable<Uri> call() {
                // Writes the image as PNG into a uniquely named file in the cache directory
                final File cacheFile = new File(context.getCacheDir(), UUID.randomUUID().toString());
                final Uri uri = Uri.fromFile(cacheFile);
                try {
                    FileOutputStream out = new FileOutputStream(cacheFile);
                    image.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (FileNotFoundException exc) {
                    Sawyer.e(TAG, exc, "Failed to cache image");
                    return Observable.error(exc);
                } catch (IOException exc) {
                    Sawyer.e(TAG, exc, "Failed to cache image");
                    return Observable.error(exc);
                }
                // Emits the one URI and completes.
                return Observable.just(uri).single();
            }
        });
    }
}
