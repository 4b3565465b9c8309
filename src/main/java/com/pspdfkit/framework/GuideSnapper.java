package com.pspdfkit.framework;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;

public final class GuideSnapper {

    /**
     * Defines the mode we're in when snapping to guide lines. Linked to the currently pressed grab
     * handle.
     */
    static final class GuideSnapMode {

        public static final int NONE = 1;
        public static final int CENTER_HORIZONTAL = 2;
        public static final int CENTER_VERTICAL = 3;
        public static final int DIAGONAL = 4;
        public static final int ANTI_DIAGONAL = 5;
        /**
         * Values start at 1. values() returns a copy, so callers cannot alter this array.
         */
        private static final int[] modes = new int[] {
                NONE,
                CENTER_HORIZONTAL,
                CENTER_VERTICAL,
                DIAGONAL,
                ANTI_DIAGONAL
        };

        public static int[] values() {
            return modes.clone();
        }

        protected GuideSnapMode() {}
    }

    /**
     * The view the guide snapper is used with. It is invalidated when the snapper is reset.
     */
    final SelectionView editor;

    /**
     * The snap allowance taken from the editing configuration.
     */
    final float snapAllowance;

    /**
     * The guide line increase taken from the editing configuration.
     */
    final float lineIncrease;

    /**
     * The paint used to draw the guide lines.
     */
    final Paint guidePaint;

    /**
     * The handle we're snapping to record during an active snapping session.
     */
    SelectionView.Handle activeHandle;

    /**
     * The current guide path to draw.
     */
    Path guidePath;

    /**
     * A recycled Rect instance used for bounding box calculations.
     */
    final Rect bounds = new Rect();

    /**
     * The current relative guide snapping X & Y offset.
     */
    int offsetX = 0, offsetY = 0;

    /**
     * The affected annotation's current outer and inner rectangle. The inner rectangle
     * will be updated by the {@link #snapToGuide(com.pspdfkit.framework.SelectionView.Handle, DualRectF, android.graphics.RectF)}  method when an
     * intersection was detected.
     */
    DualRectF guideRects = new DualRectF();

    public GuideSnapper(final SelectionView editor, final AnnotationEditingConfiguration configuration) {
        this.editor = editor;
        this.snapAllowance = configuration.getGuideSnapAllowance();
        this.lineIncrease = configuration.getGuideLineIncrease();
        this.guidePaint = new Paint();

        this.guidePaint.setColor(configuration.getGuideLineColor());
        this.guidePaint.setStyle(Paint.Style.STROKE);
        this.guidePaint.setStrokeWidth(configuration.getGuideLineWidth());
        // DashPathEffect requires an even number of intervals, at least two. Other configurations
        // throw here.
        this.guidePaint.setPathEffect(new DashPathEffect(configuration.getGuideLineIntervals(), 0));
    }

    /**
     * Resets the guide snapper state.
     */
    public void reset() {
        activeHandle = null;
        guidePath = null;

        // Invalidating makes the cleared guide path disappear on the next draw.
        editor.invalidate();
    }

    /**
     * Check if snapping should occur and adjust the inner rectangle so the resized rectangle snaps
     * to the given bounds. Corner handles snap along the diagonal or anti-diagonal, center handles
     * snap each edge that lies outside of the bounds.
     *
     * @param activeHandle    The currently pressed grab handle being dragged for resizing.
     * @param rects           The current annotation rectangles. The inner rectangle will be adjusted
     *                        if a snap happens.
     * @param boundsRectRect The bounds rect to snap to.
     *
     * @return True if a snap was detected and the resize rectangle was adjusted. False if no snap was detected.
     */
    static boolean snapToGuide(final SelectionView.Handle activeHandle, final DualRectF rects, final RectF boundsRectRect) {
        boolean snapped = false;
        final RectF rect = rects.outer;
        final RectF inner = rects.inner;
        // activeHandle must not be null here. Handles not listed fall through and return false.
        // Only inner is written, outer never.
        switch (activeHandle) {
            // These grab handles have a diagonal snap axis.
            case TOP_LEFT:
                if (rects.getTop() > boundsRectRect.top) {
                    // Calculate the intersection between the diagonal and the new top coordinate.
                    final PointF intersection = GeometryUtils.intersectLines(rects.getLeft(), rects.getTop(), rects.getRight(), rects.getBottom(),
                            boundsRectRect.left, boundsRectRect.top, boundsRectRect.right, boundsRectRect.top);
                    // Inner offsets are target minus outer, so the combined edge lands on the
                    // target. Example: combined 0,20,100,120 with outer 0,0,100,100 and bounds.top
                    // 10. The diagonal y = x + 20 meets y = 10 at x = -10, giving inner.top 10 and
                    // inner.left -10. The result is 110×110, keeping the square.
                    inner.top = intersection.y - rect.top;
                    inner.left = intersection.x - rect.left;
                    snapped = true;
                }
                break;
            case BOTTOM_RIGHT:
                if (rects.getBottom() < boundsRectRect.bottom) {
                    // Calculate the intersection between the diagonal and the new bottom coordinate.
                    final PointF intersection = GeometryUtils.intersectLines(rects.getLeft(), rects.getTop(), rects.getRight(), rects.getBottom(),
                            boundsRectRect.left, boundsRectRect.bottom, boundsRectRect.right, boundsRectRect.bottom);
                    // The same rule applies, with bottom and right moved along the same diagonal,
                    // so the corner's aspect ratio is kept.
                    inner.bottom = intersection.y - rect.bottom;
                    inner.right = intersection.x - rect.right;
                    snapped = true;
                }
                break;
            // These grab handles have a anti-diagonal snap axis.
            case TOP_RIGHT:
                if (rects.getTop() > boundsRectRect.top) {
                    // Calculate the intersection between the anti-diagonal and the new top coordinate.
                    final PointF intersection = GeometryUtils.intersectLines(rects.getRight(), rects.getTop(), rects.getLeft(), rects.getBottom(),
                            boundsRectRect.left, boundsRectRect.top, boundsRectRect.right, boundsRectRect.top);
                    inner.top = intersection.y - rect.top;
                    inner.right = intersection.x - rect.right;
                    snapped = true;
                }
                break;
            case BOTTOM_LEFT:
            /* Pretty much the same as with the TOP_RIGHT case but mirrored on the y-axis. */
                if (rects.getBottom() < boundsRectRect.bottom) {
                    // Calculate the intersection between the anti-diagonal and the new bottom coordinate.
                    final PointF intersection = GeometryUtils.intersectLines(rects.getRight(), rects.getTop(), rects.getLeft(), rects.getBottom(),
                            boundsRectRect.left, boundsRectRect.bottom, boundsRectRect.right, boundsRectRect.bottom);
                    inner.bottom = intersection.y - rect.bottom;
                    inner.left = intersection.x - rect.left;
                    snapped = true;
                }
                break;
            // These grab handles allow us to snap to multiple edges.
            case CENTER_LEFT:
            case CENTER_RIGHT:
            case TOP_CENTER:
            case BOTTOM_CENTER:
                // Center handles test all four edges, not just the dragged one, so several edges
                // can snap in one call.
                if (rects.getTop() > boundsRectRect.top) {
                    inner.top = boundsRectRect.top - rect.top;
                    snapped = true;
                }
                if (rects.getBottom() < boundsRectRect.bottom) {
                    inner.bottom = boundsRectRect.bottom - rect.bottom;
                    snapped = true;
                }
                if (rects.getLeft() < boundsRectRect.left) {
                    inner.left = boundsRectRect.left - rect.left;
                    snapped = true;
                }
                if (rects.getRight() > boundsRectRect.right) {
                    inner.right = boundsRectRect.right - rect.right;
                    snapped = true;
                }

                break;
        }

        // This is true if any edge was moved. inner keeps its earlier values for edges that did
        // not snap.
        return snapped;
    }

    /**
     * Returns the guide mode to snap on for the currently pressed grab handle. If no grab handle
     * is pressed we're never in snapping mode and will always return {@link com.pspdfkit.framework.GuideSnapper.GuideSnapMode#NONE}.
     *
     * @param activeHandle The currently active grab handle.
     * @return One of the GuideSnapMode values.
     */
    static int getGuideMode(final SelectionView.Handle activeHandle) {
        // A null or unlisted handle yields NONE. Corners map to the same axes snapToGuide uses.
        if (activeHandle == null) return GuideSnapMode.NONE;
        switch (activeHandle) {
            case TOP_LEFT:
            case BOTTOM_RIGHT:
                return GuideSnapMode.DIAGONAL;
            case TOP_RIGHT:
            case BOTTOM_LEFT:
                return GuideSnapMode.ANTI_DIAGONAL;
            case CENTER_LEFT:
            case CENTER_RIGHT:
                return GuideSnapMode.CENTER_HORIZONTAL;
            case TOP_CENTER:
            case BOTTOM_CENTER:
                return GuideSnapMode.CENTER_VERTICAL;
        }

        return GuideSnapMode.NONE;
    }
}
