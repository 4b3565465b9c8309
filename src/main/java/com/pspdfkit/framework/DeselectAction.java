package com.pspdfkit.framework;

import rx.functions.Action1;

/**
 * Action that deselects all annotations of the given editor when called.
 */
public final class DeselectAction implements Action1 {

    private final PageEditor editor;

    public DeselectAction(PageEditor editor) {
        this.editor = editor;
    }

    /**
     * The argument is ignored; the editor deselects with takePriority false.
     */
    @Override
    public void call(Object o) {
        editor.deselectAnnotations(true, false);
    }
}
