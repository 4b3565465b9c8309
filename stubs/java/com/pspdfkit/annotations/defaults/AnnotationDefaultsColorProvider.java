package com.pspdfkit.annotations.defaults;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public interface AnnotationDefaultsColorProvider extends AnnotationDefaultsProvider {
    int[] getAvailableColors();
}
