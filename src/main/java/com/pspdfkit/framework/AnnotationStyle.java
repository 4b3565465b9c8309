/*
 * Stores the style that new annotations get, per annotation type, in the shared annotation
 * preferences. Each key is a prefix plus the type's enum name, so a type named INK stores its
 * colour under color_INK. Values that were never set fall back to defaults, and applyTo copies the
 * current values onto an annotation. Renaming an enum constant orphans every value stored under
 * its old name.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;

/**
 * The per-type style new annotations get: colour, thickness, text size and note icon, kept in the
 * annotation preferences. Unset values fall back to the type's defaults.
 */
public final class AnnotationStyle implements AnnotationPreferencesManager {

    public final AnnotationEditingConfiguration configuration;
    private final Context context;
    private final SharedPreferences preferences;

    public AnnotationStyle(Context context, AnnotationEditingConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;
        // All instances share the singleton preferences, so a change made through one is seen by
        // every other.
        this.preferences = AnnotationPreferences.get(context).preferences;
    }

    @Override
    public final int getColor(AnnotationType type) {
        // When no colour is stored, the type's default colour from AnnotationUtils is used.
        return preferences.getInt("color_" + type.name(), AnnotationUtils.getDefaultAnnotationColor(context, type));
    }

    @Override
    public final void setColor(AnnotationType type, int color) {
        // apply writes to disk in the background, but the new value is readable at once from
        // memory.
        preferences.edit().putInt("color_" + type.name(), color).apply();
    }

    @Override
    public final float getThickness(AnnotationType type) {
        // Defaults to 5 when no thickness is stored.
        return preferences.getFloat("thickness_" + type.name(), 5f);
    }

    @Override
    public final void setThickness(AnnotationType type, float thickness) {
        preferences.edit().putFloat("thickness_" + type.name(), thickness).apply();
    }

    @Override
    public final float getTextSize(AnnotationType type) {
        // Defaults to 18 when no text size is stored.
        return preferences.getFloat("text_size_" + type.name(), 18f);
    }

    @Override
    public final void setTextSize(AnnotationType type, float textSize) {
        preferences.edit().putFloat("text_size_" + type.name(), textSize).apply();
    }

    @Override
    public final String getNoteAnnotationIcon(AnnotationType type) {
        // Defaults to the icon name "Note".
        return preferences.getString("note_icon_" + type.name(), "Note");
    }

    @Override
    public final void setNoteAnnotationIcon(AnnotationType type, String iconName) {
        preferences.edit().putString("note_icon_" + type.name(), iconName).apply();
    }

    /** Gives the annotation the current style of its type. */
    public final void applyTo(Annotation annotation) {
        AnnotationType type = annotation.getType();
        AnnotationUtils.setAnnotationColor(annotation, getColor(type));
        // The cast truncates, so a stored thickness of 2.7 becomes 2.
        AnnotationUtils.setInkLineWidth(annotation, (int) getThickness(type));
        // Truncated the same way, so 18.9 becomes 18.
        AnnotationUtils.setFreeTextSize(annotation, (int) getTextSize(type));
        // Only note annotations get an icon; every other type skips this step.
        if (annotation instanceof NoteAnnotation) {
            ((NoteAnnotation) annotation).setIconName(getNoteAnnotationIcon(type));
        }
    }
}
