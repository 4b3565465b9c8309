package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class SimpleDocumentListener implements DocumentListener {
    @Override
    public void onDocumentLoaded(PSPDFDocument document) {
    }

    @Override
    public void onDocumentLoadFailed(Throwable throwable) {
    }

    @Override
    public boolean onDocumentSave(PSPDFDocument document, DocumentSaveOptions saveOptions) {
        return true;
    }

    @Override
    public void onDocumentSaved(PSPDFDocument document) {
    }

    @Override
    public void onDocumentSaveFailed(Throwable throwable) {
    }

    @Override
    public void onPageChanged(PSPDFDocument document, int pageIndex) {
    }

    @Override
    public boolean onPageClick(PSPDFDocument document, int pageIndex, MotionEvent event, PointF pagePosition, Annotation clickedAnnotation) {
        return false;
    }

    @Override
    public void onDocumentZoomed(PSPDFDocument document, int pageIndex, float scale) {
    }

    @Override
    public boolean onDocumentClick() {
        return false;
    }
}
