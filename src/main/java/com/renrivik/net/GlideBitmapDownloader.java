/*
 * Adapts GlideUtils to the BitmapDownloader interface: download() passes the stored context and
 * the URL to getBitmap and returns its bitmap unchanged.
 */
package com.renrivik.net;

import android.content.Context;
import android.graphics.Bitmap;

import com.renrivik.util.GlideUtils;

public class GlideBitmapDownloader implements BitmapDownloader {
    private final Context context;
    private final GlideUtils glideUtils;

    public GlideBitmapDownloader(Context context, GlideUtils glideUtils) {
        this.context = context;
        this.glideUtils = glideUtils;
    }

    @Override
    public Bitmap download(String url) {
        return glideUtils.getBitmap(context, url);
    }
}
