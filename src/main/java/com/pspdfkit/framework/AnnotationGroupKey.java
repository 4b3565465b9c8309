package com.pspdfkit.framework;

/** Groups the creation handlers: handlers of one group share the creation controller's style. */
public enum AnnotationGroupKey {
    NONE_ANNOTATIONS,
    INK_ANNOTATIONS,
    FREETEXT_ANNOTATIONS,
    NOTE_ANNOTATIONS,
    HIGHLIGHT_ANNOTATIONS
}
