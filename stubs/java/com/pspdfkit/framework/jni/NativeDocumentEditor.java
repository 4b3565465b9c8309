package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;

import com.pspdfkit.utils.Size;

import java.util.List;

/* Stand-in for the viewer's native layer (not served; the renderer is not rebuilt): a plain stand-in. */
public final class NativeDocumentEditor {
    private final NativeDocument document;
    private final List<Size> pageSizes;

    public NativeDocumentEditor(NativeDocument document, List<Size> pageSizes) {
        this.document = document;
        this.pageSizes = pageSizes;
    }

    public int getPageCount() {
        return pageSizes.size();
    }

    public Size getRotatedPageSize(int pageIndex) {
        return pageSizes.get(pageIndex);
    }

    public boolean render(int pageIndex, Bitmap bitmap, NativePageRenderingConfig config) {
        return document.renderPage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), config);
    }
}
