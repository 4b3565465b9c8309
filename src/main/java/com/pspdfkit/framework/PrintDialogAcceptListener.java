/*
 * When the print dialog is accepted, marks the print session as printed and prints the session's
 * document with the chosen options from the activity given at construction.
 */
package com.pspdfkit.framework;

import android.support.v7.app.AppCompatActivity;

import com.pspdfkit.document.printing.DocumentPrintManager;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.ui.dialog.DocumentPrintDialog;

public final class PrintDialogAcceptListener implements DocumentPrintDialog.PrintDialogListener {

    final AppCompatActivity val$activity;
    final PrintSession2 val$session;

        public PrintDialogAcceptListener(PrintSession2 printSession2, AppCompatActivity appCompatActivity) {
            this.val$session = printSession2;
            this.val$activity = appCompatActivity;
        }

        @Override
        public void onAccept(PrintOptions printOptions) {
            // The flag is set before printing starts, so it stays true even if the print call
            // throws.
            this.val$session.printed = true;
            DocumentPrintManager.print(this.val$activity, this.val$session.document, printOptions);
        }
    }
