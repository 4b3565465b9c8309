/*
 * Gives each page a slot one viewport tall and moves between slots by snapping. getPageTop adds a
 * per-page offset inside the slot, depending on whether the page comes before, at or after the
 * current one. startScroll records whether the current page's top and bottom edges are in view.
 * canScroll and canFling use those flags and the snapping state to decide between two moves:
 * panning inside the current page with scroller, or moving the view itself with overScroller. A
 * fling that moves the view animates to a neighbouring slot over 200 ms.
 */
package com.pspdfkit.framework;

public final class PageSnapScrollHandler extends PagedLayoutManager {

    /** Top y coordinate for each page. */
    private int[] pageOffsets;

    /**
     * Set in startScroll; true when the current page's top is at or below the view top.
     */
    private boolean atTopEdge;
    /**
     * Set in startScroll; true when the current page's bottom, at the current zoom, is inside the
     * view.
     */
    private boolean atBottomEdge = false;

    public PageSnapScrollHandler(DocumentView coordinator, int viewportWidth, int viewportHeight, float minZoom, float maxZoom, int pageSpacing) {
        super(coordinator, viewportWidth, viewportHeight, minZoom, maxZoom, pageSpacing);

        // Calculate global page tops.
        final int pageCount = document.getPageCount();
        // The document needs at least one page, since index 0 is always written.
        pageOffsets = new int[pageCount];
        pageOffsets[0] = 0;
        for (int i = 1; i < pageCount; i++) {
            // Slot offsets ignore page size. A viewport of 1000 with spacing 20 gives offsets 0,
            // 1020 and 2040.
            pageOffsets[i] = pageOffsets[i - 1] + viewportHeight + pageSpacing;
        }
        setCurrentPage(currentPage);
    }

    @Override
    public int getPageTop(int page) {
        // Pages before the current one are centered, or bottom aligned when taller than the view.
        // The current page uses the vertical offset, later pages are centered or top aligned.
        int contentHeight = (int) (pageSizes.get(page).height * baseZoom);
        int localOffset = 0;

        // With viewHeight 1000, an earlier page 800 tall is centered at 100. A page 1200 tall gets
        // -200, so its bottom meets the view bottom.
        if (page < currentPage && currentPage != -1) {
            if (viewHeight > contentHeight) {
                localOffset = (viewHeight - contentHeight) / 2;
            } else {
                localOffset = viewHeight - contentHeight;
            }
        } else if (page == currentPage) {
            localOffset = offsetY;
        } else if (page > currentPage) {
            // A later page taller than the view is clamped to 0, so its top is aligned.
            localOffset = Math.max((viewHeight - contentHeight) / 2, 0);
        }
        return pageOffsets[page] + localOffset;
    }

    @Override
    public int getPageOffsetX(int pageIndex) {
        return 0;
    }

    @Override
    public int getPageOffsetY(int pageIndex) {
        return pageOffsets[pageIndex];
    }

    @Override
    public int getMaxScrollX() {
        return 0;
    }

    @Override
    public int getMaxScrollY() {
        final int pageIndex = document.getPageCount() - 1;
        // The scroll limit is the offset of the last page slot.
        return pageOffsets[pageIndex];
    }

    @Override
    public int getScrollOffset(int focusX, int focusY) {
        // The method returns a page index, not an offset. With offsets 0, 1020 and 2040,
        // viewHeight 1000 and focusY 600, the center 1100 falls in page 1.
        final int center = focusY + viewHeight / 2;
        int page = currentPage;
        for (int i = 0, length = pageOffsets.length; i < length; i++) {
            // This branch is reached only when no earlier slot matched, so a center before the
            // first offset or past the last maps to the last page.
            if (i == length - 1) { // At the end of the pageOffsets should be the last page.
                page = i;
            } else if (pageOffsets[i] <= center && center < pageOffsets[i + 1]) {
                page = i;
                break;
            }
        }
        return page;
    }

    @Override
    public boolean startScroll() {
        super.startScroll();

        scroller.forceFinished(true);

        atTopEdge = offsetY >= 0;
        atBottomEdge = (int) (pageSizes.get(currentPage).height * zoom) + offsetY <= viewHeight;

        return true;
    }

    @Override
    public boolean canScroll(int dx, int dy) {
        // By operator precedence this pans inside the page when the view is not snapped, or when
        // snapping is active and the drag does not push past an edge already reached. Otherwise
        // the view itself is moved.
        if (!(atTopEdge && dy < 0 ||
                atBottomEdge && dy > 0) &&
                isSnapping ||
                !isSnapped()) {

            int contentHeight = (int) (pageSizes.get(currentPage).height * zoom);
            int contentWidth = (int) (pageSizes.get(currentPage).width * zoom);

            // If the content does not fit in the view use the dx/dy delta.
            if (contentHeight < viewHeight) dy = 0;
            // Movement is dropped on any axis where the page fits in the view.
            if (contentWidth < viewWidth) dx = 0;

            // Negated because offsets move opposite to the drag delta.
            scroller.startScroll(offsetX, offsetY, -dx, -dy, 0);
        } else {
            // The view scroll moves with the drag delta unchanged.
            overScroller.startScroll(view.getScrollX(), view.getScrollY(), dx, dy, 0);
        }
        ViewUtils.invalidateOnAnimation(view);
        return true;
    }

    @Override
    public boolean canFling(int velocityX, int velocityY) {
        if (!touchActive) {
            if (!(atTopEdge && velocityY < 0 ||
                    atBottomEdge && velocityY > 0) &&
                    isSnapping ||
                    !isSnapped()) {
                scroller.forceFinished(true);

                int contentHeight = (int) (pageSizes.get(currentPage).height * zoom);
                int contentWidth = (int) (pageSizes.get(currentPage).width * zoom);

                // If the content does not fit in the view use the dx/dy delta.
                if (contentHeight < viewHeight) velocityY = 0;
                if (contentWidth < viewWidth) velocityX = 0;

                // The fling may overshoot the scroll range by 200 px on each side.
                scroller.fling(offsetX, offsetY, -velocityX, -velocityY, getMinScrollXAtZoom() - 200, getMaxScrollXAtZoom() + 200, getMinScrollYAtZoom() - 200, getMaxScrollYAtZoom() + 200);
            } else {
                int count = document.getPageCount();
                int currentSavedPage = getScrollOffset(savedScrollX, savedScrollY);
                // Moves one page in the fling direction from the page at the saved scroll
                // position, clamped to the first and last page. A velocityY of zero keeps the same
                // page.
                int targetPage = GeometryUtils.clamp(currentSavedPage + (int) Math.signum(velocityY), 0, count - 1);
                // The distance runs from the current view scroll to the target slot's offset.
                int dy = pageOffsets[targetPage] - view.getScrollY();

                overScroller.startScroll(view.getScrollX(), view.getScrollY(), 0, dy, 200);
            }
            ViewUtils.invalidateOnAnimation(view);
            return true;
        }
        return false;
    }
}
