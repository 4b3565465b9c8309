package com.pspdfkit.framework;

import com.pspdfkit.annotations.AnnotationType;

/**
 * An input handler whose mode creates annotations of a single type.
 */
public interface AnnotationModeHandler extends InputHandler {

    /**
     * Returns the type of the annotation the annotation mode is creating.
     */
    AnnotationType getAnnotationType();

}
