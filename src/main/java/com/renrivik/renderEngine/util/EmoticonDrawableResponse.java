package com.renrivik.renderEngine.util;

import android.graphics.drawable.Drawable;

/**
 * An emoticon image with the size, in pixels, it is shown at.
 */
public class EmoticonDrawableResponse {
    public Drawable emoticonDrawable;
    public int width;
    public int height;
    public boolean downloadFailed;
}
