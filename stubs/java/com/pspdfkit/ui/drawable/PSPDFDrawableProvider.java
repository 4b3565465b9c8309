package com.pspdfkit.ui.drawable;

import android.content.Context;

import com.pspdfkit.document.PSPDFDocument;

import java.util.List;
import java.util.Set;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public abstract class PSPDFDrawableProvider {
    public interface DrawableProviderObserver {
        void onDrawablesChanged(PSPDFDrawableProvider provider);
    }

    private DrawableProviderObserver observer;

    public abstract List<PSPDFDrawable> getDrawablesForPage(Context context, PSPDFDocument document, int pageIndex);

    /** The pages this provider draws on; null means every page. */
    public Set<Integer> getFilteredPages() {
        return null;
    }

    public void registerDrawableProviderObserver(DrawableProviderObserver observer) {
        this.observer = observer;
    }

    public void notifyDrawablesChanged() {
        if (observer != null) observer.onDrawablesChanged(this);
    }
}
