package com.pspdfkit.annotations.defaults;

import android.content.Context;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.AnnotationUtils;

import java.util.EnumSet;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class NoteAnnotationDefaultsProvider extends BaseDefaultsProvider implements AnnotationDefaultsNoteIconProvider {
    public NoteAnnotationDefaultsProvider(Context context) {
        super(context, AnnotationType.NOTE, EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.NOTE_ICON));
    }

    @Override
    public String[] getAvailableIconNames() {
        return AnnotationUtils.noteIconNames.clone();
    }
}
