package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.utils.PageRect;

/**
 * Wraps an annotation together with its bounding box. Subclasses can override the hooks below.
 */
public class AnnotationWrapper {

    public final Annotation annotation;
    public final PageRect pageRect;

    public AnnotationWrapper(Annotation annotation) {
        this.annotation = annotation;
        // The annotation must be non-null. pageRect is built once here from its bounding box, and
        // this class never recomputes it.
        this.pageRect = new PageRect(annotation.getBoundingBox());
    }

    /**
     * @return True if this wrapper is editable. Defaults to false.
     */
    public boolean isEditable() {
        return false;
    }

    /**
     * @return True if this supports resizing. Defaults to false.
     */
    public boolean isResizable() {
        return false;
    }

    /**
     * @return True if this is selectable by touch. Defaults to false.
     */
    public boolean isSelectableByTouch() {
        // Subclasses override these to opt in; the base wrapper cannot be edited, resized or
        // selected by touch, and its draw() does nothing.
        return false;
    }

    /**
     * This can be overridden to handle the event bus.
     *
     * @param event Event bus to handle.
     * @return True if this was handled by wrapper.
     */
    public boolean handleEvent(EventBus event) {
        return false;
    }

    /**
     * @param context       Non-null context.
     * @param config        Non-null configuration.
     * @param canvas        Non-null canvas on top of which the wrapper should draw or modify.
     */
    public void draw(Context context, AnnotationRenderConfiguration config, Canvas canvas) {

    }

}
