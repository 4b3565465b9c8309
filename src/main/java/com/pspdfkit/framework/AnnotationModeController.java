package com.pspdfkit.framework;

import com.pspdfkit.annotations.AnnotationType;

/**
 * Provides an interface how annotation mode can be controlled.
 */
public interface AnnotationModeController {

  void enterAnnotationCreationMode(AnnotationType annotationType);

  /**
   * Takes no argument, so it acts on whichever mode is currently active.
   */
  void exitCurrentlyActiveMode();

}
