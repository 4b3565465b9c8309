package com.pspdfkit.framework.jni;

/* Stand-in for the viewer's native layer (not served; the renderer is not rebuilt): a plain stand-in. */
public enum NativeDocumentPermissions {
    PRINTING, MODIFICATION, EXTRACT, ANNOTATIONS_AND_FORMS, FILL_FORMS, EXTRACT_ACCESSIBILITY, ASSEMBLE, PRINT_HIGH_QUALITY
}
