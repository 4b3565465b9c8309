package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

/**
 * Lays all pages out in one vertical column, each centered under the widest page. offsetX and
 * offsetY give the content's top-left corner in view pixels. Page tops are kept unzoomed and are
 * scaled on every query.
 */
public final class ContinuousScrollHandler extends BaseScrollHandler {

    /** Top y coordinate for each page. */
    private int[] pageTops;

    // Temp variables, no need to allocate each time.
    private final PointF startPoint = new PointF();
    private final PointF movePoint = new PointF();
    private final Matrix matrix = new Matrix();

    /**
     * At least one page is required, because pageTops[0] and the last page's height are read
     * without a check.
     */
    public ContinuousScrollHandler(DocumentView coordinator, int viewportWidth, int viewportHeight, float minZoom, float maxZoom, int pageSpacing) {
        super(coordinator, viewportWidth, viewportHeight, minZoom, maxZoom, pageSpacing);

        // Find max page width. Each page is centered beneath that.
        for (Size pageSize : pageSizes) {
            if (pageSize.width > contentWidth) {
                contentWidth = pageSize.width;
            }
        }

        // Contents horizontal fit is the max page width.
        contentWidth *= 1.0f;
        // This is negative when the widest page is wider than the viewport. For example, a
        // viewport of 1080 and a widest page of 1200 give offsetX = -60.
        offsetX = (viewportWidth - (int) contentWidth) / 2;

        // Calculate global page tops.
        final int pageCount = document.getPageCount();
        pageTops = new int[pageCount];
        pageTops[0] = 0;
        for (int i = 1; i < pageCount; i++) {
            // Each top is the previous top plus the previous page's height, truncated to int, plus
            // the spacing. For example, heights 800 and 600 with spacing 20 give tops 0, 820 and
            // 1440.
            pageTops[i] = pageTops[i - 1] + (int) pageSizes.get(i - 1).height + pageSpacing;
        }

        // Find document height.
        contentHeight = (pageTops[pageCount - 1] + pageSizes.get(pageCount - 1).height) * 1.0f;
        // Spacing lies only between pages, so no gap is added after the last page.
        scrollHeight = contentHeight;

        fitWidth = contentWidth;
    }

    @Override
    public void scrollToPage(int pageIndex, boolean animated) {
        final int pageTop = getPageTop(pageIndex);
        final int pageHeight = getPageHeight(pageIndex);
        // Moving offsetY by the negative of this value puts the page top at (viewHeight -
        // pageHeight) / 2, which centers the page. A page taller than the view therefore ends with
        // its middle showing.
        final int scrollYDiff = (pageHeight - view.getHeight()) / 2 + pageTop; // Center vertical.
        // Stop any running fling first so it cannot overwrite the new target.
        scroller.forceFinished(true);
        scroller.startScroll(offsetX, offsetY, 0, -scrollYDiff, animated ? 200 : 0);
        ViewUtils.invalidateOnAnimation(view);
    }

    @Override
    public int getPageLeft(int pageIndex) {
        final Size pageSize = pageSizes.get(pageIndex);
        final float pageWidth = pageSize.width * zoom;
        // A page narrower than the zoomed content is centered in it. The max with 0 keeps the
        // widest page flush with the content's left edge. For example, content 1200 and a page of
        // 1000 at zoom 1 give 100 + offsetX.
        return (int) Math.max((contentWidth - pageWidth) / 2, 0) + offsetX;
    }

    @Override
    public int getPageTop(int pageIndex) {
        // The spacing share of the stored top is removed before scaling and added back after, so
        // gaps stay pageSpacing pixels at any zoom. For example, page 2 with top 1640, spacing 20
        // and zoom 2 gives (1640 - 40) * 2 + 40 = 3240.
        return (int) ((pageTops[pageIndex] - (pageSpacing * pageIndex)) * zoom + (pageIndex * pageSpacing)) + offsetY;
    }

    @Override
    public int getMinScrollX() {
        // Content wider than the view may scroll from viewWidth - contentWidth up to 0. Narrower
        // content may scroll from 0 up to the leftover width.
        return Math.min(0, viewWidth - (int) contentWidth);
    }

    @Override
    public int getMaxScrollX() {
        return Math.max(0, viewWidth - (int) contentWidth);
    }

    @Override
    public int getMinScrollY() {
        // Content taller than the view can scroll up to its end, shorter content stays centered.
        return (int) (contentHeight > viewHeight ? (viewHeight - contentHeight) : (viewHeight - contentHeight) / 2);
    }

    @Override
    public int getMaxScrollY() {
        // Content taller than the view starts at the top, shorter content stays centered.
        return (int) (contentHeight > viewHeight ? 0 : (viewHeight - contentHeight) / 2);
    }

    @Override
    public int findPageIndex(int focusX, int focusY) {
        // Stays 0 while the first page's top is at or below the view top.
        int page = 0;
        if (getPageTop(0) < 0) {
            // Once the last page's bottom is visible, the result is always the last page.
            if (getPageTop(pageTops.length - 1) + getPageHeight(pageTops.length - 1) <= viewHeight) {
                page = pageTops.length - 1;
            } else {
                // If the center is above the first page top, the result stays 0. If it lies past
                // the second-to-last page's range, the result is the last page.
                final int center = viewHeight / 2 + focusY;
                if (center >= getPageTop(0)) {
                    for (int i = 0, length = pageTops.length; i < length - 1; i++) {
                        if (getPageTop(i) <= center && center < getPageTop(i + 1)) {
                            page = i;
                            break;
                        } else if (i == length - 2) {
                            page = length - 1;
                            break;
                        }
                    }
                }
            }
        }
        return page;
    }

    @Override
    public boolean scrollBy(int dx, int dy) {
        scroller.forceFinished(true);

        // If the content does not fit in the view use the dx delta.
        if (dx != 0 && dy != 0 && viewWidth >= contentWidth) dx = 0;

        // Deltas are negated so that scrolling forward moves the content back. A duration of 0
        // applies the delta immediately.
        scroller.startScroll(offsetX, offsetY, -dx, -dy, 0);
        ViewUtils.invalidateOnAnimation(view);

        return true;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // A fling is ignored, and false returned, while a finger is still down.
        if (!touchActive) {
            scroller.forceFinished(true);
            if (viewWidth > contentWidth) {
                // Diagonal flings only move vertically while the content fits the view width.
                if (velocityX != 0 && velocityY != 0) velocityX = 0;
                // Equal horizontal bounds pin offsetX. The vertical bounds allow 200 px of
                // overshoot past each limit. Velocities are halved to soften the fling.
                scroller.fling(offsetX, offsetY, -velocityX / 2, -velocityY / 2, offsetX, offsetX, getMinScrollY() - 200, getMaxScrollY() + 200);
            } else {
                scroller.fling(offsetX, offsetY, -velocityX / 2, -velocityY / 2, getMinScrollX() - 200, getMaxScrollX() + 200, getMinScrollY() - 200, getMaxScrollY() + 200);
            }

            ViewUtils.invalidateOnAnimation(view);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleDoubleTap(int viewX, int viewY) {
        // The base handler gets the first chance, and a consumed tap ends here.
        if (super.handleDoubleTap(viewX, viewY)) return true;

        if (zoom != baseZoom) {
            // Any zoom other than baseZoom goes back to baseZoom. The pivot x is derived from the
            // current content span (offsetX to offsetX + contentWidth) and the unzoomed span,
            // which is centered in the view.
            final int snapViewX = ZoomAnimation.interpolate((viewWidth - (int) (contentWidth / zoom)) / 2, ((viewWidth - (int) (contentWidth / zoom)) / 2) + (int) (contentWidth / zoom), offsetX, offsetX + (int) contentWidth);
            pageAnimator.startZoom(snapViewX, viewY, zoom, baseZoom);
        } else {
            // Return a zoom of 2.5x.
            final float targetZoom = zoom * 2.5f;

            // The snap point is the half zoomed page size, if the view center is in the middle of this space we take it as is
            // else we use the calculated snap point.
            final float scaledZoom = targetZoom / (targetZoom - 1);
            // targetZoom / (targetZoom - 1) is about 1.667 at zoom 1, so offsetX = 60 gives a left
            // snap bound of 100.
            int snapViewX = (int) (offsetX * scaledZoom);
            final int rightSnapViewX = viewWidth - snapViewX;
            // When the bounds meet or cross, there is no range to clamp into, so the view center
            // is used.
            if (snapViewX >= rightSnapViewX) {
                snapViewX = viewWidth / 2;
            } else {
                snapViewX = GeometryUtils.clamp(viewX, snapViewX, rightSnapViewX);
            }

            pageAnimator.startZoom(snapViewX, viewY, zoom, targetZoom);
        }
        return true;
    }

    @Override
    public boolean onTouchDown(float touchX, float touchY) {
        touchActive = true;
        isScrolling = true;
        this.lastTouchX = touchX;
        this.lastTouchY = touchY;
        // findPageIndex adds viewHeight / 2 back, so the y that is tested is exactly touchY.
        currentPage = findPageIndex(0, -viewHeight / 2 + (int) touchY);

        // Store focus in document coordinates.
        startPoint.set(touchX, touchY);
        view.getPageToViewMatrix(currentPage, matrix);
        // startPoint now holds page coordinates. It is the anchor onScale pans against for the
        // rest of the gesture.
        MatrixUtils.invertMapPoint(startPoint, matrix);

        return true;
    }

    @Override
    public boolean onScale(float s, float focusX, float focusY) {
        isScrolling = true;
        // Already at a limit, no state changes but the gesture still counts as handled.
        float newZoom = GeometryUtils.clamp(zoom * s, minZoom, maxZoom);
        if (newZoom != zoom) {
            final float ds = newZoom / zoom;
            zoom = newZoom;
            // Only page heights scale, and spacing stays fixed. For example, contentHeight 2040
            // with three pages and spacing 20 gives 2000 of page height, and ds = 1.5 then yields
            // 3000 + 40 = 3040.
            final float pagesHeight = contentHeight - (view.getPageCount() - 1) * pageSpacing;
            contentWidth *= ds;
            contentHeight = pagesHeight * ds + (view.getPageCount() - 1) * pageSpacing;

            // Get new focus.
            PointF p = movePoint;
            p.set(focusX, focusY);
            view.getPageToViewMatrix(currentPage, matrix);
            MatrixUtils.invertMapPoint(p, matrix);

            // Update matrix to pan.
            final int dx = (int) MatrixUtils.scaleValue(p.x - startPoint.x, matrix);
            final int dy = (int) -MatrixUtils.scaleValue(p.y - startPoint.y, matrix);
            scroller.forceFinished(true);
            scroller.startScroll(offsetX, offsetY, dx, dy, 0);

            // Notify all visible pages.
            for (int i = 0, count = view.getChildCount(); i < count; i++) {
                PageLayout pageLayout = view.getChildPageLayout(i);
                measurePage(pageLayout);
                layoutPage(pageLayout);
                pageLayout.refresh(false);
                ViewUtils.invalidateOnAnimation(view);
            }
        }
        return true;
    }

    @Override
    public void centerHorizontally() {
        // Content wider than the view keeps its current horizontal position.
        if (contentWidth <= viewWidth) {
            final int targetOffsetX = (viewWidth - (int) contentWidth) / 2;
            if (targetOffsetX != offsetX) {
                scroller.forceFinished(true);
                scroller.startScroll(offsetX, offsetY, targetOffsetX - offsetX, 0, 200);
                ViewUtils.invalidateOnAnimation(view);
            }
        }
    }

    @Override
    public RectF adjustRectToBounds(RectF rect) {
        // Works on a copy, so the caller's rect is left unchanged.
        RectF validatedRect = new RectF(rect);

        final int pageIndex = getCurrentPage();
        final int pageWidth = getPageOffsetX(pageIndex);

        // In Continuous Mode the vertical adjustement should use all the available space.
        float offsetY;
        // A rect past the content bottom moves up by the overflow. Otherwise a rect above 0 moves
        // down to 0.
        if (contentHeight < validatedRect.bottom) {
            offsetY = (contentHeight - validatedRect.bottom);
        } else {
            offsetY = -Math.min(validatedRect.top, 0);
        }

        // And for the horizontal, and if the page is narrow to the view the item is centered
        // if not taht the limits of the page are not allowed to go outside the page limits.

        float offsetX;
        // A rect wider than the page is centered on it. Otherwise it is pulled back inside 0 to
        // pageWidth, but never shifted left beyond its own left edge.
        if (pageWidth < validatedRect.width()) {
            offsetX = -((int) (validatedRect.width() - pageWidth) / 2 + validatedRect.left);
        } else {
            offsetX = -Math.min(validatedRect.left, Math.max(validatedRect.right - pageWidth, 0));
        }

        validatedRect.top += offsetY;
        validatedRect.bottom += offsetY;
        validatedRect.left += offsetX;
        validatedRect.right += offsetX;
        return validatedRect;
    }
}
