package com.pspdfkit.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public final class DocumentPrintDialog {
    public interface PrintDialogListener {
        void onAccept(PrintOptions printOptions);
    }

    private DocumentPrintDialog() {
    }

    /** Asks for the print job's name, then hands the options on; a refusal of the licence is shown. */
    public static void show(final Context context, String documentName, final PrintDialogListener listener) {
        final EditText name = new EditText(context);
        name.setText(documentName);
        new AlertDialog.Builder(context).setTitle("Print").setView(name)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            listener.onAccept(new PrintOptions(name.getText().toString()));
                        } catch (PSPDFInvalidLicenseException e) {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }).show();
    }
}
