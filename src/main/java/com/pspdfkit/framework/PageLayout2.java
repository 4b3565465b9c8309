package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.utils.PageRect;
import com.pspdfkit.utils.Size;

/**
 * Contains and lays out individual views for PDF pages.
 *
 * <p>Children with {@link PageLayoutParams} are centered on the screen rect of their page rect;
 * other children are laid out at the origin with their measured size.
 */
public abstract class PageLayout2 extends ViewGroup {

    /** Stores information about the PDF content. */
    public static final class PageLayoutParams extends LayoutParams {

        /**
         * Alignment modes are plain ints. VALUES lists every valid one.
         */
        public static final class LayoutMode {

            public static final int SCREEN = 1,
                    PAGE = 2;

            private static final int VALUES[] = new int[] {SCREEN, PAGE};

            protected LayoutMode() {}
        }

        /** The page rect used to position the view. */
        public final PageRect pageRect;

        /** When set, this size is used for measuring instead of the screen rect. */
        public Size contentSize;

        /** The mode used for alignment of the view. */
        public int alignment;

        /**
         * Params always start as WRAP_CONTENT; the real size comes from the page rect or
         * contentSize in measureChild.
         */
        private PageLayoutParams(final PageRect pageRect, final int align) {
            super(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.pageRect = pageRect;
            this.alignment = align;
        }

        public PageLayoutParams(final RectF pageRect, final int align) {
            this(new PageRect(pageRect), align);
        }

        /** Creates params with an empty page rect in screen mode. */
        public PageLayoutParams() {
            this(new PageRect(), LayoutMode.SCREEN);
        }
    }

    /** Avoid continuous allocations. */
    private final Matrix screenMatrix = new Matrix();

    public PageLayout2(final Context context) {
        this(context, null);
    }

    public PageLayout2(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageLayout2(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PageLayout2(
            final Context context,
            final AttributeSet attrs,
            final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** Updates the screen matrix before measuring the children. */
    @Override
    protected void measureChildren(final int widthMeasureSpec, final int heightMeasureSpec) {

        // The matrix is refreshed once per pass, before any child reads it. Calling measureChild
        // on its own uses the matrix from the last pass.
        this.updateMatrix(screenMatrix);
        super.measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void measureChild(final View child, final int parentWidthSpec, final int parentHeightSpec) {

        final LayoutParams layoutParams = child.getLayoutParams();
        if (layoutParams instanceof PageLayoutParams) {

            final PageLayoutParams pageLayoutParams = (PageLayoutParams) layoutParams;
            int width, height;

            final PageRect pageRect = pageLayoutParams.pageRect;

            // contentSize takes precedence, and then the screen rect is not recomputed even in
            // SCREEN mode. Float sizes are truncated, e.g. 100.7 becomes 100.
            if (pageLayoutParams.contentSize != null) {
                width = (int) pageLayoutParams.contentSize.width;
                height = (int) pageLayoutParams.contentSize.height;
            } else {

                // Tell rect to update screen pageRect from PDF state.
                if (pageLayoutParams.alignment == PageLayoutParams.LayoutMode.SCREEN) {
                    // Only SCREEN mode recomputes the screen rect from the matrix. PAGE mode uses
                    // the screen rect as already stored.
                    pageRect.updateScreenRect(screenMatrix);
                }

                width = (int) pageRect.getScreenRect().width();
                height = (int) pageRect.getScreenRect().height();
            }

            // A non-negative size yields an EXACTLY spec, so the child gets the page size even
            // when it exceeds the parent.
            child.measure(getChildMeasureSpec(parentWidthSpec, 0, width),
                    getChildMeasureSpec(parentHeightSpec, 0, height));

        } else {
            super.measureChild(child, parentWidthSpec, parentHeightSpec);
        }
    }

    @Override
    public void onLayout(
            final boolean hasChanged,
            final int parentLeft,
            final int parentTop,
            final int parentRight,
            final int parentBottom) {

        // Children are measured again on every layout pass, bounded by this layout's measured
        // size. This also refreshes screenMatrix before positioning.
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));

        final int numberOfChildren = getChildCount();

        for (int i = 0; i < numberOfChildren; i++) {
            final View child = getChildAt(i);
            final LayoutParams layoutParams = child.getLayoutParams();

            final int childLeft, childTop, childRight, childBottom;

            if (layoutParams instanceof PageLayoutParams) {

                final PageLayoutParams pageLayoutParams = (PageLayoutParams) layoutParams;

                // Recompute here because measuring skips this update for children with a
                // contentSize.
                if (pageLayoutParams.alignment == PageLayoutParams.LayoutMode.SCREEN) {
                    pageLayoutParams.pageRect.updateScreenRect(screenMatrix);
                }

                final RectF layoutRect = pageLayoutParams.pageRect.getScreenRect();

                // The child is centered on the screen rect. E.g. center (200, 300) and a 101x50
                // child give bounds 150,275 to 250,325; odd sizes lose one pixel.
                final int left = (int) layoutRect.centerX();
                final int top = (int) layoutRect.centerY();
                final int halfWidth = child.getMeasuredWidth() / 2;
                final int halfHeight = child.getMeasuredHeight() / 2;

                childLeft = left - halfWidth;
                childTop = top - halfHeight;

                childRight = left + halfWidth;
                childBottom = top + halfHeight;

            } else {
                // Other children sit at the origin with their measured size.
                childLeft = childTop = 0;
                childRight = child.getMeasuredWidth();
                childBottom = child.getMeasuredHeight();
            }
            child.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    /** Returns the current zoom scale. */
    public abstract float getZoomScale();

    /** Updates the given matrix that maps page rects to screen rects and returns it. */
    public abstract Matrix updateMatrix(Matrix matrix);

    /** Returns the PDF rect represented by this layout. */
    public abstract RectF getPDFRect();
}
