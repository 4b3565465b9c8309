package com.pspdfkit.annotations.defaults;

import android.content.Context;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.AnnotationUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
abstract class BaseDefaultsProvider implements AnnotationDefaultsColorProvider {
    private final EnumSet<AnnotationProperty> supported;
    private final List<Integer> colors;

    BaseDefaultsProvider(Context context, AnnotationType type, EnumSet<AnnotationProperty> supported) {
        this.supported = supported;
        this.colors = new ArrayList<>();
        colors.add(AnnotationUtils.getDefaultAnnotationColor(context, type));
        for (int color : AnnotationUtils.noteColors) {
            if (!colors.contains(color)) colors.add(color);
        }
    }

    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        return supported;
    }

    @Override
    public int[] getAvailableColors() {
        int[] result = new int[colors.size()];
        for (int i = 0; i < result.length; i++) result[i] = colors.get(i);
        return result;
    }
}
