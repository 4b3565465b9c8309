package com.pspdfkit.framework;

/**
 * A named handle for work that must run on the main thread; the name tells the work apart in
 * logs.
 */
public final class MainThreadWrapper {

    public final String name;

    public MainThreadWrapper(String name) {
        this.name = name;
    }
}
