/*
 * Holds the public document with its uid and permissions read once at construction, a native
 * document handle, the annotation provider and password, and one native page slot per page.
 * getPage fills a slot on first use under the object lock and wraps it in a new Page each call, so
 * callers share the native page but not the wrapper. getScheduler splits work by priority between
 * two RxJava pools.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.jni.NativeDocument;
import com.pspdfkit.framework.jni.NativeDocumentSaveOptions;
import com.pspdfkit.framework.jni.NativePage;

import java.util.EnumSet;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * The document's internal side: its native handle, its annotations and the schedulers its work
 * runs on. A document made of one file is its own document for every page.
 */
public final class InternalDocument {

    public final PSPDFDocument document;
    public final NativeDocument nativeDocument = new NativeDocument();
    public final AnnotationProvider annotationProvider;
    public final String documentUid;
    public final EnumSet<DocumentPermission> permissions;
    private final String password;
    private final NativePage[] pages;

    public InternalDocument(PSPDFDocument document, AnnotationProvider annotationProvider, String password) {
        this.document = document;
        this.annotationProvider = annotationProvider;
        this.documentUid = document.getUid();
        this.permissions = document.getPermissions();
        this.password = password;
        // Sized by the page count at construction; an index outside it throws from getPage.
        this.pages = new NativePage[document.getPageCount()];
    }

    public final InternalDocument getDocumentForPage(int pageIndex) {
        return this;
    }

    /**
     * Synchronized so two threads asking for the same page at once create only one native page.
     */
    public final synchronized InternalDocument.Page getPage(int pageIndex) {
        if (pages[pageIndex] == null) {
            pages[pageIndex] = new NativePage();
        }
        return new InternalDocument.Page(pages[pageIndex]);
    }

    public final String getPassword() {
        return password;
    }

    public final NativeDocumentSaveOptions convertSaveOptions(DocumentSaveOptions saveOptions) {
        // The security settings are built from the document and the options, then wrapped in
        // native options.
        return new NativeDocumentSaveOptions(DocumentHelper.createSecurityOptions(document, saveOptions));
    }

    /** Priorities 15 and above are the visible page's renders; the rest is background work. */
    public final Scheduler getScheduler(int priority) {
        // Priority 15 or 20 runs on the computation pool, sized to the processor cores; 14 runs on
        // the io pool, which grows as work needs.
        return priority >= 15 ? Schedulers.computation() : Schedulers.io();
    }

    public static final class Page {
        public final NativePage nativePage;

        Page(NativePage nativePage) {
            this.nativePage = nativePage;
        }
    }
}
