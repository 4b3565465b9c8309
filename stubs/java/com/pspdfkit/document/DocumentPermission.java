package com.pspdfkit.document;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public enum DocumentPermission {
    PRINTING, MODIFICATION, EXTRACT, ANNOTATIONS_AND_FORMS, FILL_FORMS, EXTRACT_ACCESSIBILITY, ASSEMBLE, PRINT_HIGH_QUALITY
}
