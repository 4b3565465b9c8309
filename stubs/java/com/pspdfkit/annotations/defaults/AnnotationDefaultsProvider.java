package com.pspdfkit.annotations.defaults;

import java.util.EnumSet;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public interface AnnotationDefaultsProvider {
    EnumSet<AnnotationProperty> getSupportedProperties();
}
