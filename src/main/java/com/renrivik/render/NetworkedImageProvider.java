/*
 * Supplies drawables for image sources in rendered text, first from an in-memory cache and
 * otherwise by downloading the bitmap on the calling thread. A downloaded bitmap is wrapped and
 * stored in the cache under its source string. The result is then scaled using the base class's
 * display metrics and the element's attributes. An empty or failed download gives the error
 * placeholder instead.
 */
package com.renrivik.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.data.Cache;
import com.renrivik.net.BitmapDownloader;

import org.xml.sax.Attributes;

public class NetworkedImageProvider extends CacheImageProvider {

    private static String TAG = "NetworkedImageProvider";
    private final BitmapDownloader downloader;

    public NetworkedImageProvider(Context context, Cache.Memory<String, Drawable> cache, BitmapDownloader downloader) {
        super(context, cache);
        this.downloader = downloader;
    }

    @Override
    public Drawable getDrawable(String source, Attributes atts) {

        // Blocks until the cache observable completes; an empty result becomes null, which sends
        // the lookup to the downloader.
        Drawable d = cache.get(source).toBlocking().lastOrDefault(null);
        if(d == null) {
            d = downloadBitmap(source);
        }

        if(d != null) {
            DisplayMetrics displayMetrics = getDisplayMetrics();
            scaleDrawable(displayMetrics, d, atts);
        }

        return d;
    }

    private Drawable downloadBitmap(String source) {

        Drawable drawable;
        try {

            // Blocks the caller until the download returns.
            Bitmap bmp = downloader.download(source);

            //FIXME: This ImageGetter is SYNCHRONOUS! Bad! (really doesn't matter though
            if(bmp != null) {
                drawable = new BitmapDrawable(context.getResources(), bmp);
                //Put in the cache
                cache.put(source, drawable).toBlocking().last();
            }
            else {
                //If it didn't download or resolve correctly, return a placeholder
                drawable = getErrorPlaceholder();
            }
        } catch (Exception e) {
            //Failed to download, return a placeholder drawable
            Sawyer.e(TAG, e, "Failed to get image");
            // Any exception, including one from the cache write, ends here with the placeholder
            // rather than propagating to the caller.
            drawable = getErrorPlaceholder();
        }

        return drawable;
    }
}
