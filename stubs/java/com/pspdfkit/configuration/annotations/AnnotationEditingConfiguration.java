package com.pspdfkit.configuration.annotations;

import android.content.Context;

import com.pspdfkit.annotations.AnnotationType;

import java.util.Collections;
import java.util.List;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class AnnotationEditingConfiguration {
    private final float density;

    private AnnotationEditingConfiguration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public boolean isAnnotationEditingEnabled() {
        return true;
    }

    /** Empty means every type is editable. */
    public List<AnnotationType> getEditableAnnotationTypes() {
        return Collections.emptyList();
    }

    public float getGuideSnapAllowance() {
        return 8 * density;
    }

    public float getGuideLineIncrease() {
        return 16 * density;
    }

    public int getGuideLineColor() {
        return 0xFF2196F3;
    }

    public float getGuideLineWidth() {
        return density;
    }

    public float[] getGuideLineIntervals() {
        return new float[] {4 * density, 4 * density};
    }

    public boolean getGuideLinesEnabled() {
        return true;
    }

    public int getSelectionBorderColor() {
        return 0xFF2196F3;
    }

    public int getSelectionBorderWidth() {
        return (int) (2 * density);
    }

    public int getSelectionScaleHandleColor() {
        return 0xFF2196F3;
    }

    public int getSelectionPadding() {
        return (int) (4 * density);
    }

    public boolean getSelectionResizeEnabled() {
        return true;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public AnnotationEditingConfiguration build() {
            return new AnnotationEditingConfiguration(context);
        }
    }
}
