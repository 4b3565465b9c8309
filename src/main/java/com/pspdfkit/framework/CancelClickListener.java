/*
 * Bridges a dialog button to URI validation: every click, whatever the dialog or button index,
 * calls onCancel on the callback given at construction; the validator passed in is stored
 * alongside it.
 */
package com.pspdfkit.framework;

final class CancelClickListener implements android.content.DialogInterface.OnClickListener {
    final com.pspdfkit.framework.DocumentUriValidator validator;
    final com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener.UriValidatorCallback callback;

    CancelClickListener(com.pspdfkit.framework.DocumentUriValidator validator1,
                        com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener.UriValidatorCallback callback1) {
        super();
        this.validator = validator1;
        this.callback = callback1;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        callback.onCancel();
    }
}
