package com.pspdfkit.configuration.rendering;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class AnnotationRenderConfiguration {
    public int getLinkAnnotationBackgroundColor() {
        return 0x1A2196F3;
    }

    public int getLinkAnnotationBorderColor() {
        return 0x802196F3;
    }

    public int getLinkAnnotationHighlightBackgroundColor() {
        return 0x502196F3;
    }

    public int getLinkAnnotationHighlightBorderColor() {
        return 0xFF2196F3;
    }
}
