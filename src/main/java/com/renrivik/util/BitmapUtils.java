package com.renrivik.util;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Bitmap helpers for the avatar upload screen.
 */
@Singleton
public class BitmapUtils {

    @Inject
    public BitmapUtils() {
    }
}
