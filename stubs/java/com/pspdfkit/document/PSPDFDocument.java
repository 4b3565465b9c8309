package com.pspdfkit.document;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.bookmarks.BookmarkProvider;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.utils.Size;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class PSPDFDocument {
    private final String uid;
    private final List<Size> pageSizes;
    private final String title;
    private final PdfVersion version;
    private final EnumSet<DocumentPermission> permissions;
    private final String[] pageLabels;
    private final List<OutlineElement> outline;
    private final PdfFileReader reader;
    private final AnnotationProvider annotationProvider;
    private final BookmarkProvider bookmarkProvider;
    private final InternalDocument internal;

    /** Opens the PDF file, reading its facts; the bookmarks are kept beside it. */
    public PSPDFDocument(File file, String password) throws IOException {
        reader = new PdfFileReader(file.getPath(), password);
        uid = Integer.toHexString(file.getCanonicalPath().hashCode()) + Long.toHexString(file.length());
        pageSizes = Collections.unmodifiableList(reader.pageSizes());
        if (pageSizes.isEmpty()) throw new IOException("The document has no pages.");
        title = reader.title();
        version = reader.version();
        permissions = reader.permissions();
        pageLabels = reader.pageLabels();
        outline = reader.outline(pageLabels);
        annotationProvider = new AnnotationProvider(reader.links());
        bookmarkProvider = new BookmarkProvider(new File(file.getPath() + ".bookmarks.json"));
        internal = new InternalDocument(this, annotationProvider, password);
    }

    public InternalDocument getInternal() {
        return internal;
    }

    public String getUid() {
        return uid;
    }

    public int getPageCount() {
        return pageSizes.size();
    }

    public Size getPageSize(int pageIndex) {
        return pageSizes.get(pageIndex);
    }

    public String getTitle() {
        return title;
    }

    public String getPageLabel(int pageIndex, boolean substituteWithPlainLabel) {
        if (pageLabels != null && pageIndex < pageLabels.length) return pageLabels[pageIndex];
        return substituteWithPlainLabel ? String.valueOf(pageIndex + 1) : null;
    }

    /** The page's text, or null when it cannot be read. */
    public String getPageText(int pageIndex) {
        synchronized (reader) {
            try {
                return reader.pageText(pageIndex);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
    }

    public List<OutlineElement> getOutline() {
        return outline;
    }

    public AnnotationProvider getAnnotationProvider() {
        return annotationProvider;
    }

    public BookmarkProvider getBookmarkProvider() {
        return bookmarkProvider;
    }

    public EnumSet<DocumentPermission> getPermissions() {
        return EnumSet.copyOf(permissions);
    }

    public boolean hasPermission(DocumentPermission permission) {
        return permissions.contains(permission);
    }

    public PdfVersion getPDFVersion() {
        return version;
    }

    public DocumentSaveOptions getDefaultDocumentSaveOptions() {
        return new DocumentSaveOptions(internal.getPassword(), getPermissions(), version);
    }

    /** Annotations and bookmarks live beside the file, so the PDF itself is never rewritten. */
    public boolean saveIfModified() {
        // Always false in this stub, unlike the library, whose saveIfModified saves pending
        // changes and reports whether it saved.
        return false;
    }
}
