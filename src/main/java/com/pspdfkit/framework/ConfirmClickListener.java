/*
 * Bridges a dialog button to URI validation: every click, whatever the dialog or button index,
 * calls onUriValid on the callback given at construction, the counterpart of the cancel listener.
 */
package com.pspdfkit.framework;

final class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {
    final com.pspdfkit.framework.DocumentUriValidator validator;
    final com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener.UriValidatorCallback callback;

    ConfirmClickListener(com.pspdfkit.framework.DocumentUriValidator validator1, com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener.UriValidatorCallback callback1) {
        super();
        validator = validator1;
        callback = callback1;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        callback.onUriValid();
    }
}
