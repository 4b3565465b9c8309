package com.pspdfkit.framework.jni;

/* Stand-in for the viewer's native layer (not served; the renderer is not rebuilt): a plain stand-in. */
public abstract class NativeDataSink {
    public abstract boolean writeData(byte[] data);

    public abstract boolean finish();
}
