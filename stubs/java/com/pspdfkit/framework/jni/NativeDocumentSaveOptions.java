package com.pspdfkit.framework.jni;

/* Stand-in for the viewer's native layer (not served; the renderer is not rebuilt): a plain stand-in. */
public final class NativeDocumentSaveOptions {
    public final NativeDocumentSecurityOptions securityOptions;

    public NativeDocumentSaveOptions(NativeDocumentSecurityOptions securityOptions) {
        this.securityOptions = securityOptions;
    }
}
