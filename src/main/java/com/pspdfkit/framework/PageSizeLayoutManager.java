/*
 * Precomputes, once at construction, each page's pixel size at base zoom by scaling the document's
 * page size to the viewport. Subclasses read the per-page list instead of re-scaling.
 */
package com.pspdfkit.framework;

import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

public abstract class PageSizeLayoutManager extends DocumentLayoutManager {

    /** List of page sizes, used for fast lookup of bounds. */
    protected List<Size> pageSizes;

    /**
     * Set from the view's fit mode inside the constructor loop, so it stays false for a document
     * with no pages.
     */
    protected boolean fitToScreen;

    public PageSizeLayoutManager(DocumentView view, int viewWidth, int viewHeight,
            float minZoom, float maxZoom, int pageSpacing) {
        // Default base zoom is 1.
        super(view, viewWidth, viewHeight, 1.0f, minZoom, maxZoom, pageSpacing);

        // Calculate the size of every page at base zoom.
        final int pageCount = this.document.getPageCount();
        pageSizes = new ArrayList<Size>(pageCount);

        for (int i = 0; i < pageCount; i++) {
            Size size = document.getPageSize(i);
            float width = size.width;
            float height = size.height;

            fitToScreen = view.getConfiguration().getFitMode() == PageFitMode.FIT_TO_SCREEN;
            // Example: a 600x1200 page in a 1080x1920 view gives factors 1.8 and 1.6, so
            // fit-to-screen picks 1.6 (960x1920), while width-only gives 1080x2160.
            float factor = fitToScreen ? Math.min((float) this.viewWidth / width, ((float) this.viewHeight
                    / height)) : ((float) this.viewWidth / width);
            // The int casts truncate, so sizes round down.
            int clampedWidth = (int) (width * factor);
            int clampedHeight = (int) (height * factor);

            pageSizes.add(new Size(
                    clampedWidth,
                    clampedHeight));
        }
    }

}
