package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public interface DocumentListener {
    void onDocumentLoaded(PSPDFDocument document);

    void onDocumentLoadFailed(Throwable throwable);

    boolean onDocumentSave(PSPDFDocument document, DocumentSaveOptions saveOptions);

    void onDocumentSaved(PSPDFDocument document);

    void onDocumentSaveFailed(Throwable throwable);

    void onPageChanged(PSPDFDocument document, int pageIndex);

    boolean onPageClick(PSPDFDocument document, int pageIndex, MotionEvent event, PointF pagePosition, Annotation clickedAnnotation);

    void onDocumentZoomed(PSPDFDocument document, int pageIndex, float scale);

    boolean onDocumentClick();
}
