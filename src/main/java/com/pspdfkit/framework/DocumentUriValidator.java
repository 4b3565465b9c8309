package com.pspdfkit.framework;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;

import com.pspdfkit.R;
import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener.UriValidator;
import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener.UriValidatorCallback;

import java.io.File;
import java.io.IOException;

/**
 * Checks a destination URI before saving and asks for confirmation when the save would overwrite a
 * non-empty file.
 */
final class DocumentUriValidator implements UriValidator {
    final DocumentSaveListener saveListener;

    DocumentUriValidator(final DocumentSaveListener saveListener1) {
        saveListener = saveListener1;
    }

    @Override
    public final void validateUri(@NonNull Context context, @NonNull Uri uri,
                                  @NonNull UriValidatorCallback callback) {
        String uriPath = uri.getPath();
        DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
        // If the URI does not resolve to an existing file, its path is treated as a local file.
        // That file is created when missing and then checked again.
        if (!documentFile.isFile()) {
            File file = new File(uriPath);
            try {
                if (!file.exists() && !file.createNewFile()) {
                    callback.onUriValid();
                }
            } catch (IOException ignore) {
                callback.onUriValid();
            }
            documentFile = DocumentFile.fromFile(file);
        }
        // Only writable files pass. A non-empty file needs the user to confirm replacing it, while
        // an empty one is accepted right away.
        if (documentFile.isFile() && documentFile.canWrite()) {
            if (documentFile.length() > 0) {
                String title;
                String replaceString = context.getResources().getString(R.string.pspdf__replace_file_message);
                String fileName = documentFile.getName();
                title = String.format(replaceString, fileName);
                new AlertDialog.Builder(context, R.style.pspdf__Dialog_Light)
                        .setMessage(title)
                        .setNegativeButton(android.R.string.cancel, new CancelClickListener(this, callback))
                        .setPositiveButton(R.string.pspdf__replace, new ConfirmClickListener(this, callback))
                        .setCancelable(true)
                        .show();
            } else {
                callback.onUriValid();
            }
        } else {
            callback.onUriInvalid();
        }
    }
}
