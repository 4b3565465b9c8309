/*
 * Contract for an annotation view that can sit inside a selection: it exposes its view and
 * annotation, takes the page matrix, reacts to selection changes and accepts a callback for when
 * it is ready for display.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.view.View;

import com.pspdfkit.annotations.Annotation;

public interface SelectableView<T extends Annotation> {

    View getView();

    void updateMatrix(Matrix matrix);

    void onSelected();

    void onDeselected();

    boolean isFinished();

    boolean isEditing();

    T getAnnotation();

    void setAnnotation(T annotation);

    void setOnReadyForDisplayCallback(OnReadyForDisplayCallback<T> callback);

    interface OnReadyForDisplayCallback<T extends Annotation> {
        void onReadyForDisplay(SelectableView<T> selectableView);
    }
}
