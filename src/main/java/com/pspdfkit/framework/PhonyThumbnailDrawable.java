package com.pspdfkit.framework;

import android.graphics.drawable.ColorDrawable;

/** The page's background colour at the thumbnail's size, shown until the render arrives. */
public final class PhonyThumbnailDrawable extends ColorDrawable {

    private final int width;
    private final int height;

    public PhonyThumbnailDrawable(int color, int width, int height) {
        super(color);
        this.width = width;
        this.height = height;
    }

    @Override
    public final int getIntrinsicWidth() {
        return width;
    }

    @Override
    public final int getIntrinsicHeight() {
        return height;
    }
}
