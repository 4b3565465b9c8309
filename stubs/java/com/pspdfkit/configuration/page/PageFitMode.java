package com.pspdfkit.configuration.page;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public enum PageFitMode {
    FIT_TO_SCREEN, FIT_TO_WIDTH
}
