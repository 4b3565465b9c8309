/*
 * When the print dialog is accepted, marks the session as printed and prints its document with the
 * chosen options, using the activity held by the session itself.
 */
package com.pspdfkit.framework;

import com.pspdfkit.document.printing.DocumentPrintManager;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.ui.dialog.DocumentPrintDialog;

public final class PrintSessionAcceptListener implements DocumentPrintDialog.PrintDialogListener {

    final PrintSession2 val$session;

        public PrintSessionAcceptListener(PrintSession2 printSession2) {
            this.val$session = printSession2;
        }

        @Override
        public void onAccept(PrintOptions printOptions) {
            this.val$session.printed = true;
            DocumentPrintManager.print(this.val$session.activity, this.val$session.document, printOptions);
        }
    }
