/*
 * Just before drawing, animates the picker container from 0 to its measured height. Returning
 * false cancels that frame, so the full-height picker is not shown first.
 */
package com.pspdfkit.framework;

import android.view.View;
import android.view.ViewTreeObserver;

final class NoteEditorPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final NoteAnnotationEditor editor;

    NoteEditorPreDrawListener(NoteAnnotationEditor editor) {
        this.editor = editor;
    }

    @Override
    public boolean onPreDraw() {
        editor.animateVisibility(editor.pickerContainer, View.VISIBLE,
                0, editor.pickerContainer.getHeight());
        return false;
    }
}
