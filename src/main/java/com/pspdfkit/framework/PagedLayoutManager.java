package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.OverScroller;
import android.widget.Scroller;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

/**
 * Layout strategy for a single page view.
 */
public abstract class PagedLayoutManager extends PageSizeLayoutManager {

    /** Scrolls the view to page positions. */
    protected OverScroller overScroller;

    /** Animates the offset of the current page within the view. */
    protected Scroller scroller;

    /** Current page in this layout strategy. */
    protected int currentPage = 0, previousPage = 0;

    /** This state only lives from user scrolling starts until they lift their finger. */
    protected boolean isScrolling = false;

    /** True if we're currently flinging through pages. */
    protected boolean isFlinging = false;

    /** True if the current page is snapped to its edges. */
    protected boolean settled = true;

    /** True if the view is scrolled to the current page's position. */
    protected boolean isSnapping = true;

    /** True if we're actively touching the screen. */
    protected boolean touchActive;

    /** Animator for zooming and translating pages. */
    protected ZoomAnimation pageAnimator;

    /** x-axis translation in view space. */
    protected int offsetX;

    /** y-axis translation in view space. */
    protected int offsetY;

    /** Saved x scroll offset. Used to compare the current one to see if the view is moving. */
    protected int savedScrollX;

    /** Saved y scroll offset. Used to compare the current one to see if the view is moving. */
    protected int savedScrollY;

    /** Zoom of the current page. */
    protected float zoom;

    // used in beginScroll and scaleAt
    private final PointF touchDownPoint = new PointF(), focusPoint = new PointF();
    private final Matrix matrix = new Matrix();

    public PagedLayoutManager(DocumentView view, int viewWidth, int viewHeight, float minZoom, float maxZoom,
            int spacing) {
        super(view, viewWidth, viewHeight, minZoom, maxZoom, spacing);

        Context context = view.getContext();
        overScroller = new OverScroller(context, new LinearInterpolator());
        scroller = new Scroller(context, new LinearInterpolator());
        pageAnimator = new ZoomAnimation(view, this);
    }

    // METHOD OVERRIDES

    @Override
    public final void measurePage(PageLayout pageLayout) {
        final int pageIndex = pageLayout.getState().pageIndex;
        int scaledPageWidth = getScaledPageWidth(pageIndex);
        int scaledPageHeight = getPageHeight(pageIndex);
        pageLayout.measure(View.MeasureSpec.makeMeasureSpec(scaledPageWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(scaledPageHeight, View.MeasureSpec.EXACTLY));
    }

    @Override
    public final void layoutPage(PageLayout pageLayout) {
        final int pageIndex = pageLayout.getState().pageIndex;
        int l = getPageLeft(pageIndex);
        int t = getPageTop(pageIndex);
        pageLayout.layout(l, t,
                l + getScaledPageWidth(pageIndex),
                t + getPageHeight(pageIndex));
    }

    @Override
    public final int getPageHeight(int pageIndex) {
        if (pageIndex == currentPage) {
            // Only the current page uses the live zoom. Every other page is sized at baseZoom.
            return (int) (pageSizes.get(pageIndex).height * zoom);
        } else {
            return (int) (pageSizes.get(pageIndex).height * baseZoom);
        }
    }

    /** Return the page width at the current zoom. */
    private int getScaledPageWidth(int pageIndex) {
        if (pageIndex == currentPage) {
            return (int) (pageSizes.get(pageIndex).width * zoom);
        } else {
            return (int) (pageSizes.get(pageIndex).width * baseZoom);
        }
    }

    @Override
    public final void scrollToPage(int pageNumber) {
        // Animates only when the target is within two pages of the current one. Example: going
        // from page 3 to page 5 animates, going from page 3 to page 6 jumps.
        goToPage(pageNumber, Math.abs(pageNumber - currentPage) <= 2);
    }

    @Override
    public final void goToPage(int pageNumber, boolean animate) {
        // setCurrentPage runs first so zoom and offsets are reset before the scroll target is
        // computed.
        setCurrentPage(pageNumber);
        if (!scrollIfNeeded(pageNumber, false)) {
            final int startX = overScroller.getCurrX();
            final int startY = overScroller.getCurrY();
            // Getters return 0 in this class, so the target is always 0 unless a subclass
            // overrides getPageOffsetX/Y and getMaxScrollX/Y.
            int x = GeometryUtils.clamp(getPageOffsetX(pageNumber), 0, getMaxScrollX());
            int y = GeometryUtils.clamp(getPageOffsetY(pageNumber), 0, getMaxScrollY());
            overScroller.startScroll(startX, startY, x - startX, y - startY,
                    animate ? 200 : 0);

            // Force invalidation so the scroll gets drawn.
            ViewUtils.invalidateOnAnimation(view);
        } else {
            snapToPage(true);
        }
    }

    @Override
    public final int getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getPageLeft(int pageIndex) {
        float width = pageSizes.get(pageIndex).width;
        // Only the current page uses the pan offset. Other pages are centred at base zoom, never
        // at a negative left. Example: view 1080 and page 900 give 90.
        int left = (pageIndex == currentPage) ? offsetX
                : (int) Math.max((viewWidth - width * baseZoom) / 2f, 0);
        left += getPageOffsetX(pageIndex);
        return left;
    }

    @Override
    public int getPageTop(int pageIndex) {
        float height = pageSizes.get(pageIndex).height;
        int top = (pageIndex == currentPage) ? offsetY
                : (int) Math.max((viewHeight - height * baseZoom) / 2f, 0);
        top += getPageOffsetY(pageIndex);
        return top;
    }

    /** Return the page X offset in the scrolled view. */
    public int getPageOffsetX(int pageNumber) {
        return 0;
    }

    /** Return the page Y offset in the scrolled view. */
    public int getPageOffsetY(int pageNumber) {
        return 0;
    }

    @Override
    public int getMaxScrollX() {
        return 0;
    }

    @Override
    public int getMaxScrollY() {
        return 0;
    }

    @Override
    public int getScrollOffset(int x, int y) {
        return 0;
    }

    @Override
    public final Size getPageSize(int pageNumber) {
        return pageSizes.get(pageNumber);
    }

    @Override
    public final float getPageZoom(int toIndex) {
        return (currentPage == toIndex) ? zoom : baseZoom;
    }

    @Override
    public boolean startScroll() {
        // Any running page scroll is stopped so that touch drives the view. The saved scroll
        // position is kept for later comparison.
        touchActive = false;
        isScrolling = true;
        overScroller.forceFinished(true);
        savedScrollX = view.getScrollX();
        savedScrollY = view.getScrollY();
        return true;
    }

    @Override
    public final void setAnimating(boolean animating) {
        if (animating) {
            // When the animation is finished we can't assume that there is a fling going on.
            if (!pageAnimator.running) {
                isFlinging = false;
            }
            // Stop scrolling, we don't need that anymore.
            isScrolling = false;
        }
    }

    @Override
    public boolean canScroll(int dx, int dy) {
        return false;
    }

    @Override
    public boolean canFling(int dx, int dy) {
        return false;
    }

    @Override
    public final boolean handleTap(int x, int y) {
        // Taps are handled only while the view rests on the current page's offset. Otherwise false
        // is returned.
        if (isSnapping) {
            // Always stop scrolling on a tap to allow for quickly tapping items after scrolling.
            isScrolling = false;

            // See if we tapped an item.
            PageLayout pageLayout = view.getPageLayout(currentPage);
            // Only zoom to tapped items at base zoom.
            if (pageLayout != null && zoom == baseZoom) {
                // The tap is converted from view coordinates to coordinates relative to the
                // current page's top-left.
                int relativeX = view.getScrollX() + x - getPageLeft(currentPage);
                int relativeY = view.getScrollY() + y - getPageTop(currentPage);
                RectF rect = pageLayout.getRectAt(relativeX, relativeY);
                if (rect != null) {
                    scrollToRectOnPage(rect, currentPage);
                    return true;
                }
            }

            if (zoom != baseZoom) {
                // Calculate page rect.
                float pageWidth = pageSizes.get(currentPage).width;
                float pageHeight = pageSizes.get(currentPage).height;
                int offsetX = this.offsetX;
                int offsetY = this.offsetY;
                float pageLeft = (viewWidth - pageWidth) / 2f;
                float pageTop = (viewHeight - pageHeight) / 2f;
                float pageRight = pageLeft + pageWidth;
                float pageBottom = pageTop + pageHeight;

                // Calculate the tapped point within the view.
                int centerX = ZoomAnimation.interpolate((int) pageLeft, (int) pageRight, offsetX,
                        (int) (offsetX + pageWidth * zoom));
                int pageTopInView = ZoomAnimation.interpolate((int) pageTop, (int) pageBottom, offsetY,
                        (int) (offsetY + pageHeight * zoom));
                // A page taller than the view keeps the tapped y as the vertical focus.
                float centerY = pageHeight > viewHeight ? (float) y : pageTopInView;

                // The user is already zoomed, we want to snap back to base scale.
                pageAnimator.startZoom(centerX, centerY, zoom, baseZoom);
            } else {
                // We are currently at base zoom, so the user would like to zoom in.
                float targetZoom = zoom * 2.5f;

                // Zoom towards the tapped point without moving the viewport beyond the page margin.
                int centerX = (int) (this.offsetX * (targetZoom / (targetZoom - 1f)));
                int rightMargin = viewWidth - centerX;
                centerX = centerX >= rightMargin ? viewWidth / 2 : GeometryUtils.clamp(x, centerX, rightMargin);
                int centerY = (int) (this.offsetY * (targetZoom / (targetZoom - 1f)));
                int bottomMargin = viewHeight - centerY;
                centerY = centerY >= bottomMargin ? viewHeight / 2 : GeometryUtils.clamp(y, centerY, bottomMargin);

                pageAnimator.startZoom(centerX, centerY, zoom, targetZoom);
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean updateScroll() {
        boolean updated = false;

        // Page layouts are refreshed on every call, before any scroll is applied.
        view.updatePageLayouts();

        if (overScroller.computeScrollOffset()) {
            // The OverScroller class is used for scrolling between page positions.
            int currX = GeometryUtils.clamp(overScroller.getCurrX(), 0, getMaxScrollX());
            int currY = GeometryUtils.clamp(overScroller.getCurrY(), 0, getMaxScrollY());
            view.scrollTo(currX, currY);
            updated = true;

            // Tell the view which page is at the new scroll position.
            view.updateCurrentPage(getScrollOffset(currX, currY));
        } else {
            // With no page scroll running, a view resting on another page's offset makes that page
            // current. This also resets its zoom to baseZoom.
            int nextPage = getScrollOffset(view.getScrollX(), view.getScrollY());
            isSnapping = scrollIfNeeded(nextPage, false);
            if (isSnapping && currentPage != nextPage) {
                setCurrentPage(nextPage);
                ViewUtils.invalidateOnAnimation(view);
            } else if (scroller.computeScrollOffset() && isSnapping) {
                // Scroller takes care of the final translations.
                if (isFlinging) {
                    offsetX = scroller.getCurrX();
                    offsetY = scroller.getCurrY();
                } else {
                    offsetX = GeometryUtils.clamp(scroller.getCurrX(), getMinScrollXAtZoom(),
                            getMaxScrollXAtZoom());
                    offsetY = GeometryUtils.clamp(scroller.getCurrY(), getMinScrollYAtZoom(),
                            getMaxScrollYAtZoom());
                }

                PageLayout layout = view.getPageLayout(currentPage);
                if (layout != null) {
                    layoutPage(layout);
                }
                updated = true;
            }
        }

        return updated;
    }

    @Override
    public final void settle() {
        updateSnapState();
    }

    @Override
    public final void updateSnapState() {
        if (!isScrolling) {
            // No snapping while a user scroll is in progress. isScrolling is set in startScroll
            // and cleared in setAnimating and handleTap.
            isSnapping = scrollIfNeeded(getScrollOffset(view.getScrollX(), view.getScrollY()), true);
            // The snap is animated only when no fling is running.
            settled = snapToPage(!isFlinging);
        }
    }

    @Override
    public final boolean beginScroll(float tapX, float tapY) {
        touchActive = true;

        // Flinging is only possible if the view is scrolled to the current page.
        isFlinging = scrollIfNeeded(currentPage, false);

        // The touch-down point is stored in page coordinates so that scaleAt can measure how far
        // the pinch focus moved on the page.
        touchDownPoint.set(tapX, tapY);
        view.getPageToViewMatrix(currentPage, matrix);
        MatrixUtils.invertMapPoint(touchDownPoint, matrix);
        return isFlinging;
    }

    @Override
    public final boolean scaleAt(final float factor, final float x, final float y) {
        // Zoom is clamped to [minZoom, maxZoom]. The method returns true even when the zoom does
        // not change.
        float newZoom = GeometryUtils.clamp(zoom * factor, minZoom, maxZoom);
        if (newZoom != zoom) {
            // Update the actual zoom.
            zoom = newZoom;

            // Figure out where the center was mapped.
            focusPoint.set(x, y);
            view.getPageToViewMatrix(currentPage, matrix);
            MatrixUtils.invertMapPoint(focusPoint, matrix);
            // The change of the focus from the touch-down point, in page units, is scaled to view
            // pixels as a pan correction. The y change is negated to match the flipped y axis of
            // page coordinates; see getPageMatrix.
            int offsetX = (int) MatrixUtils.scaleValue(focusPoint.x - touchDownPoint.x, matrix);
            int offsetY = (int) -MatrixUtils.scaleValue(focusPoint.y - touchDownPoint.y, matrix);

            // Recalculate page size.
            PageLayout pageLayout = view.getPageLayout(currentPage);
            if (pageLayout != null) {
                measurePage(pageLayout);
                layoutPage(pageLayout);
                pageLayout.setSettled(false);
                ViewUtils.invalidateOnAnimation(view);
            }

            // Make the scroller scroll so that offset will be applied to currentX / Y after
            // zooming.
            scroller.startScroll(this.offsetX, this.offsetY, offsetX, offsetY, 0);
        }
        return true;
    }

    @Override
    public final void onFlingEnd() {
        isFlinging = false;
        PageLayout pageLayout = view.getPageLayout(currentPage);
        if (pageLayout != null) {
            pageLayout.setSettled(true);
        }

        // settle is posted so it runs after the current callback returns.
        view.post(new Runnable() {

            @Override
            public void run() {
                settle();
            }
        });
    }

    @Override
    public final void scrollCenteredTo(int x, int y, int duration) {
        // Scroll to the now centered coordinates using our scroller.
        scroller.startScroll(offsetX, offsetY, -x + viewWidth / 2, -y + viewHeight / 2, duration);
        ViewCompat.postInvalidateOnAnimation(view);
    }

    @Override
    public final void zoomToPoint(final int x, final int y, final int page, float targetZoom, long duration) {
        // Here targetZoom is a multiplier on the current zoom. Example: zoom 1.5 and targetZoom 2
        // give 3.
        scrollToPoint(x, y, page, zoom * targetZoom, duration);
    }

    @Override
    protected final void zoomToPointAnimated(final int x, final int y, final int page, final float targetZoom,
            final long duration, long delay) {
        // After a page switch the work waits for the given delay. On the same page it runs on the
        // next message-loop pass.
        if (currentPage != page) {
            goToPage(page, false);
        } else {
            delay = 0;
        }
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                PointF point = new PointF(x, y);
                MatrixUtils.mapPoint(point, getPageMatrix(page, null));

                // Size the visible rect so that it shows the point at the target zoom.
                float scale = targetZoom / zoom;
                // Example: view 1080x1920, zoom 1, target 2 give a 540x960 rect centred on the
                // point. The halves use integer division.
                int clampedWidth = (int) (viewWidth / scale);
                int clampedHeight = (int) (viewHeight / scale);
                float left = point.x - clampedWidth / 2;
                float top = point.y - clampedHeight / 2;
                float right = point.x + clampedWidth / 2;
                float bottom = point.y + clampedHeight / 2;

                RectF rect = new RectF(left, top, right, bottom);
                scrollRectIntoView(rect, page, duration);
            }
        }, delay);
    }

    @Override
    public final void zoomToRectOnPage(RectF rect, final int pageIndex, final long duration) {
        final RectF rectLocal = rect;
        int delay = 0;
        if (currentPage != pageIndex) {
            goToPage(pageIndex, false);
            // Waits 500 ms after switching pages before zooming.
            delay = 500;
        }
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                RectF screenRect = new RectF();
                MatrixUtils.mapRectTo(rectLocal, screenRect, getPageMatrix(pageIndex, null));
                scrollRectIntoView(screenRect, pageIndex, duration);
            }
        }, delay);
    }

    @Override
    protected final void scrollRectIntoView(RectF rect, int pageIndex, long duration) {
        applyRect(rect, currentPage, duration, true);
    }

    @Override
    protected final void moveToRect(RectF visibleRect) {
        // No clamping here; callers pass rects already run through clampToBounds.
        applyRect(visibleRect, currentPage, 0, false);
    }

    private void applyRect(RectF rect, int pageIndex, long duration, boolean clamp) {
        RectF viewRect = new RectF(0.0f, 0.0f, viewWidth, viewHeight);
        // The rect passed in is modified in place, shifted from page-relative to view coordinates.
        rect.left += offsetX;
        rect.right += offsetX;
        rect.top += offsetY;
        rect.bottom += offsetY;
        if (clamp) {
            // Clip the rect so it always stays within the page's bounds.
            final int pageLeftScreen = Math.min(offsetX, 0);
            final int pageTopScreen = Math.min(offsetY, 0);
            final int pageRightScreen = Math.max(getScaledPageWidth(pageIndex), viewWidth);
            final int pageBottomScreen = Math.max(getPageHeight(pageIndex), viewHeight);
            RectF pageRect = new RectF(pageLeftScreen, pageTopScreen, pageRightScreen, pageBottomScreen);
            // The rect is fitted into the page's screen extent, which is never smaller than the
            // viewport.
            RectUtils.fitInside(rect, pageRect);
        }
        pageAnimator.startZoomToRect(viewRect, rect, zoom, duration);
    }

    @Override
    protected final void scrollToRectOnPage(RectF rect, int pageIndex) {
        int l = ZoomAnimation.interpolate((int) rect.left + offsetX, (int) rect.right + offsetX, 0,
                viewWidth);
        int t = ZoomAnimation.interpolate((int) rect.top + offsetY, (int) rect.bottom + offsetY, 0,
                viewHeight);
        // Zoom at which the rect's width fills the view width. Example: a 400 px rect at zoom 1 in
        // a 1080 px view gives 2.7.
        float newZoom = zoom * viewWidth / rect.width();

        pageAnimator.startZoom(l, t, zoom, newZoom);
    }

    // INTERNAL HELPER METHODS

    /**
     * Returns true if the view is scrolled to the page's offset. Otherwise starts scrolling there if
     * {@code immediately} is set.
     */
    private boolean scrollIfNeeded(int pageIndex, boolean immediately) {
        // True when the view already sits at the page's scroll offset. Otherwise a 200 ms scroll
        // starts only if immediately is set.
        int scrollX = getPageOffsetX(pageIndex) - view.getScrollX();
        int scrollY = getPageOffsetY(pageIndex) - view.getScrollY();
        if (scrollX == 0 && scrollY == 0) {
            return true;
        } else {
            if (immediately) {
                overScroller.startScroll(view.getScrollX(), view.getScrollY(), scrollX, scrollY,
                        200);

                // Force invalidation so the scroll gets drawn.
                ViewUtils.invalidateOnAnimation(view);
            }
            return false;
        }
    }

    /** Returns true if the (e.g. after a fling) state is snapped to edges. */
    protected final boolean isSnapped() {
        return snapToPage(false);
    }

    /** Center the page if it's too small, otherwise snap it to edges. */
    private boolean snapToPage(boolean immediately) {
        int scaledPageWidth = (int) (pageSizes.get(currentPage).width * zoom);
        int scaledPageHeight = (int) (pageSizes.get(currentPage).height * zoom);
        int offsetX = this.offsetX;
        int offsetY = this.offsetY;

        // A page no larger than the view on an axis is centred on that axis. A larger page keeps
        // its current offset there.
        if (scaledPageWidth <= viewWidth) {
            offsetX = (viewWidth - scaledPageWidth) / 2;
        }
        if (scaledPageHeight <= viewHeight) {
            offsetY = (viewHeight - scaledPageHeight) / 2;
        }

        // The 0.01 tolerance keeps rounding just below baseZoom from triggering a zoom back to the
        // full page.
        if (zoom + 0.01f < baseZoom) {
            // Zoomed out below base zoom: zoom back to the full page.
            if (immediately) {
                RectF viewPage = document.getPageSize(currentPage).toRect();
                zoomToRectOnPage(viewPage, currentPage, 200);
            }
            return false;
        } else if (this.offsetX == offsetX && this.offsetY == offsetY) {
            return true;
        } else {
            if (immediately) {
                scroller.startScroll(this.offsetX, this.offsetY, offsetX - this.offsetX, offsetY - this.offsetY,
                        200);
                // Force invalidation so the laid out views get updated.
                ViewUtils.invalidateOnAnimation(view);
            }

            return false;
        }
    }

    /**
     * Example: view 1080 and page 2700 px wide at zoom give an offset range of [-1620, 0], so the
     * page keeps covering the view. A 900 px page gives [0, 180], so it stays fully inside.
     */
    protected final int getMinScrollXAtZoom() {
        final int scaledWidth = (int) (pageSizes.get(currentPage).width * zoom);
        return Math.min(viewWidth - scaledWidth, 0);
    }

    protected final int getMaxScrollXAtZoom() {
        final int scaledWidth = (int) (pageSizes.get(currentPage).width * zoom);
        return Math.max(viewWidth - scaledWidth, 0);
    }

    protected final int getMinScrollYAtZoom() {
        final int scaledHeight = (int) (pageSizes.get(currentPage).height * zoom);
        return Math.min(viewHeight - scaledHeight, 0);
    }

    protected final int getMaxScrollYAtZoom() {
        final int scaledHeight = (int) (pageSizes.get(currentPage).height * zoom);
        return Math.max(viewHeight - scaledHeight, 0);
    }

    protected final void setCurrentPage(int newPage) {
        // -1 is treated as page 0.
        if (newPage == -1) {
            newPage = 0;
        }

        zoom = baseZoom;
        // This runs before currentPage is reassigned. For a different page, getPageLeft and
        // getPageTop therefore return the centred base-zoom position, not the stale offsetX and
        // offsetY. For the same page the offsets stay unchanged.
        offsetX = getPageLeft(newPage) - getPageOffsetX(newPage);
        offsetY = getPageTop(newPage) - getPageOffsetY(newPage);
        currentPage = newPage;

        // Re-measure and lay out the previous page at base zoom.
        PageLayout previousLayout = view.getPageLayout(previousPage);
        if (previousLayout != null) {
            measurePage(previousLayout);
            layoutPage(previousLayout);
        }

        previousPage = currentPage;
    }

    @Override
    public final boolean isFlinging() {
        return isFlinging;
    }

    @Override
    public final RectF getVisibleRect() {
        RectF visibleRect = new RectF();
        int pageNumber = currentPage;
        // The visible rect is relative to the current page's top-left corner.
        visibleRect.left = view.getScrollX() - getPageLeft(pageNumber);
        visibleRect.top = view.getScrollY() - getPageTop(pageNumber);
        visibleRect.right = visibleRect.left + viewWidth;
        visibleRect.bottom = visibleRect.top + viewHeight;
        return visibleRect;
    }

    @Override
    public final RectF clampToBounds(RectF rect) {
        RectF newVisibleRect = new RectF(rect);

        int pageHeightScreen = getPageHeight(currentPage);
        int pageWidthScreen = getScaledPageWidth(currentPage);

        // Clip the rect if scrolled outbounds by offsetting the remaining distance.
        float offsetY = 0.0f, offsetX = 0.0f;
        if (pageHeightScreen < rect.height()) {
            // A page smaller than the rect is centred, with the gap truncated to int. A larger
            // page is kept within [0, pageSize - rectSize]. Example: rect 1080 wide and page 900
            // give a left of -90.
            float middleY = (int) (rect.height() - pageHeightScreen) / 2;
            offsetY = -(middleY + newVisibleRect.top);
        } else {
            offsetY = -Math.min(newVisibleRect.top, Math.max(rect.bottom - pageHeightScreen, 0.0f));
        }
        if (pageWidthScreen < rect.width()) {
            float middleX = (int) (rect.width() - pageWidthScreen) / 2;
            offsetX = -(middleX + newVisibleRect.left);
        } else {
            offsetX = -Math.min(newVisibleRect.left, Math.max(rect.right - pageWidthScreen, 0.0f));
        }

        newVisibleRect.top += offsetY;
        newVisibleRect.bottom += offsetY;
        newVisibleRect.left += offsetX;
        newVisibleRect.right += offsetX;

        return newVisibleRect;
    }

    @Override
    public final void restoreViewState(final ViewState state) {
        goToPage(state.page, false);
        // Posted so the page switch from goToPage is applied before the rect is computed.
        view.post(new Runnable() {

            @Override
            public void run() {
                PointF point = RectUtils.getCenter(state.rect);
                MatrixUtils.mapPoint(point, getPageMatrix(state.page, null));

                int clampedWidth = (int) (viewWidth / state.zoom);
                int clampedHeight = (int) (viewHeight / state.zoom);

                float left = point.x - clampedWidth / 2;
                float top = point.y - clampedHeight / 2;
                float right = point.x + clampedWidth / 2;
                float bottom = point.y + clampedHeight / 2;

                RectF visibleRect = new RectF(left, top, right, bottom);
                moveToRect(clampToBounds(visibleRect));
            }
        });
    }

}
