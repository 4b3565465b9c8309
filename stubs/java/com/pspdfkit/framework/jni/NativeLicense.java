package com.pspdfkit.framework.jni;

import java.util.EnumSet;

/* Stand-in for the viewer's native layer (not served; the renderer is not rebuilt): a plain stand-in. */
public final class NativeLicense {
    private static final NativeLicense LICENSE = new NativeLicense();

    private NativeLicense() {
    }

    public static NativeLicense license() {
        return LICENSE;
    }

    /** No licence is installed here, so every feature is refused. */
    public boolean supportsFeatures(EnumSet<NativeLicenseFeatures> features) {
        return false;
    }
}
