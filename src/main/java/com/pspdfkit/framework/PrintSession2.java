/*
 * Groups the activity, activity configuration, document and page index for one print run, plus a
 * flag that records whether it has been printed.
 */
package com.pspdfkit.framework;

import android.support.v7.app.AppCompatActivity;

import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.document.PSPDFDocument;

/**
 * Holds the state of a single print session.
 */
public final class PrintSession2 {

    /**
     * Mutable, unlike the document, configuration and page index, so the activity can be replaced
     * while the session lasts.
     */
    public AppCompatActivity activity;

    public final int pageIndex;

    public final PSPDFDocument document;

    public final PSPDFActivityConfiguration configuration;

    public boolean printed;

    public PrintSession2(AppCompatActivity activity, PSPDFActivityConfiguration configuration, PSPDFDocument document, int pageIndex) {
        this.activity = activity;
        this.configuration = configuration;
        this.document = document;
        this.pageIndex = pageIndex;
    }
}
