/*
 * Keeps a sparse map from page index to page layout, mirrored in its child views, and rebuilds it
 * in updatePageLayouts by asking the layout manager where each page sits and whether it meets the
 * view's bounds. The layout manager is made only on a non-empty size change, so calls that can
 * come before that check for null, and a page asked for early is held in pendingPage. Touch events
 * pass through feed to the pinch and gesture detectors, whose listeners drive the manager; on lift
 * the manager is set animating and computeScroll later settles it, once its scroll animation stops
 * and no finger is down. Page changes reach the listener through updateCurrentPage, and ShowPage
 * commands from the event bus are applied on the main thread while the view is attached.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Shows the document's pages: it keeps a page layout for each page in view, lays them out through
 * the layout strategy (one page per screen, or all pages in a column), and turns scrolls, flings,
 * pinches and double taps into the strategy's moves.
 */
@SuppressLint("ViewConstructor")
public final class DocumentView extends ViewGroup {

    public interface PageChangeListener {
        void onPageChanged(int pageIndex);
    }

    /**
     * Zoom bounds handed to whichever layout manager onSizeChanged builds.
     */
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 5f;

    private final PSPDFDocument document;
    private final PSPDFConfiguration configuration;
    private final EventBus eventBus;
    private final AnnotationHandler annotationHandler;
    private final AnnotationStyle annotationStyle;
    private final PageView.TouchListener touchListener;
    private final PageChangeListener pageChangeListener;
    /**
     * Holds exactly the pages updatePageLayouts last found visible; each entry is also a child
     * view, so the map and the children are always changed together.
     */
    private final SparseArray<PageLayout> pageLayouts = new SparseArray<>();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Unsubscribed on detach and replaced on the next attach.
     */
    private Subscription showPageSubscription;
    private DocumentLayoutManager layoutManager;
    /**
     * The page asked for while no layout manager exists; onSizeChanged reads it through getPage
     * and opens the new manager at it.
     */
    private int pendingPage;
    /**
     * The last page passed to the listener; -1 means none yet, so the first real page is always
     * reported.
     */
    private int reportedPage = -1;
    private boolean scrollingEnabled = true;
    private boolean zoomingEnabled = true;
    /**
     * Set once a scroll or pinch starts and returned by onInterceptTouchEvent, so from then on the
     * children lose the touch and the rest of the gesture comes to onTouchEvent; reset on each
     * down.
     */
    private boolean intercepting;
    /**
     * True from scale begin to scale end; scrolls and flings are ignored meanwhile, so a pinch
     * does not also pan.
     */
    private boolean scaling;
    private boolean touching;
    /**
     * Set on each lift or cancel; computeScroll runs the owed settle only after the manager's
     * scroll animation stops and while no finger is down.
     */
    private boolean pendingSettle;
    /**
     * The event last fed to the detectors, compared by identity so an event that arrives through
     * both onInterceptTouchEvent and onTouchEvent reaches them once.
     */
    private MotionEvent lastEvent;

    public DocumentView(Context context, PSPDFDocument document, PSPDFConfiguration configuration, EventBus eventBus,
            AnnotationHandler annotationHandler, AnnotationStyle annotationStyle, PageView.TouchListener touchListener,
            PageChangeListener pageChangeListener) {
        super(context);
        this.document = document;
        this.configuration = configuration;
        this.eventBus = eventBus;
        this.annotationHandler = annotationHandler;
        this.annotationStyle = annotationStyle;
        this.touchListener = touchListener;
        this.pageChangeListener = pageChangeListener;
        this.gestureDetector = new GestureDetector(context, new ScrollListener());
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setWillNotDraw(false);
        // Subscribing here rather than on attach means ShowPage commands are handled from
        // construction on.
        showPageSubscription = subscribeToShowPage();
    }

    private Subscription subscribeToShowPage() {
        // observeOn moves handling onto the main thread, where setPage may add and remove child
        // views.
        return eventBus.eventsWithType(Commands.ShowPage.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Commands.ShowPage>() {
                    @Override
                    public void call(Commands.ShowPage showPage) {
                        setPage(showPage.page, true);
                    }
                });
    }

    public final PSPDFDocument getDocument() {
        return document;
    }

    public final PSPDFConfiguration getConfiguration() {
        return configuration;
    }

    public final EventBus getEventBus() {
        return eventBus;
    }

    public final AnnotationStyle getAnnotationPreferences() {
        return annotationStyle;
    }

    public final DocumentLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public final int getPageCount() {
        return document.getPageCount();
    }

    public final int getPage() {
        // Until the first non-empty size change the pending page stands in for the current page.
        return layoutManager == null ? pendingPage : layoutManager.getCurrentPage();
    }

    public final void setPage(int page, boolean animated) {
        // Clamped to the page range; in a 10-page document, page 12 becomes 9 and -3 becomes 0.
        page = GeometryUtils.clamp(page, 0, getPageCount() - 1);
        if (layoutManager == null) {
            pendingPage = page;
        } else {
            // The layouts are rebuilt right after the move so the target page has a layout, and
            // the listener hears the requested page at once, even while an animated move is still
            // running.
            layoutManager.goToPage(page, animated);
            updatePageLayouts();
            ViewUtils.invalidateOnAnimation(this);
            updateCurrentPage(page);
        }
    }

    public final void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    public final void setZoomingEnabled(boolean enabled) {
        zoomingEnabled = enabled;
    }

    public final PageLayout getPageLayout(int page) {
        return pageLayouts.get(page);
    }

    public final PageLayout getChildPageLayout(int index) {
        return (PageLayout) getChildAt(index);
    }

    /** The matrix from the page's PDF points to this view's visible pixels. */
    public final Matrix getPageToViewMatrix(int page, Matrix matrix) {
        // Starts from the manager's page matrix, then shifts by the page's place in the content
        // minus the current scroll; a page at left 100 with scrollX 40 moves x by 60. Needs the
        // layout manager to exist.
        matrix = layoutManager.getPageMatrix(page, matrix);
        matrix.postTranslate(layoutManager.getPageLeft(page) - getScrollX(), layoutManager.getPageTop(page) - getScrollY());
        return matrix;
    }

    public final void zoomTo(RectF pdfRect, int page, long duration, boolean force) {
        if (layoutManager != null) {
            layoutManager.zoomToRect(pdfRect, page, duration, force);
        }
    }

    public final void scrollToRect(RectF pdfRect, int page, long duration, boolean force) {
        // Scrolling to a rect is the same zoom call with the same duration and force.
        zoomTo(pdfRect, page, duration, force);
    }

    /** Reports a new current page once. */
    public final void updateCurrentPage(int page) {
        // Negative pages are never reported, and repeating the last reported page is skipped, so
        // calls on every scroll frame report each change once.
        if (page != reportedPage && page >= 0) {
            reportedPage = page;
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged(page);
            }
        }
    }

    /** Adds layouts for the pages in view, drops the others, and lays them all out. */
    public final void updatePageLayouts() {
        if (layoutManager == null) {
            return;
        }
        final int width = getWidth();
        final int height = getHeight();
        // Every page is tested, not only those near the scroll position. A page is visible when
        // its rect, shifted by the scroll, overlaps the view; in a 1000 px high view scrolled to y
        // 2000, a page with top 2900 gives top 900 and shows, one with top 3100 gives 1100 and
        // does not.
        for (int i = 0; i < getPageCount(); i++) {
            final int top = layoutManager.getPageTop(i) - getScrollY();
            final int left = layoutManager.getPageLeft(i) - getScrollX();
            final int pageHeight = layoutManager.getPageHeight(i);
            // The width is derived from the page size times the page's zoom, while the height
            // comes straight from the manager.
            final int pageWidth = (int) (layoutManager.getPageSize(i).width * layoutManager.getPageZoom(i));
            final boolean visible = top < height && top + pageHeight > 0 && left < width && left + pageWidth > 0;
            PageLayout pageLayout = pageLayouts.get(i);
            // A newly visible page is added without a layout pass, then measured and laid out by
            // the manager before attachPage.
            if (visible && pageLayout == null) {
                pageLayout = new PageLayout(this, i, configuration, eventBus, annotationHandler, touchListener);
                pageLayouts.put(i, pageLayout);
                addViewInLayout(pageLayout, -1, generateDefaultLayoutParams(), true);
                layoutManager.measurePage(pageLayout);
                layoutManager.layoutPage(pageLayout);
                pageLayout.attachPage();
            } else if (!visible && pageLayout != null) {
                pageLayouts.remove(i);
                pageLayout.recycle();
                removeViewInLayout(pageLayout);
            } else if (pageLayout != null) {
                pageLayout.getState().zoom = layoutManager.getPageZoom(i);
                layoutManager.measurePage(pageLayout);
                layoutManager.layoutPage(pageLayout);
            }
        }
        invalidate();
    }

    @Override
    protected final LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size is skipped, so a view not yet sized keeps no layout manager.
        if (w <= 0 || h <= 0) {
            return;
        }
        // The page is read before the old manager is dropped, then every layout is recycled and
        // the scroll reset, because the new manager computes positions afresh for the new size.
        final int page = getPage();
        for (int i = 0; i < pageLayouts.size(); i++) {
            pageLayouts.valueAt(i).recycle();
        }
        pageLayouts.clear();
        removeAllViewsInLayout();
        scrollTo(0, 0);
        // Gap between pages, 8 dp in pixels.
        final int spacing = ViewUtils.dpToPx(getContext(), 8);
        layoutManager = configuration.isContinuousScrolling()
                ? new ContinuousScrollHandler(this, w, h, MIN_ZOOM, MAX_ZOOM, spacing)
                : new PageSnapScrollHandler(this, w, h, MIN_ZOOM, MAX_ZOOM, spacing);
        layoutManager.goToPage(page, false);
        // Cleared so the listener hears the page again even if it did not change.
        reportedPage = -1;
        updateCurrentPage(page);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent offers, whatever the measure mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        updatePageLayouts();
    }

    @Override
    public final void computeScroll() {
        if (layoutManager == null) {
            return;
        }
        // While the manager's scroll animation advances, the visible pages and the current page
        // follow it each frame; once it stops, a settle owed from the last lift runs once.
        if (layoutManager.updateScroll()) {
            updatePageLayouts();
            updateCurrentPage(layoutManager.getCurrentPage());
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (pendingSettle && !touching) {
            pendingSettle = false;
            layoutManager.settle();
            updateCurrentPage(layoutManager.getCurrentPage());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Cleared on every dispatch, so feed's identity check only compares events within one
        // dispatch and an event reusing an earlier object is not dropped.
        lastEvent = null;
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Children keep the touch until a scroll or pinch sets intercepting.
        feed(event);
        return intercepting;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        feed(event);
        // Always consumes, so this view keeps receiving the gesture it handles.
        return true;
    }

    /** Each event reaches the detectors once, whether it came through interception or not. */
    private void feed(MotionEvent event) {
        // With no layout manager the detectors never see events, so their listeners can call the
        // manager without a null check.
        if (layoutManager == null || event == lastEvent) {
            return;
        }
        lastEvent = event;
        final int action = event.getActionMasked();
        // A down starts each gesture afresh: interception off, the finger marked down, and the
        // manager told a new scroll begins.
        if (action == MotionEvent.ACTION_DOWN) {
            intercepting = false;
            touching = true;
            layoutManager.startScroll();
        }
        // The scale detector sees each event first, so a pinch's onScaleBegin sets scaling before
        // the gesture detector turns the same move into onScroll.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // The manager is set animating and a settle queued; computeScroll runs the settle after
        // any fling animation started by this lift has finished.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            layoutManager.setAnimating(true);
            pendingSettle = true;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes again only if a detach ended the subscription, so the first attach keeps the
        // one from the constructor.
        if (showPageSubscription.isUnsubscribed()) {
            showPageSubscription = subscribeToShowPage();
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        showPageSubscription.unsubscribe();
    }

    final class ScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Distances are the detector's, positive when the finger moves left or up, cut to
            // whole pixels.
            if (!scrollingEnabled || scaling) {
                return false;
            }
            intercepting = true;
            layoutManager.canScroll((int) distanceX, (int) distanceY);
            ViewCompat.postInvalidateOnAnimation(DocumentView.this);
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!scrollingEnabled || scaling) {
                return false;
            }
            // The layouts take a fling in the sense of a scroll's distance: the finger's velocity negated.
            layoutManager.canFling((int) -velocityX, (int) -velocityY);
            ViewCompat.postInvalidateOnAnimation(DocumentView.this);
            return true;
        }

        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            if (!zoomingEnabled) {
                return false;
            }
            // The tap point in this view's pixels goes to the manager, which picks the zoom.
            layoutManager.handleTap((int) e.getX(), (int) e.getY());
            ViewCompat.postInvalidateOnAnimation(DocumentView.this);
            return true;
        }
    }

    final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public final boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning false makes the detector skip this pinch, so scaling and intercepting stay
            // unset.
            if (!zoomingEnabled) {
                return false;
            }
            intercepting = true;
            scaling = true;
            layoutManager.beginScroll(detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
            // The factor is the change since the last scale event, applied about the current
            // focus.
            layoutManager.scaleAt(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            ViewCompat.postInvalidateOnAnimation(DocumentView.this);
            return true;
        }

        @Override
        public final void onScaleEnd(ScaleGestureDetector detector) {
            // Clearing scaling lets scrolls and flings through again.
            scaling = false;
            layoutManager.onFlingEnd();
        }
    }
}
