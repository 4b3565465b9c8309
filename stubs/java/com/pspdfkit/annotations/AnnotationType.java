package com.pspdfkit.annotations;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public enum AnnotationType {
    NONE, NOTE, HIGHLIGHT, STRIKEOUT, UNDERLINE, SQUIGGLY, FREETEXT, INK, LINK, CIRCLE, LINE, STAMP, CARET, RICHMEDIA, SCREEN, WIDGET, FILE, SQUARE, SOUND, POLYGON, POLYLINE
}
