package com.pspdfkit.framework.jni;

/* Stand-in for the viewer's native layer (not served; the renderer is not rebuilt): a plain stand-in. */
public enum NativeLicenseFeatures {
    ANNOTATION_EDITING, TEXT_SELECTION, INDEXED_FTS, PDF_CREATION, DOCUMENT_EDITING
}
