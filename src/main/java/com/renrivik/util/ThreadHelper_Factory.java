/*
 * Dagger factory whose single enum constant builds a new ThreadHelper on every get().
 */
package com.renrivik.util;

import dagger.internal.Factory;

public enum ThreadHelper_Factory implements Factory<ThreadHelper> {
    INSTANCE;

    @Override
    public ThreadHelper get() {
        return new ThreadHelper();
    }

    public static Factory<ThreadHelper> create() {
        return INSTANCE;
    }
}
