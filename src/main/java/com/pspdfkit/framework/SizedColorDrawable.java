/*
 * A solid color drawable whose intrinsic size is whatever its bounds are, starting at the given
 * width and height.
 */
package com.pspdfkit.framework;

import android.graphics.drawable.ColorDrawable;

public final class SizedColorDrawable extends ColorDrawable {

    public SizedColorDrawable(int color, int width, int height) {
        super(color);
        setBounds(0, 0, width, height);
    }

    @Override
    public int getIntrinsicWidth() {
        // This follows any later setBounds call as well.
        return getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height();
    }
}
