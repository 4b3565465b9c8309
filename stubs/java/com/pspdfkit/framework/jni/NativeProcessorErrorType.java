package com.pspdfkit.framework.jni;

/* Stand-in for the viewer's native layer (not served; the renderer is not rebuilt): a plain stand-in. */
public enum NativeProcessorErrorType {
    NO_LICENSE, OUTPUT_FAILED
}
