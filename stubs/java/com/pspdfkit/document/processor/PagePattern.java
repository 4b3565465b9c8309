package com.pspdfkit.document.processor;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public enum PagePattern {
    BLANK, DOTS_5MM, GRID_5MM, LINES_5MM, LINES_7MM
}
