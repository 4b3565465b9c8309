package com.pspdfkit.framework.jni;

/* Stand-in for the viewer's native layer (not served; the renderer is not rebuilt): a plain stand-in. */
public final class NativePDFVersion {
    public final byte major;
    public final byte minor;

    public NativePDFVersion(byte major, byte minor) {
        this.major = major;
        this.minor = minor;
    }
}
