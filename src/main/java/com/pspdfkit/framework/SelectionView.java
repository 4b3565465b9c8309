/*
 * Draws the selection frame, resize handles and snapping guide line around one or more selected
 * annotation views, and applies resize or move drags to them. setSelectedViews adopts the selected
 * views as children and derives this view's PDF rect, minimum size and aspect lock from them.
 * resize then shifts that rect, each child's rect and each annotation's bounding box by the same
 * limited edge offsets, and asks the parent for a new layout. onMeasure and onLayout map PDF rects
 * to screen through a matrix refreshed from the page layout, place children and handle points, and
 * build the guide path that dispatchDraw paints. takeSelectedViews hands the children back and
 * empties the view.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.v4.view.MotionEventCompat;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.utils.PageRect;
import com.pspdfkit.utils.Size;

import java.util.HashMap;
import java.util.Map;

/**
 * Child views must carry PageLayout2.PageLayoutParams. Geometry is kept in PDF page coordinates,
 * where top is greater than bottom, and is mapped to screen during measure and layout.
 */
@SuppressLint ("ViewConstructor")
public final class SelectionView extends ViewGroup {

    // The eight resize handles; the four center handles are only positioned and drawn when the
    // selection is wide or tall enough, as decided in onLayout.
    public enum Handle {
        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        CENTER_LEFT,
        CENTER_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_CENTER,
        BOTTOM_RIGHT,
    }

    // Recomputed on every dispatchDraw from the canvas size; drawHandle itself draws with radius
    // handleInset.
    public int handleSize;

    // Tracks a resize drag, including the part of the drag offset that could not be applied yet.
    public static final class ResizeRequest {

        /**
         * Null for the no-argument request, which turns off guide snapping in resize.
         */
        final Handle handle;
        /**
         * Edges that stay put during the resize; when all four are false, resize moves the whole
         * selection instead.
         */
        final boolean fixTop, fixRight, fixLeft, fixBottom;
        /**
         * Carried-over drag distance that resize adds to the next offset; it is only updated when
         * the guide snapping branch runs.
         */
        float offsetX = 0.0f, offsetY = 0.0f;

        /**
         * Screen rect whose corners define the diagonal for corner snapping; guide snapping is
         * skipped while it is null.
         */
        public RectF screenRect;

        public ResizeRequest(final Handle handle, final boolean fixTop, final boolean fixRight, final boolean fixLeft, final boolean fixBottom) {
            this.handle = handle;
            this.fixTop = fixTop;
            this.fixRight = fixRight;
            this.fixLeft = fixLeft;
            this.fixBottom = fixBottom;

        }

        /**
         * Creates a request that moves the selection and never snaps.
         */
        public ResizeRequest() {
            this(null, false, false, false, false);
        }
    }

    private PageLayout2 pageView;

    private final Paint borderPaint, handlePaint;
    private boolean showBoundingBox;
    public boolean resizeEnabled;

    // Half the configured padding: handle centers sit midway into the padding, and this is also
    // the handle radius.
    private final int handleInset;
    // Center handles appear once half the inner width or height reaches this 24dp value, so the
    // inner side must be at least 48dp.
    private int centerHandleThreshold;
    public boolean showCenterHandlesH = false, showCenterHandlesV = false;
    // True only for a single selected, resizable annotation; it is checked before handles are
    // drawn.
    public boolean canResize;
    // Set when any selected annotation is a stamp; it hides center handles and forces resizes onto
    // the diagonal.
    private boolean aspectLocked;

    // Handle centers in this view's own coordinates, filled by onLayout; the entries are created
    // once and mutated in place.
    public final Map<Handle, Point> handlePoints;

    // Page-to-screen matrix, refreshed from the page layout before each measure, layout and
    // default-params pass.
    private Matrix matrix = new Matrix();
    // Once true, handles are hidden and touches are passed to the single child; it is cleared when
    // views are set or taken.
    public boolean selectionFinished;

    public final GuideSnapper guides;
    private boolean guideLinesEnabled;

    // Minimum width and height of the whole selection in PDF units; setSelectedViews sets it and
    // resize reads it.
    private Size minSize;

    public SelectionView(PageLayout2 pageView, AnnotationEditingConfiguration config) {
        super(pageView.getContext());

        this.pageView = pageView;
        showBoundingBox = true;
        resizeEnabled = true;

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(config.getSelectionBorderColor());
        int width = config.getSelectionBorderWidth();
        borderPaint.setStrokeWidth(width);
        // A zero or negative configured border width hides the border altogether.
        if (width <= 0) setShowBoundingBox(false);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(config.getSelectionScaleHandleColor());

        handlePoints = new HashMap<Handle, Point>(8);
        handlePoints.put(Handle.TOP_LEFT, new Point());
        handlePoints.put(Handle.TOP_CENTER, new Point());
        handlePoints.put(Handle.TOP_RIGHT, new Point());
        handlePoints.put(Handle.CENTER_LEFT, new Point());
        handlePoints.put(Handle.CENTER_RIGHT, new Point());
        handlePoints.put(Handle.BOTTOM_LEFT, new Point());
        handlePoints.put(Handle.BOTTOM_CENTER, new Point());
        handlePoints.put(Handle.BOTTOM_RIGHT, new Point());

        centerHandleThreshold = ViewUtils.dpToPx(pageView.getContext(), 24);

        final int padding = config.getSelectionPadding();
        setPadding(padding, padding, padding, padding);
        // Lets drawing extend into the padding ring where the handles sit.
        setClipToPadding(false);
        handleInset = padding / 2;

        // Clears the ViewGroup default that skips this view's own drawing.
        setWillNotDraw(false);

        // Overrides the true set above with the configured value.
        resizeEnabled = config.getSelectionResizeEnabled();
        guideLinesEnabled = config.getGuideLinesEnabled();

        guides = new GuideSnapper(this, config);
    }

    public void setShowBoundingBox(boolean setting) {
        if (showBoundingBox != setting) {
            showBoundingBox = setting;
            invalidate();
        }
    }

    // Replaces the children with the given views and recomputes resizability, this view's PDF
    // rect, the minimum size and the aspect lock. Every view's layout params must be
    // PageLayoutParams, or an IllegalArgumentException is thrown; views checked before the failing
    // one stay added. With no views, canResize is false.
    public void setSelectedViews(SelectableView... selectedViews) {
        removeAllViews();

        selectionFinished = false;
        // Multi-selections can be moved but not resized; the loop below can only narrow this.
        canResize = selectedViews.length == 1;

        // Add the new ones.
        for (SelectableView selectableView : selectedViews) {
            final View view = selectableView.getView();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (!(params instanceof PageLayout2.PageLayoutParams)) {
                throw new IllegalArgumentException("Selected views have to use PageViewGroup.LayoutParams");
            }

            canResize = canResize && selectableView.getAnnotation().isResizable();

            addView(view, params);
        }

        // Must follow addView, because the default params are the union of the children's rects.
        setLayoutParams(generateDefaultLayoutParams());

        final RectF pdfRect = getLayoutParams().pageRect.getPageRect();
        // PDF rects have top above bottom, so height() is negative and its absolute value is
        // taken.
        final float pdfWidth = pdfRect.width(), pdfHeight = Math.abs(pdfRect.height());
        float minPdfWidth = 0.0f, minPdfHeight = 0.0f;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final Annotation annotation = ((SelectableView) getChildAt(i)).getAnnotation();

            final RectF pdfBoundingBox = annotation.getBoundingBox();
            final Size minAnnotationSize = annotation.getMinimumSize();

            final float currentWidth = pdfBoundingBox.width();
            final float currentHeight = Math.abs(pdfBoundingBox.height());

            // Scales each annotation's own minimum to the selection. A child 100 wide in a
            // 200-wide selection, with minimum width 20, needs the selection at least 20 / 0.5 =
            // 40 wide, never more than the child's current width. A zero-width child gives 0 here,
            // because min picks its width over the infinite quotient.
            final float minWidth = Math.min(currentWidth, minAnnotationSize.width / (currentWidth / pdfWidth));
            final float minHeight = Math.min(currentHeight, minAnnotationSize.height / (currentHeight / pdfHeight));

            // The largest requirement over all children wins.
            minPdfWidth = Math.max(minPdfWidth, minWidth);
            minPdfHeight = Math.max(minPdfHeight, minHeight);
        }
        minSize = new Size(minPdfWidth, minPdfHeight);

        aspectLocked = false;
        for (SelectableView selectableView : selectedViews) {
            if (AnnotationUtils.isStamp(selectableView.getAnnotation())) {
                aspectLocked = true;
                break;
            }
        }
    }

    // Returns the children in order and detaches them, leaving the view empty and not finished;
    // this view's layout params are left as they were.
    public SelectableView[] takeSelectedViews() {
        final int numChildren = getChildCount();
        SelectableView[] result = new SelectableView[numChildren];
        for (int index = 0; index < numChildren; index++) {
            result[index] = (SelectableView) getChildAt(index);
        }

        selectionFinished = false;
        removeAllViews();

        return result;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        final PageLayout2.PageLayoutParams params = new PageLayout2.PageLayoutParams();

        // The matrix must be current before children with a content size are mapped below.
        updateMatrix();

        // Starts from extreme values so that each child's rect widens the union built below.
        params.pageRect.set(Float.MAX_VALUE, Float.MIN_VALUE, Float.MIN_VALUE, Float.MAX_VALUE);

        final RectF resultRect = params.pageRect.getPageRect();
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final PageLayout2.PageLayoutParams viewPageParams = (PageLayout2.PageLayoutParams) getChildAt(i).getLayoutParams();

            final RectF currentRect;
            // Without a content size, the child's PDF rect is used as is.
            if (viewPageParams.contentSize == null) {
                currentRect = viewPageParams.pageRect.getPageRect();
            } else {
                // Children with a content size occupy that size in screen pixels around the center
                // of their page rect. That screen box is mapped back to PDF units so it counts
                // fully in the union.
                viewPageParams.pageRect.updateScreenRect(matrix);
                RectF screenRect = viewPageParams.pageRect.getScreenRect();
                screenRect.set(
                        screenRect.centerX() - viewPageParams.contentSize.width / 2.0f,
                        screenRect.centerY() - viewPageParams.contentSize.height / 2.0f,
                        screenRect.centerX() + viewPageParams.contentSize.width / 2.0f,
                        screenRect.centerY() + viewPageParams.contentSize.height / 2.0f);

                currentRect = new RectF();
                MatrixUtils.flipMapRectTo(screenRect, currentRect, matrix);
            }

            // Union in PDF orientation: smaller left and bottom, larger right and top.
            resultRect.left = Math.min(currentRect.left, resultRect.left);
            resultRect.top = Math.max(currentRect.top, resultRect.top);
            resultRect.bottom = Math.min(currentRect.bottom, resultRect.bottom);
            resultRect.right = Math.max(currentRect.right, resultRect.right);
        }
        return params;
    }

    public float getZoomScale() {
        return pageView.getZoomScale();
    }

    private void updateMatrix() {
        pageView.updateMatrix(matrix);
    }

    // Offsets applied to the edges of the selection during a resize.
    private final RectF tempRect = new RectF();

    /**
     * Resize the child views.
     * @param request the resize in progress; collects the part of the offset that could not be applied.
     */
    public void resize(float offsetX, float offsetY, ResizeRequest request) {
        // Nothing is resized while detached, and the carried offsets in request are left
        // unchanged.
        if (getParent() == null) return;

        // Adds the distance carried over from earlier calls.
        final float totalOffsetX = offsetX + request.offsetX;
        final float totalOffsetY = offsetY + request.offsetY;

        // pageRect is this selection's PDF rect, held in its layout params and changed in place
        // below; pdfRect is the page's bounds.
        final RectF pageRect = getLayoutParams().pageRect.getPageRect();
        final RectF pdfRect = pageView.getPDFRect();
        final float pageLeft = pageRect.left, pageRight = pageRect.right, pageBottom = pageRect.bottom, pageTop = pageRect.top;
        final float pdfLeft = pdfRect.left, pdfRight = pdfRect.right, pdfBottom = pdfRect.bottom, pdfTop = pdfRect.top;

        // The minimum can't exceed the current size, so a selection already smaller than minSize
        // can't shrink further but is not forced to grow.
        final float minWidth = Math.min(minSize.width, pageRight - pageLeft);
        final float minHeight = Math.min(minSize.height, pageTop - pageBottom);

        // Each edge may move up to the page bounds, but not past the minimum size of the selection.
        float maxOffsetLeft = pdfLeft - pageLeft;
        float maxOffsetRight = pdfRight - pageRight;
        float maxOffsetBottom = pdfBottom - pageBottom;
        float maxOffsetTop = pdfTop - pageTop;

        // Each edge offset is limited to the range from the page boundary to the point where the
        // selection reaches its minimum size. With page 0..600, selection left 100, right 300 and
        // minWidth 40, the left edge may move from -100 to +160 and the right edge from -160 to
        // +300.
        maxOffsetLeft = GeometryUtils.clamp(totalOffsetX, maxOffsetLeft, pageRight - minWidth - pageLeft);
        maxOffsetRight = GeometryUtils.clamp(totalOffsetX, pageLeft + minWidth - pageRight, maxOffsetRight);
        maxOffsetBottom = GeometryUtils.clamp(totalOffsetY, maxOffsetBottom, pageTop - minHeight - pageBottom);
        maxOffsetTop = GeometryUtils.clamp(totalOffsetY, pageBottom + minHeight - pageTop, maxOffsetTop);

        tempRect.set(0, 0, 0, 0);
        if (request.fixLeft || request.fixRight || request.fixTop || request.fixBottom) {
            // Fixed edges stay in place, the others follow the drag.
            tempRect.left = request.fixLeft ? 0 : maxOffsetLeft;
            tempRect.right = request.fixRight ? 0 : maxOffsetRight;
            tempRect.bottom = request.fixBottom ? 0 : maxOffsetBottom;
            tempRect.top = request.fixTop ? 0 : maxOffsetTop;
        } else {
            // Without fixed edges the whole selection is moved.
            tempRect.right = tempRect.left = (totalOffsetX >= 0) ? maxOffsetRight : maxOffsetLeft;
            tempRect.top = tempRect.bottom = (totalOffsetY >= 0) ? maxOffsetTop : maxOffsetBottom;
        }

        if (guideLinesEnabled && request.handle != null && request.screenRect != null) {
            // If guides are enabled, we'll check if we can snap the current selection to the guides.
            final Handle handle = request.handle;
            final RectF screenRect = request.screenRect;
            // guideRects is given the selection rect as outer and the pending offsets as inner.
            // Edits made through geometry.inner below therefore change tempRect itself.
            final DualRectF geometry = guides.guideRects;
            geometry.outer = pageRect;
            geometry.inner = tempRect;

            boolean snapped = false;
            // Snapping is skipped only when both width and height already equal the minimum.
            if (geometry.getWidth() != minWidth || geometry.getHeight() != minHeight) {
                // Corner handles snap to the diagonal of the selection.
                diagonalSnap:
                {
                    final int guideType = GuideSnapper.getGuideMode(handle);
                    if (guideType == GuideSnapper.GuideSnapMode.DIAGONAL || guideType == GuideSnapper.GuideSnapMode.ANTI_DIAGONAL) {
                        final RectF offsets = geometry.inner;
                        // A 300 by 90 screen rect has a ratio of 3.33, so the check below skips
                        // it.
                        final float screenWidth = Math.abs(screenRect.width());
                        final float screenHeight = Math.abs(screenRect.height());
                        // Very elongated selections don't snap to their diagonal.
                        if (!((screenWidth > screenHeight ? screenWidth / screenHeight : screenHeight / screenWidth) >= 3.0f)) {
                            float startX, startY, currentX, currentY, endX, endY;
                            // Start is the corner of request.screenRect under the handle and end
                            // is the opposite corner; current comes from the pending geometry.
                            // Edge handles leave the block.
                            switch (handle) {
                                case TOP_LEFT:
                                    startX = screenRect.left;
                                    startY = screenRect.top;
                                    currentX = geometry.getLeft();
                                    currentY = geometry.getTop();
                                    endX = screenRect.right;
                                    endY = screenRect.bottom;
                                    break;
                                case BOTTOM_RIGHT:
                                    startX = screenRect.right;
                                    startY = screenRect.bottom;
                                    currentX = geometry.getRight();
                                    currentY = geometry.getBottom();
                                    endX = screenRect.left;
                                    endY = screenRect.top;
                                    break;
                                case TOP_RIGHT:
                                    startX = screenRect.right;
                                    startY = screenRect.top;
                                    currentX = geometry.getRight();
                                    currentY = geometry.getTop();
                                    endX = screenRect.left;
                                    endY = screenRect.bottom;
                                    break;
                                case BOTTOM_LEFT:
                                    startX = screenRect.left;
                                    startY = screenRect.bottom;
                                    currentX = geometry.getLeft();
                                    currentY = geometry.getBottom();
                                    endX = screenRect.right;
                                    endY = screenRect.top;
                                    break;
                                default:
                                    break diagonalSnap;
                            }

                            // The line through the two screen corners, written as y = slope * x +
                            // intercept.
                            final float slope = (endY - startY) / (endX - startX);
                            final float intercept = endY - slope * endX;
                            // Distance of the dragged corner from the diagonal.
                            final double numerator = Math.abs(startX * (endY - currentY) - startY * (endX - currentX) + endX * currentY
                                    - endY * currentX);
                            final double squaredDistanceY = Math.pow(endY - currentY, 2.0);
                            // The value compared is the numerator divided by the distance from the
                            // current corner to the opposite corner. The allowance is divided by
                            // the zoom scale, so an allowance of 20 at zoom 2 becomes 10.
                            // Aspect-locked selections use Float.MAX_VALUE and always snap.
                            if ((float) (numerator / Math.sqrt(Math.pow(endX - currentX, 2.0) + squaredDistanceY))
                                    < (aspectLocked ? Float.MAX_VALUE : guides.snapAllowance) / guides.editor.getZoomScale()) {
                                switch (handle) {
                                    case TOP_LEFT:
                                    case TOP_RIGHT:
                                        // Shifts the dragged edge's vertical offset by the gap
                                        // between the line's y at currentX and currentY, putting
                                        // the corner on the diagonal.
                                        offsets.top += slope * currentX + intercept - currentY;
                                        break;
                                    case BOTTOM_RIGHT:
                                    case BOTTOM_LEFT:
                                        offsets.bottom += slope * currentX + intercept - currentY;
                                        break;
                                    default:
                                        break diagonalSnap;
                                }
                                // snapToGuide then adjusts the geometry against the page rect; its
                                // result is not used here.
                                GuideSnapper.snapToGuide(handle, geometry, pdfRect);
                                snapped = true;
                            }
                        }
                    }
                }

                // Edge handles snap the selection to a square.
                squareSnap:
                if (!snapped && !aspectLocked) {
                    final int guideType = GuideSnapper.getGuideMode(handle);
                    if (guideType == GuideSnapper.GuideSnapMode.CENTER_VERTICAL || guideType == GuideSnapper.GuideSnapMode.CENTER_HORIZONTAL) {
                        final RectF offsets = geometry.inner;
                        // Snaps when width and height differ by less than the zoom-scaled
                        // allowance: with an allowance of 20 at zoom 1, an 80 by 95 selection
                        // snaps.
                        final float difference = Math.abs(geometry.getWidth() - geometry.getHeight());
                        if (difference < guides.snapAllowance / guides.editor.getZoomScale()) {
                            // The smaller side grows by the difference on the dragged edge:
                            // lowering left or bottom, or raising right or top, widens or
                            // heightens the selection.
                            if (geometry.getWidth() < geometry.getHeight()) {
                                switch (handle) {
                                    case TOP_LEFT:
                                    case BOTTOM_LEFT:
                                    case CENTER_LEFT:
                                        offsets.left -= difference;
                                        break;
                                    case BOTTOM_RIGHT:
                                    case TOP_RIGHT:
                                    case CENTER_RIGHT:
                                        offsets.right = difference + offsets.right;
                                        break;
                                    default:
                                        break squareSnap;
                                }
                            } else {
                                switch (handle) {
                                    case TOP_LEFT:
                                    case TOP_RIGHT:
                                    case TOP_CENTER:
                                        offsets.top = difference + offsets.top;
                                        break;
                                    case BOTTOM_RIGHT:
                                    case BOTTOM_LEFT:
                                    case BOTTOM_CENTER:
                                        offsets.bottom -= difference;
                                        break;
                                    default:
                                        break squareSnap;
                                }
                            }
                            snapped = !GuideSnapper.snapToGuide(handle, geometry, pdfRect);
                        }
                    }
                }
            }

            // An active handle makes onLayout build the guide line; otherwise the guide is
            // cleared.
            if (snapped) {
                guides.activeHandle = handle;
            } else {
                if (aspectLocked) {
                    // Selections with a locked aspect ratio only resize along their diagonal.
                    tempRect.set(0, 0, 0, 0);
                }
                guides.reset();
            }

            // Save the part of the drag that wasn't applied, so it is used on the next resize.
            request.offsetX += offsetX - tempRect.left - tempRect.right;
            request.offsetY += offsetY - tempRect.top - tempRect.bottom;
        }

        // Applies the edge offsets to the selection rect; the parent's layout pass then remeasures
        // and repositions this view.
        RectUtils.offset(pageRect, tempRect);

        getParent().requestLayout();

        // Update the positions for each sub-annotation.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final SelectableView child = (SelectableView) getChildAt(i);

            // Apply the same offset to the child views. This makes sure the child views move as expected.
            final PageLayout2.PageLayoutParams childPageParams = (PageLayout2.PageLayoutParams) child.getView().getLayoutParams();
            RectUtils.offset(childPageParams.pageRect.getPageRect(), tempRect);

            // Apply the same offset to the underlying annotations. This makes sure our model is updated.
            final Annotation annotation = child.getAnnotation();
            final RectF pdfBoundingBox = annotation.getBoundingBox();
            final RectF newBoundingBox = new RectF(pdfBoundingBox);
            RectUtils.offset(newBoundingBox, tempRect);
            // Called with the new and the old box while the annotation still holds the old one,
            // before the new box is set.
            annotation.updateTransformationProperties(newBoundingBox, pdfBoundingBox);
            annotation.setBoundingBox(newBoundingBox);
        }
    }

    @Override
    public PageLayout2.PageLayoutParams getLayoutParams() {
        return (PageLayout2.PageLayoutParams) super.getLayoutParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size is the selection's screen rect plus the padding on each side, regardless of the
        // measure specs. A 100 by 60 px rect with padding 16 measures 132 by 92.
        updateMatrix();

        PageRect pdfRect = getLayoutParams().pageRect;
        pdfRect.updateScreenRect(matrix);
        setMeasuredDimension((int) pdfRect.getScreenRect().width() + getPaddingLeft() + getPaddingRight(),
                (int) pdfRect.getScreenRect().height() + getPaddingTop() + getPaddingBottom());
    }

    @SuppressLint ("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        updateMatrix();

        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);
            final PageLayout2.PageLayoutParams childParams = (PageLayout2.PageLayoutParams) child.getLayoutParams();

            // Child rects are mapped to page screen coordinates; subtracting this view's left and
            // top below makes them local.
            childParams.pageRect.updateScreenRect(matrix);

            final RectF rect;
            if (childParams.contentSize == null) {
                rect = childParams.pageRect.getScreenRect();
            } else {
                // Views with an explicit content size are centered on their page rect.
                rect = childParams.pageRect.getScreenRect();
                rect.set(
                        rect.centerX() - childParams.contentSize.width / 2.0f,
                        rect.centerY() - childParams.contentSize.height / 2.0f,
                        rect.centerX() + childParams.contentSize.width / 2.0f,
                        rect.centerY() + childParams.contentSize.height / 2.0f);
            }
            child.layout((int) rect.left - left, (int) rect.top - top, (int) rect.right - left, (int) rect.bottom - top);

            // Passes the same matrix to each SelectableView child.
            if (child instanceof SelectableView) ((SelectableView) child).updateMatrix(matrix);
        }

        // Center handles need half the inner size to reach the threshold: with padding 16 and a 24
        // px threshold, a width of 80 gives (80 - 32) / 2 = 24 and shows them.
        showCenterHandlesH = !aspectLocked && ((right - left) - (getPaddingRight() + getPaddingLeft())) / 2 >= centerHandleThreshold;
        showCenterHandlesV = !aspectLocked && ((bottom - top) - (getPaddingTop() + getPaddingBottom())) / 2 >= centerHandleThreshold;

        // Corner handles sit handleInset in from each outer edge, midway into the padding.
        handlePoints.get(Handle.TOP_LEFT).set(handleInset, handleInset);
        handlePoints.get(Handle.TOP_RIGHT).set((right - left) - handleInset, handleInset);

        handlePoints.get(Handle.BOTTOM_LEFT).set(handleInset, (bottom - top) - handleInset);
        handlePoints.get(Handle.BOTTOM_RIGHT).set((right - left) - handleInset, (bottom - top) - handleInset);

        // Center handle points are only moved while shown; otherwise they keep their earlier
        // values.
        if (showCenterHandlesH) {
            handlePoints.get(Handle.TOP_CENTER).set((right - left) / 2, handleInset);
            handlePoints.get(Handle.BOTTOM_CENTER).set((right - left) / 2, (bottom - top) - handleInset);
        }

        if (showCenterHandlesV) {
            handlePoints.get(Handle.CENTER_LEFT).set(handleInset, (bottom - top) / 2);
            handlePoints.get(Handle.CENTER_RIGHT).set((right - left) - handleInset, (bottom - top) / 2);
        }

        invalidate();

        // Rebuilds the guide path once the handle points are current; if the points for the handle
        // are missing, the guide is reset.
        if (guides.activeHandle != null) {
            final Pair<Point, Point> points = getGuidePoints(guides.activeHandle);
            if (points == null || points.first == null || points.second == null) {
                guides.reset();
            } else {
                int startX, startY, endX, endY;
                startX = points.first.x;
                startY = points.first.y;
                endX = points.second.x;
                endY = points.second.y;

                // Extend the guide line beyond the selection.
                switch (GuideSnapper.getGuideMode(guides.activeHandle)) {
                    case GuideSnapper.GuideSnapMode.CENTER_HORIZONTAL:
                        startY = (int) (startY - guides.lineIncrease);
                        endY = (int) (endY + guides.lineIncrease);
                        break;
                    case GuideSnapper.GuideSnapMode.CENTER_VERTICAL:
                        startX = (int) (startX - guides.lineIncrease);
                        endX = (int) (endX + guides.lineIncrease);
                        break;
                    case GuideSnapper.GuideSnapMode.DIAGONAL:
                    case GuideSnapper.GuideSnapMode.ANTI_DIAGONAL: {
                        // Extends both ends by lineIncrease along x and recomputes y on the same
                        // slope. From (0,0) to (100,50) with an increase of 20, the line becomes
                        // (-20,-10) to (120,60). startX is replaced last because the y updates use
                        // the original start.
                        final float slope = (float) (endY - startY) / (endX - startX);
                        final float direction = startX < endX ? 1 : -1;
                        final int newStartX = (int) (startX - guides.lineIncrease * direction);
                        endX = (int) (direction * guides.lineIncrease + endX);
                        endY = (int) ((endX - startX) * slope + startY);
                        startY = (int) ((newStartX - startX) * slope + startY);
                        startX = newStartX;
                        break;
                    }
                    default:
                        break;
                }

                // Negative when the line starts left of or above this view; dispatchDraw grows the
                // clip by these amounts so the extended line is not cut off.
                guides.offsetX = Math.min(0, Math.min(startX, endX));
                guides.offsetY = Math.min(0, Math.min(startY, endY));
                guides.guidePath = new Path();
                guides.guidePath.moveTo(startX, startY);
                guides.guidePath.lineTo(endX, endY);
            }

            guides.editor.invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the guide, border and handles paint over them.
        super.dispatchDraw(canvas);

        // Draw guides.
        if (guides.guidePath != null) {
            // The clip is replaced with the current bounds grown by the guide offsets, so the line
            // can extend outside this view; save and restore undo the clip afterwards.
            canvas.save();
            canvas.getClipBounds(guides.bounds);
            guides.bounds.inset(guides.offsetX, guides.offsetY);
            canvas.clipRect(guides.bounds, Region.Op.REPLACE);
            canvas.drawPath(guides.guidePath, guides.guidePaint);
            canvas.restore();
        }

        // A 200 by 100 canvas with handleInset 10 gives min(180, 80) / 4 = 20 before the cap.
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        // Handle size is a quarter of our selection box, capped at 28.
        handleSize = Math.min(Math.min(width - (handleInset * 2), height - (handleInset * 2)) / 4, ViewUtils.dpToPx(getContext(), 28));
        if (showBoundingBox) {
            Point topLeft = handlePoints.get(Handle.TOP_LEFT);
            Point bottomRight = handlePoints.get(Handle.BOTTOM_RIGHT);

            // The border runs through the corner handle centers, not along the view edges.
            canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, borderPaint);
        }

        // Handles are hidden once the selection is finished, when resizing is disabled, and for
        // multiple or non-resizable selections.
        if (selectionFinished || !resizeEnabled || !canResize) return;

        drawHandle(canvas, Handle.TOP_LEFT);
        drawHandle(canvas, Handle.TOP_RIGHT);

        drawHandle(canvas, Handle.BOTTOM_LEFT);
        drawHandle(canvas, Handle.BOTTOM_RIGHT);

        if (showCenterHandlesH) {
            drawHandle(canvas, Handle.TOP_CENTER);
            drawHandle(canvas, Handle.BOTTOM_CENTER);
        }
        if (showCenterHandlesV) {
            drawHandle(canvas, Handle.CENTER_LEFT);
            drawHandle(canvas, Handle.CENTER_RIGHT);
        }
    }

    private void drawHandle(Canvas canvas, Handle handle) {
        final Point p = handlePoints.get(handle);
        // Each handle is a filled circle of radius handleInset centered on its point.
        canvas.drawCircle(p.x, p.y, handleInset, handlePaint);
    }

    // Compares the raw event position with this view's bounds in its parent, so the event must be
    // in parent coordinates; right and bottom are exclusive.
    public boolean isTouchInside(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        return (x >= getLeft() && x < getRight() && y >= getTop() && y < getBottom());
    }

    public void setResizeEnabled(boolean enabled) {
        if (resizeEnabled != enabled) {
            resizeEnabled = enabled;
            invalidate();
        }
    }

    // Only a single child that reports isFinished can finish the selection. The return is the
    // state afterwards, so an already finished selection returns true.
    public boolean finishSelection() {
        // only finish if we have one child selected
        if (getChildCount() == 1 && !selectionFinished) {
            final SelectableView child = (SelectableView) getChildAt(0);
            if (child.isFinished()) {
                selectionFinished = true;
                invalidate();
            }
        }

        return selectionFinished;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Just return false whenever we don't deal with the touch event ourselves.
        if (!selectionFinished || getParent() == null || getChildCount() != 1) return false;

        // Asks the parent not to intercept the rest of the gesture that starts here.
        if (MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_DOWN)
            getParent().requestDisallowInterceptTouchEvent(true);

        // Shifts the event into this view's coordinates for the children, then shifts it back so
        // the caller sees the event unchanged.
        final float left = -getLeft(), top = -getTop();
        ev.offsetLocation(left, top);
        final boolean result = super.dispatchTouchEvent(ev);
        ev.offsetLocation(-left, -top);

        return result;
    }

    private Point getHandlePoint(Handle handle) {
        return handlePoints.get(handle);
    }

    // Returns the two handle points the guide line for the given handle runs through.
    private Pair<Point, Point> getGuidePoints(Handle handle) {

        Point first = null;
        Point second = null;

        if (handle == null) return null;

        // Edge handles use the line through the opposite pair of center handles. Corner handles
        // use the diagonal from the opposite corner to the dragged one, and onLayout extends that
        // line in its direction.
        switch (handle) {
            case TOP_CENTER:
            case BOTTOM_CENTER:
                first = getHandlePoint(Handle.CENTER_LEFT);
                second = getHandlePoint(Handle.CENTER_RIGHT);
                break;
            case CENTER_LEFT:
            case CENTER_RIGHT:
                first = getHandlePoint(Handle.TOP_CENTER);
                second = getHandlePoint(Handle.BOTTOM_CENTER);
                break;
            case TOP_LEFT:
                first = getHandlePoint(Handle.BOTTOM_RIGHT);
                second = getHandlePoint(Handle.TOP_LEFT);
                break;
            case TOP_RIGHT:
                first = getHandlePoint(Handle.BOTTOM_LEFT);
                second = getHandlePoint(Handle.TOP_RIGHT);
                break;
            case BOTTOM_LEFT:
                first = getHandlePoint(Handle.TOP_RIGHT);
                second = getHandlePoint(Handle.BOTTOM_LEFT);
                break;
            case BOTTOM_RIGHT:
                first = getHandlePoint(Handle.TOP_LEFT);
                second = getHandlePoint(Handle.BOTTOM_RIGHT);
                break;
        }

        if (first == null || second == null) return null;

        return new Pair<Point, Point>(first, second);
    }

}
