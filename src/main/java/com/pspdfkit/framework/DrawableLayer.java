/*
 * Keeps each provider's drawables in the order the providers were added, with a matrix from PDF to
 * view coordinates for drawing them. A provider's change notice only invalidates the page, so the
 * page redraws from these lists. Recycling detaches every drawable's callback and empties the map.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.drawable.PSPDFDrawable;
import com.pspdfkit.ui.drawable.PSPDFDrawableProvider;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The page drawables of the registered providers, drawn over the page. */
public final class DrawableLayer extends PageView.PageRenderParams implements PSPDFDrawableProvider.DrawableProviderObserver {

    public final Map<PSPDFDrawableProvider, List<PSPDFDrawable>> drawablesByProvider = new LinkedHashMap<>();
    public final Matrix pdfToViewTransformation = new Matrix();

    public DrawableLayer(PageView page, PageLayout.State pageState) {
        super(page, pageState);
    }

    public final void clearDrawables() {
        // Each drawable's callback is unset before the lists are dropped, so a drawable held
        // elsewhere no longer reports invalidations through it.
        for (List<PSPDFDrawable> drawables : drawablesByProvider.values()) {
            for (PSPDFDrawable drawable : drawables) {
                drawable.setCallback(null);
            }
        }
        drawablesByProvider.clear();
    }

    @Override
    public final void onDrawablesChanged(PSPDFDrawableProvider provider) {
        page.invalidate();
    }

    @Override
    public final void recycle() {
        clearDrawables();
    }
}
