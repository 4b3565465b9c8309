package com.pspdfkit.framework.jni;

import java.util.ArrayList;

/* Stand-in for the viewer's native layer (not served; the renderer is not rebuilt): a plain stand-in. */
public final class NativePageRenderingConfig {
    public final int backgroundColor;

    public NativePageRenderingConfig(int backgroundColor, boolean renderText, ArrayList<Integer> excludedAnnotations,
            ArrayList<NativeAnnotationType> renderedAnnotationTypes, boolean drawForms, boolean drawAnnotations,
            boolean invertColors, boolean smoothImages, byte quality, boolean antialias, boolean transparent,
            boolean grayscale) {
        this.backgroundColor = backgroundColor;
    }
}
