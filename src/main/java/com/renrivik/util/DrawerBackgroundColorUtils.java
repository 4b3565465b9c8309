package com.renrivik.util;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.renrivik.beta.R;

/**
 * The palette of the drawer header's background; a user's default colour comes from a hash of
 * their mention name.
 */
public class DrawerBackgroundColorUtils {

    private final int[] colors;

    public DrawerBackgroundColorUtils(Resources resources) {
        TypedArray array = resources.obtainTypedArray(R.array.drawer_background_colors);
        colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, 0);
        }
        array.recycle();
    }

    /**
     * A value from 0 to 7 that stays the same for the same name.
     */
    public static int computeContainerColorHash(String name) {
        return name == null ? 0 : (name.hashCode() & Integer.MAX_VALUE) % 8;
    }

    public int getColorForHashValue(int hashValue) {
        return colors[hashValue % colors.length];
    }
}
