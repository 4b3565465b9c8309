package com.pspdfkit.annotations.defaults;

import com.pspdfkit.annotations.AnnotationType;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public interface AnnotationDefaultsManager {
    void setAnnotationDefaultsProvider(AnnotationType type, AnnotationDefaultsProvider provider);

    AnnotationDefaultsProvider getAnnotationDefaultsProvider(AnnotationType type);

    <T extends AnnotationDefaultsProvider> T getAnnotationDefaultsProvider(AnnotationType type, Class<T> providerClass);

    boolean supportsAnnotationProperty(AnnotationType type, AnnotationProperty property);
}
