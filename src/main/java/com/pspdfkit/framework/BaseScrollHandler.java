/*
 * Lays out all pages in one content area that moves by changing offsetX and offsetY, and every
 * offset change runs through the Scroller. Each animation frame, updateScroll copies the
 * scroller's position into the offsets, recomputes the current page and lays out every child page
 * again. When no touch, scroll or fling is active, settle animates content that was pulled past
 * its bounds back inside them. Most overrides only forward to the abstract hooks, and rectangle
 * zooms are handed to the ZoomAnimation.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

/**
 * Base for layouts that place all pages in one scrolled content area. The content's top-left
 * corner sits at offsetX/offsetY in view pixels; the view itself is never scrolled. Subclasses
 * give the page positions, bounds and gesture answers.
 */
public abstract class BaseScrollHandler extends PageSizeLayoutManager {

    /**
     * Drives every offset change, whether it comes from a fling, from settling or from a jump.
     */
    protected final Scroller scroller;
    protected final ZoomAnimation pageAnimator;
    protected final int pageSpacing;
    /**
     * In view pixels; updateScroll rewrites both offsets from the scroller.
     */
    protected int offsetX;
    protected int offsetY;
    /**
     * One zoom for all pages; getPageZoom returns it whatever the index.
     */
    protected float zoom;
    /**
     * Compared with viewWidth in settle to decide whether to centre or clamp.
     */
    protected float contentWidth;
    protected float contentHeight;
    protected float scrollHeight;
    protected float fitWidth;
    protected int currentPage;
    /**
     * While either touchActive or isScrolling is true, settle does nothing.
     */
    protected boolean touchActive;
    protected boolean isScrolling;
    protected float lastTouchX;
    protected float lastTouchY;

    public BaseScrollHandler(DocumentView view, int viewWidth, int viewHeight, float minZoom, float maxZoom, int pageSpacing) {
        super(view, viewWidth, viewHeight, minZoom, maxZoom, pageSpacing);
        this.pageSpacing = pageSpacing;
        // Starts at the superclass's baseZoom.
        this.zoom = baseZoom;
        this.scroller = new Scroller(view.getContext(), new DecelerateInterpolator());
        this.pageAnimator = new ZoomAnimation(view, this);
    }

    public abstract void scrollToPage(int pageIndex, boolean animated);

    public abstract int getMinScrollX();

    public abstract int getMinScrollY();

    public abstract int findPageIndex(int focusX, int focusY);

    public abstract boolean scrollBy(int dx, int dy);

    public abstract boolean fling(int velocityX, int velocityY);

    public abstract boolean onTouchDown(float touchX, float touchY);

    public abstract boolean onScale(float factor, float focusX, float focusY);

    public abstract void centerHorizontally();

    public abstract RectF adjustRectToBounds(RectF rect);

    /** Subclasses may take a double tap first; true means it was handled. */
    public boolean handleDoubleTap(int viewX, int viewY) {
        return false;
    }

    /** The page's width at the current zoom. */
    public int getPageOffsetX(int pageIndex) {
        // Truncates, so a width of 612 at zoom 1.5 gives 918.
        return (int) (pageSizes.get(pageIndex).width * zoom);
    }

    @Override
    public final int getCurrentPage() {
        return currentPage;
    }

    @Override
    public final int getPageHeight(int pageIndex) {
        return (int) (pageSizes.get(pageIndex).height * zoom);
    }

    @Override
    public final Size getPageSize(int pageIndex) {
        return pageSizes.get(pageIndex);
    }

    @Override
    public final float getPageZoom(int pageIndex) {
        return zoom;
    }

    @Override
    public final void measurePage(PageLayout pageLayout) {
        final int pageIndex = pageLayout.getState().pageIndex;
        // EXACTLY forces the page layout to take the zoomed size unchanged.
        pageLayout.measure(View.MeasureSpec.makeMeasureSpec(getPageOffsetX(pageIndex), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getPageHeight(pageIndex), View.MeasureSpec.EXACTLY));
    }

    @Override
    public final void layoutPage(PageLayout pageLayout) {
        final int pageIndex = pageLayout.getState().pageIndex;
        final int left = getPageLeft(pageIndex);
        final int top = getPageTop(pageIndex);
        pageLayout.layout(left, top, left + getPageOffsetX(pageIndex), top + getPageHeight(pageIndex));
    }

    @Override
    public final int getScrollOffset(int x, int y) {
        // Returns the page found at the view's top-left corner.
        return findPageIndex(0, 0);
    }

    @Override
    public final boolean updateScroll() {
        // Page layouts are updated even when no scroll is running.
        view.updatePageLayouts();
        // Returns false once the scroller has finished, which ends the frame loop.
        if (!scroller.computeScrollOffset()) {
            return false;
        }
        offsetX = scroller.getCurrX();
        offsetY = scroller.getCurrY();
        // The page at the top-left corner becomes the current page.
        currentPage = findPageIndex(0, 0);
        view.updateCurrentPage(currentPage);
        // Every child is laid out again, because all of them moved with the offset.
        for (int i = 0, count = view.getChildCount(); i < count; i++) {
            layoutPage(view.getChildPageLayout(i));
        }
        return true;
    }

    @Override
    public final boolean startScroll() {
        // Stops any running animation so that a new drag starts from the current offset, and sets
        // isScrolling so that settle waits.
        touchActive = false;
        isScrolling = true;
        scroller.forceFinished(true);
        return true;
    }

    @Override
    public final boolean beginScroll(float x, float y) {
        return onTouchDown(x, y);
    }

    @Override
    public final boolean scaleAt(float factor, float x, float y) {
        return onScale(factor, x, y);
    }

    @Override
    public final boolean canScroll(int dx, int dy) {
        return scrollBy(dx, dy);
    }

    @Override
    public final boolean canFling(int dx, int dy) {
        return fling(dx, dy);
    }

    @Override
    public final boolean handleTap(int x, int y) {
        return handleDoubleTap(x, y);
    }

    @Override
    public final void setAnimating(boolean animating) {
        // Only the start of an animation clears isScrolling; passing false changes nothing.
        if (animating) {
            isScrolling = false;
        }
    }

    @Override
    public final boolean isFlinging() {
        return !scroller.isFinished();
    }

    @Override
    public final void onFlingEnd() {
        touchActive = false;
        // Posted so that settle runs after the current event has been handled.
        view.post(new Runnable() {
            @Override
            public void run() {
                settle();
            }
        });
    }

    @Override
    public final void updateSnapState() {
        settle();
    }

    /** Brings content that was pulled past its edges back inside them. */
    @Override
    public final void settle() {
        // Any active touch, scroll or running animation postpones settling.
        if (isScrolling || touchActive || !scroller.isFinished()) {
            return;
        }
        // Content narrower than the view is centred, so a width of 800 in a 1080-pixel view gives
        // x = 140; otherwise the offset is clamped to the scroll range.
        final int x = contentWidth <= viewWidth ? (viewWidth - (int) contentWidth) / 2 : GeometryUtils.clamp(offsetX, getMinScrollX(), getMaxScrollX());
        final int y = GeometryUtils.clamp(offsetY, getMinScrollY(), getMaxScrollY());
        if (x != offsetX || y != offsetY) {
            // Animates back into bounds over 200 ms, and only when a coordinate actually changed.
            scroller.startScroll(offsetX, offsetY, x - offsetX, y - offsetY, 200);
            ViewUtils.invalidateOnAnimation(view);
        }
    }

    @Override
    public final void scrollToPage(int pageNumber) {
        scrollToPage(pageNumber, true);
    }

    @Override
    public final void goToPage(int pageNumber, boolean animate) {
        scrollToPage(pageNumber, animate);
    }

    @Override
    public final void scrollCenteredTo(int x, int y, int duration) {
        scroller.forceFinished(true);
        // Cancels any running animation, then moves the offsets by the given deltas.
        scroller.startScroll(offsetX, offsetY, -x + viewWidth / 2, -y + viewHeight / 2, duration);
        ViewUtils.invalidateOnAnimation(view);
    }

    @Override
    public final void zoomToPoint(int x, int y, int page, float targetZoom, long duration) {
        // The target is relative, so zoom 2 with targetZoom 1.5 scrolls toward zoom 3.
        scrollToPoint(x, y, page, zoom * targetZoom, duration);
    }

    @Override
    protected final void zoomToPointAnimated(int x, int y, int page, float targetZoom, long duration, long delay) {
        PointF point = new PointF(x, y);
        // Maps the page point into page-view pixels, then offsets it by the page's position.
        MatrixUtils.mapPoint(point, getPageMatrix(page, null));
        point.offset(getPageLeft(page), getPageTop(page));
        // At zoom 1 and targetZoom 2, a 1000-pixel view gives a 500-pixel-wide rectangle centred
        // on the point.
        float width = viewWidth * zoom / targetZoom;
        float height = viewHeight * zoom / targetZoom;
        scrollRectIntoView(new RectF(point.x - width / 2, point.y - height / 2, point.x + width / 2, point.y + height / 2), page, duration);
    }

    @Override
    public final void zoomToRectOnPage(RectF rect, int pageIndex, long duration) {
        RectF viewRect = new RectF();
        // Maps the page rectangle into view pixels, then shifts it by the page's position.
        MatrixUtils.mapRectTo(rect, viewRect, getPageMatrix(pageIndex, null));
        viewRect.offset(getPageLeft(pageIndex), getPageTop(pageIndex));
        scrollRectIntoView(viewRect, pageIndex, duration);
    }

    @Override
    protected final void scrollToRectOnPage(RectF rect, int pageIndex) {
        // Uses a fixed duration of 200 ms.
        zoomToRectOnPage(rect, pageIndex, 200);
    }

    @Override
    protected final void scrollRectIntoView(RectF rect, int pageIndex, long duration) {
        // Animates from the whole view to the target rectangle, starting at the current zoom.
        pageAnimator.startZoomToRect(new RectF(0, 0, viewWidth, viewHeight), rect, zoom, duration);
    }

    @Override
    public final RectF getVisibleRect() {
        // Gives the view's bounds in the current page's coordinates; the page's left and top come
        // out negated.
        final float left = -getPageLeft(currentPage);
        final float top = -getPageTop(currentPage);
        return new RectF(left, top, left + viewWidth, top + viewHeight);
    }

    @Override
    public final RectF clampToBounds(RectF rect) {
        return adjustRectToBounds(rect);
    }

    @Override
    protected final void moveToRect(RectF visibleRect) {
        // Reverses getVisibleRect, so the offset moves the rectangle's corner to the current
        // page's origin.
        final int dx = (int) (-visibleRect.left - getPageLeft(currentPage));
        final int dy = (int) (-visibleRect.top - getPageTop(currentPage));
        scroller.forceFinished(true);
        // A zero duration makes the jump land on the next updateScroll.
        scroller.startScroll(offsetX, offsetY, dx, dy, 0);
        ViewUtils.invalidateOnAnimation(view);
    }

    @Override
    public final void restoreViewState(ViewState state) {
        // Only the page is restored, without animation; zoom and offsets are not.
        scrollToPage(state.page, false);
    }
}
