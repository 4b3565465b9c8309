package com.pspdfkit.configuration;

import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class PSPDFConfiguration {
    /** Marker: keep the progress drawable from the loading layout. */
    public static final Integer DEFAULT_LOADING_PROGRESS_DRAWABLE = 0;

    private final boolean continuousScrolling;
    private final PageFitMode fitMode;
    private final int backgroundColor;

    private PSPDFConfiguration(Builder builder) {
        continuousScrolling = builder.continuousScrolling;
        fitMode = builder.fitMode;
        backgroundColor = builder.backgroundColor;
    }

    public AnnotationEditingConfiguration getAnnotationEditingConfiguration() {
        // Always null in this stub, unlike the library, which returns the annotation editing
        // settings the configuration was built with.
        return null;
    }

    public boolean isContinuousScrolling() {
        return continuousScrolling;
    }

    public PageFitMode getFitMode() {
        return fitMode;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isInvertColors() {
        // Fixed to false here, whereas the library returns the builder's invert-colors setting.
        return false;
    }

    public boolean isToGrayscale() {
        return false;
    }

    public boolean isTextSharingEnabled() {
        return true;
    }

    public boolean isVideoPlaybackEnabled() {
        return true;
    }

    public static final class Builder {
        private boolean continuousScrolling;
        private PageFitMode fitMode = PageFitMode.FIT_TO_SCREEN;
        private int backgroundColor = 0xFFFFFFFF;

        public Builder continuousScrolling(boolean continuous) {
            this.continuousScrolling = continuous;
            return this;
        }

        public Builder fitMode(PageFitMode fitMode) {
            this.fitMode = fitMode;
            return this;
        }

        public PSPDFConfiguration build() {
            return new PSPDFConfiguration(this);
        }
    }
}
