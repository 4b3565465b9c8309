package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

/**
 * Abstract base for layout strategies. It holds the document, the view, the zoom limits and the
 * viewport size. Subclasses supply page positions, scrolling and zoom behaviour through the
 * abstract methods.
 */
public abstract class DocumentLayoutManager {

    /** The PDF document object, contains all the information about what we need to display. */
    protected final PSPDFDocument document;

    /** Reusable view we send messages to and use to calculate offsets and scrolling. */
    protected final DocumentView  view;

    /** Minimum zoom we can display at. */
    protected final float         minZoom;

    /** Maximum zoom we can display at. */
    protected final float         maxZoom;

    /** Zoom at which the page fits on the screen. */
    protected final float         baseZoom;

    /** Viewport width in pixels. */
    protected int                 viewWidth;

    /** Viewport height in pixels. */
    protected int                 viewHeight;

    /** The space between two pages. */
    protected final int           spacing;

    /** View position at the last call of updateViewSize. */
    protected int                 lastLeft         = 0;
    protected int                 lastTop          = 0;

    /** Change of the view position since the last call of updateViewSize. */
    protected int                 deltaLeft        = 0;
    protected int                 deltaTop         = 0;

    public DocumentLayoutManager(DocumentView view, int viewWidth, int viewHeight, float baseZoom, float minZoom,
            float maxZoom, int spacing) {
        // The document is read from the view once and kept final, so the view must already hold a
        // document. This check runs only when assertions are enabled.
        assert view.getDocument() != null;

        this.view = view;
        this.document = view.getDocument();
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.baseZoom = baseZoom;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.spacing = spacing;
    }

    /** Returns the current viewport width. */
    public final int getViewWidth() {
        return viewWidth;
    }

    /** Returns the current viewport height */
    public final int getViewHeight() {
        return viewHeight;
    }

    /** Returns the current base zoom. All pages are at least this zoomed. */
    public final float getBaseZoom() {
        return baseZoom;
    }

    /** Returns the minimum zoom to which pages can be zoomed. */
    public final float getMinZoom() {
        return minZoom;
    }

    /** Returns the maximum zoom to which pages can be zoomed. */
    public final float getMaxZoom() {
        return maxZoom;
    }

    /**
     * Returns the view's matrix for the specified page. Reuses matrix if it's not null.
     */
    public final Matrix getPageMatrix(int page, Matrix matrix) {
        // A passed matrix is reset so none of its earlier state leaks into the result. Callers
        // passing null get a new matrix.
        if (matrix != null) {
            matrix.reset();
        } else {
            matrix = new Matrix();
        }

        int pageScaledHeight = getPageHeight(page);

        // Transform PDF coordinates to view coordinates.
        // View coordinate system has its origin in the upper-left corner while
        // PDF's is located in the lower-left. View coordinate system y grows down, PDF's up.
        // Using this information: scale = pageScaledHeight / pageSize.height
        final float scale = getPageHeight(page) / document.getPageSize(page).height;
        // The negative y scale flips the PDF axis. The translation is applied after the scale, so
        // it is in view pixels and moves PDF y=0 to the page's bottom edge. Example: an 800 pt
        // page shown 1600 px high gives a scale of 2, so PDF y=0 maps to 1600 and y=800 maps to 0.
        matrix.setScale(scale, -scale);
        matrix.postTranslate(0, pageScaledHeight);
        return matrix;
    }

    /**
     * Zooms to ({@code x}, {@code y}) on the page with index {@code page}.
     */
    public final void scrollToPoint(
            final int x, final int y, final int page,
            final float targetZoom, final long duration) {
        zoomToPointAnimated(x, y, page, targetZoom, duration, 500L);
    }

    /**
     * Scrolls the specified rectangle into view.
     *
     * @param rect The rectangle to zoom to.
     * @param pageIndex The index of the page this rect lives on.
     * @param duration The duration of the animation.
     * @param forceZoom Set to true to force zooming even if the full rectangle is already on the
     *        screen.
     */
    public final void zoomToRect(RectF rect, int pageIndex, long duration, boolean forceZoom) {
        // Calculate the rectangle in view coordinates.
        RectF viewRect = new RectF(rect);
        MatrixUtils.mapRect(viewRect, getPageMatrix(pageIndex, null));

        RectF visibleRect = getVisibleRect();
        // The early return applies only to the current page. A rect on any other page is always
        // zoomed to, because the visible rect is measured against the current page.
        if (!forceZoom && pageIndex == getCurrentPage() && getVisibleRect().contains(viewRect)) {
            // Don't bother zooming if the whole rect is already visible.
            return;
        }

        // Scale it and make it slightly smaller in order to leave some space on the left and right.
        float scale = (visibleRect.width() / viewRect.width()) * 0.9f;
        float scaleY = (visibleRect.height() / viewRect.height()) * 0.9f;
        final float zoom = getPageZoom(pageIndex);
        // The current zoom is part of the min, so the result never exceeds it. The result is
        // raised only when it falls below the floor of max(minZoom, baseZoom). Example: zoom 2, a
        // visible width of 1000 and a rect 1250 wide in view give a width scale of 0.72 and a new
        // zoom of 1.44, if the height scale is larger.
        float newZoom = GeometryUtils.clamp(Math.min(zoom, Math.min(scale * zoom, scaleY * zoom)),
                Math.max(minZoom, baseZoom), maxZoom);
        // The focus is the rect's centre in page coordinates, truncated to int.
        zoomToPointAnimated((int) rect.centerX(), (int) rect.centerY(), pageIndex, newZoom, duration,
                100L);
    }

    /** Take the new dimensions of the view. */
    public final void updateViewSize(int newWidth, int newHeight) {
        // The deltas must be taken before lastLeft and lastTop are overwritten. They hold how far
        // the view moved since the previous call, and the visible rect is shifted by that amount.
        deltaLeft = view.getLeft() - lastLeft;
        deltaTop = view.getTop() - lastTop;
        lastLeft = view.getLeft();
        lastTop = view.getTop();

        viewWidth = newWidth;
        viewHeight = newHeight;

        // Update the visible rect and move it to the bounds.
        RectF visibleRect = getVisibleRect();
        visibleRect.left += deltaLeft;
        visibleRect.top += deltaTop;
        // Right and bottom are rebuilt from the new size, not shifted, so the rect takes the new
        // viewport dimensions.
        visibleRect.right = visibleRect.left + viewWidth;
        visibleRect.bottom = visibleRect.top + viewHeight;
        // The rect is clamped before moving, so a resize cannot leave the page scrolled past its
        // bounds.
        moveToRect(clampToBounds(visibleRect));
    }

    /** Returns the current view state so we can restore it later. */
    public final ViewState getViewState() {
        RectF scrollPosition = getVisibleRect();
        // The visible rect is converted with the current page's matrix before saving.
        // restoreViewState maps its centre back forward with the same page's matrix.
        MatrixUtils.flipMapRect(scrollPosition, getPageMatrix(getCurrentPage(), null));
        return new ViewState(scrollPosition, getCurrentPage(), getPageZoom(getCurrentPage()));
    }

    // PUBLIC ABSTRACT INTERFACE

    /**
     * Takes ({@code x}, {@code y}) on pages from {@code page} starting in top left corner of the
     * {@link DocumentView}.
     */
    public abstract void zoomToPoint(final int x, final int y, final int page,
            final float targetZoom, final long duration);

    /**
     * Takes ({@code x}, {@code y}) on pages from {@code page} starting in top left corner of the
     * {@link DocumentView}.
     */
    protected abstract void zoomToPointAnimated(final int x, final int y, final int page,
            final float targetZoom, final long duration, final long delay);

    /**
     * Scrolls to the specified page.
     *
     * @param pageNumber the page to which we should scroll.
     */
    public abstract void scrollToPage(int pageNumber);

    /**
     * Scrolls to the specified page.
     *
     * @param pageNumber the page to which we should scroll.
     * @param animate true to animate the scroll, false if we should jump to the specified page
     *        directly.
     */
    public abstract void goToPage(int pageNumber, boolean animate);

    /**
     * Centers the specified coordinate in the current view.
     *
     * @param x the absolute x coordinate of the new center.
     * @param y the absolute y coordinates of the new center.
     */
    public abstract void scrollCenteredTo(int x, int y, int duration);

    /**
     * Zooms to the specified rectangle on a page.
     *
     * @param rect The rectangle to scroll into view.
     * @param pageIndex The index of the page this rect lives on.
     */
    protected abstract void scrollToRectOnPage(RectF rect, int pageIndex);

    /**
     * Scrolls the specified rectangle on pageIndex into view.
     *
     * @param rect The rectangle to scroll to.
     * @param pageIndex The index of the page this rect lives on.
     * @param duration The duration of the animation.
     */
    public abstract void zoomToRectOnPage(RectF rect, int pageIndex, long duration);

    /**
     * Moves to the visible rect in the view coordinate system.
     *
     * @param rect The rectangle to scroll to.
     * @param pageIndex The index of the page this rect lives on.
     * @param duration The duration of the animation.
     */
    protected abstract void scrollRectIntoView(RectF rect, int pageIndex, long duration);

    /** Restores the current view state. */
    public abstract void restoreViewState(final ViewState scrollPosition);

    // METHODS FORWARDED TO LAYOUT STRATEGY

    public abstract int getCurrentPage();

    protected abstract void moveToRect(RectF visibleRect);

    public abstract RectF getVisibleRect();

    public abstract RectF clampToBounds(RectF newVisibleRect);

    public abstract int getPageHeight(int pageNumber);

    public abstract void measurePage(PageLayout pageLayout);

    public abstract void layoutPage(PageLayout pageLayout);

    public abstract int getMaxScrollX();

    public abstract int getMaxScrollY();

    public abstract boolean isFlinging();

    public abstract void updateSnapState();

    public abstract void settle();

    public abstract boolean canScroll(int dx, int dy);

    public abstract boolean canFling(int dx, int dy);

    public abstract boolean startScroll();

    public abstract boolean beginScroll(float x, float y);

    public abstract int getPageLeft(int toIndex);

    public abstract int getPageTop(int pageNumber);

    public abstract float getPageZoom(int pageNumber);

    public abstract Size getPageSize(int pageIndex);

    public abstract boolean updateScroll();

    public abstract void setAnimating(boolean animating);

    public abstract boolean scaleAt(final float factor, final float x, final float y);

    public abstract void onFlingEnd();

    public abstract int getScrollOffset(int x, int y);

    public abstract boolean handleTap(int x, int y);

    /**
     * Class describing the current view state. Used to save and restore it.
     */
    public final static class ViewState implements Parcelable {

        /**
         * Visible area at save time, in the coordinates produced by getViewState, together with
         * the page index and that page's zoom.
         */
        public final RectF rect;
        public final float zoom;
        public final int page;

        public ViewState(RectF rect, int page, float zoom) {
            this.rect = rect;
            this.zoom = zoom;
            this.page = page;
        }

        public ViewState(Parcel in) {
            // The read order must match writeToParcel: rect, then page, then zoom.
            rect = in.readParcelable(RectF.class.getClassLoader());
            page = in.readInt();
            zoom = in.readFloat();
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(rect, flags);
            dest.writeInt(page);
            dest.writeFloat(zoom);
        }

        /**
         * Parcelable requires this static field to recreate instances from a Parcel.
         */
        public static final Parcelable.Creator<ViewState> CREATOR = new Parcelable.Creator<ViewState>() {

            @Override
            public final ViewState createFromParcel(Parcel in) {
                return new ViewState(in);
            }

            @Override
            public final ViewState[] newArray(int size) {
                return new ViewState[size];
            }

        };

    }

}
