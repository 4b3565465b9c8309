package com.pspdfkit.framework;

/** SizeValues holds a width/height pair. */
public final class SizeValues {

    /**
     * Both fields start at 0 and are set directly by callers.
     */
    public int width;

    public int height;

    /** Initializes the object to the default values. */
    public SizeValues() {
    }
}
