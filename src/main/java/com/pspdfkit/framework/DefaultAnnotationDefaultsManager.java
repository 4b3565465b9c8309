/*
 * Keeps one defaults provider per annotation type in a map that callers can read and replace at
 * run time. The constructor fills the map with built-in providers for ink, free text, note and the
 * four text markup types. The setter swaps or removes entries, and both lookups and the property
 * check read the same map, so a replacement takes effect for every later call.
 */
package com.pspdfkit.framework;

import android.content.Context;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.AnnotationProperty;
import com.pspdfkit.annotations.defaults.FreeTextAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.InkAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.MarkupAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.NoteAnnotationDefaultsProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of {@link com.pspdfkit.annotations.defaults.AnnotationDefaultsManager}.
 */
public final class DefaultAnnotationDefaultsManager implements AnnotationDefaultsManager {

    /**
     * Keyed by annotation type. A type with no entry has no defaults, so every lookup for it
     * yields null or false.
     */
    private final Map<AnnotationType, AnnotationDefaultsProvider> providers;

    public DefaultAnnotationDefaultsManager(Context context) {
        this.providers = new HashMap<>();

        // We need to make sure that to-be-used default providers exist for all editable annotations.
        // In default implementation we are using our default ones - they can be replaced using provided
        // setter methods.
        this.providers.put(AnnotationType.INK, new InkAnnotationDefaultsProvider(context));
        this.providers.put(AnnotationType.FREETEXT, new FreeTextAnnotationDefaultsProvider(context));
        this.providers.put(AnnotationType.NOTE, new NoteAnnotationDefaultsProvider(context));
        // Each markup type gets its own provider instance, built with the type it serves, so
        // replacing one leaves the other three untouched.
        this.providers.put(AnnotationType.UNDERLINE, new MarkupAnnotationDefaultsProvider(context, AnnotationType.UNDERLINE));
        this.providers.put(AnnotationType.SQUIGGLY, new MarkupAnnotationDefaultsProvider(context, AnnotationType.SQUIGGLY));
        this.providers.put(AnnotationType.STRIKEOUT, new MarkupAnnotationDefaultsProvider(context, AnnotationType.STRIKEOUT));
        this.providers.put(AnnotationType.HIGHLIGHT, new MarkupAnnotationDefaultsProvider(context, AnnotationType.HIGHLIGHT));
    }

    @Override
    public void setAnnotationDefaultsProvider(AnnotationType type, AnnotationDefaultsProvider provider) {
        // A null provider deletes the entry instead of storing null, so after
        // setAnnotationDefaultsProvider(INK, null) the ink type reads as having no provider and no
        // supported properties.
        if (provider != null) {
            providers.put(type, provider);
        } else {
            providers.remove(type);
        }
    }

    @Override
    public AnnotationDefaultsProvider getAnnotationDefaultsProvider(AnnotationType type) {
        return providers.get(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends AnnotationDefaultsProvider> T getAnnotationDefaultsProvider(AnnotationType type, Class<T> providerClass) {
        AnnotationDefaultsProvider instance = providers.get(type);
        // isInstance is false both for a provider of another class and for a missing entry, so
        // either case returns null rather than failing on the cast.
        if (providerClass.isInstance(instance)) {
            return (T) instance;
        } else {
            return null;
        }
    }

    @Override
    public boolean supportsAnnotationProperty(AnnotationType type, AnnotationProperty property) {
        AnnotationDefaultsProvider provider = getAnnotationDefaultsProvider(type);
        if (provider != null) {
            // True only when a provider is registered and lists the property among its supported
            // ones.
            return provider.getSupportedProperties().contains(property);
        } else {
            return false;
        }
    }
}
