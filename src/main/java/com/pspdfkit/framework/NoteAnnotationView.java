/*
 * Shows a note annotation as its icon, tinted with the note's colour, and sizes it through layout
 * params built from the note's bounding box in SCREEN mode. As a selectable view it has nothing to
 * edit: it is always finished and never editing, and selection only toggles the view's selected
 * state. A matrix change just requests layout, so placement is left to the parent reading those
 * params.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.pspdfkit.annotations.NoteAnnotation;

/** A note shown as its icon, placed on the note's box on the page. */
public final class NoteAnnotationView extends ImageView implements SelectableView<NoteAnnotation> {

    private NoteAnnotation annotation;
    private OnReadyForDisplayCallback<NoteAnnotation> readyCallback;

    public NoteAnnotationView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final void updateMatrix(Matrix matrix) {
        // The matrix is not used here; a new layout lets the parent place the view again.
        requestLayout();
    }

    @Override
    public final void onSelected() {
        setSelected(true);
    }

    @Override
    public final void onDeselected() {
        setSelected(false);
    }

    @Override
    public final boolean isFinished() {
        return true;
    }

    @Override
    public final boolean isEditing() {
        return false;
    }

    @Override
    public final NoteAnnotation getAnnotation() {
        return annotation;
    }

    @Override
    public final void setAnnotation(NoteAnnotation annotation) {
        this.annotation = annotation;
        setImageResource(AnnotationUtils.getNoteIconRes(annotation.getIconName()));
        // The OR forces full opacity, so 0x00FF0000 becomes 0xFFFF0000; SRC_ATOP paints that
        // colour only over the icon's opaque pixels.
        setColorFilter(annotation.getColor() | 0xFF000000, android.graphics.PorterDuff.Mode.SRC_ATOP);
        setLayoutParams(new PageLayout2.PageLayoutParams(annotation.getBoundingBox(), PageLayout2.PageLayoutParams.LayoutMode.SCREEN));
    }

    /** The icon needs no loading, so the view is ready at once. */
    @Override
    public final void setOnReadyForDisplayCallback(OnReadyForDisplayCallback<NoteAnnotation> callback) {
        this.readyCallback = callback;
        // Ready is reported only when an annotation is already set, so setAnnotation must come
        // first for the callback to fire here.
        if (callback != null && annotation != null) {
            callback.onReadyForDisplay(this);
        }
    }
}
