/*
 * Dagger factory held as a one-value enum with no state; each get() still returns a new
 * BitmapUtils.
 */
package com.renrivik.util;

import dagger.internal.Factory;

public enum BitmapUtils_Factory implements Factory<BitmapUtils> {
    INSTANCE;

    @Override
    public BitmapUtils get() {
        return new BitmapUtils();
    }

    public static Factory<BitmapUtils> create() {
        return INSTANCE;
    }
}
