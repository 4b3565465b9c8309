package com.pspdfkit.framework.jni;

/* Stand-in for the viewer's native layer (not served; the renderer is not rebuilt): a plain stand-in. */
public final class NativePage {
    private final NativeTextParser textParser = new NativeTextParser();

    public NativeTextParser getTextParser() {
        return textParser;
    }
}
