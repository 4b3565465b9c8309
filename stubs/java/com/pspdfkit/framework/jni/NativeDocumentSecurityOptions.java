package com.pspdfkit.framework.jni;

import java.util.EnumSet;

/* Stand-in for the viewer's native layer (not served; the renderer is not rebuilt): a plain stand-in. */
public final class NativeDocumentSecurityOptions {
    public NativeDocumentSecurityOptions(String userPassword, String ownerPassword, int keyLength,
            EnumSet<NativeDocumentPermissions> permissions, NativePDFVersion version) {
    }
}
