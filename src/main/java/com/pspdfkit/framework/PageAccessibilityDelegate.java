/*
 * Attached to a page view, it adds the document's text for one page to every accessibility event
 * the view populates, so accessibility services receive the page content along with the default
 * event data.
 */
package com.pspdfkit.framework;

import android.support.v4.view.AccessibilityDelegateCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.pspdfkit.document.PSPDFDocument;

/**
 * Adds the text of a page to the accessibility events of its page view.
 */
public final class PageAccessibilityDelegate extends AccessibilityDelegateCompat {

    private final PageView page;
    private final PSPDFDocument document;
    private final int pageIndex;

    public PageAccessibilityDelegate(final PageView view, final PSPDFDocument document, final int pageIndex) {
        this.page = view;
        this.document = document;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void onPopulateAccessibilityEvent(View host, final AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(host, event);
        Object[] args = new Object[1];
        args[0] = event.toString();
        // The page text is read again for every event; nothing is added when it is null or empty.
        final String pageText = document.getPageText(pageIndex);
        if (!TextUtils.isEmpty(pageText)) {
            event.getText().add(pageText);
        }
    }
}
