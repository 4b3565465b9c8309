package com.renrivik.net;

import android.graphics.Bitmap;

public interface BitmapDownloader {
    /** Blocks until the image at url is fetched and decoded; null when that failed. */
    Bitmap download(String url);
}
