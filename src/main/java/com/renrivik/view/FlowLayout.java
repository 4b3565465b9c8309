/*
 * Lays children out left to right and wraps them into rows, like text. onMeasure sizes the view
 * and onLayout places the children at their measured sizes, and both run the same placement walk.
 * Padding also sets the spacing: the left padding is the horizontal gap between children and the
 * top padding is the vertical gap between rows. Children marked GONE take no space.
 */
package com.renrivik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public FlowLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int curLeft = getPaddingLeft();
        int curTop = getPaddingTop();
        int widthAvailable = MeasureSpec.getSize(widthMeasureSpec);
        int rowHeight = 0;

        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);

            if (child.getVisibility() != GONE) {
                int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), child.getLayoutParams().width);
                int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height);

                child.measure(childWidthSpec, childHeightSpec);

                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                // Wraps when the child plus the right padding would pass the width. For example,
                // with width 200, padding 10 and children 80 wide, the first child sits at 10 and
                // the second at 100, which leaves curLeft at 190. The third then wraps because 190
                // + 80 + 10 > 200.
                if (curLeft + childWidth + getPaddingRight() > widthAvailable) {
                    curLeft = getPaddingLeft();
                    curTop += (getPaddingTop() + rowHeight);
                    rowHeight = childHeight;
                }
                if (childHeight > rowHeight) {
                    rowHeight = childHeight;
                }
                curLeft += getPaddingLeft() + childWidth;
            }
        }

        // Height is the top of the last row plus that row's tallest child plus the bottom padding.
        // Width is always taken straight from the spec, whatever its mode.
        int heightNeeded = curTop + rowHeight + getPaddingBottom();
        setMeasuredDimension(widthAvailable, resolveSize(heightNeeded, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int curLeft = getPaddingLeft();
        int curTop = getPaddingTop();
        // Uses the laid-out width, so rows break where the measure pass broke them only while this
        // equals the measured width.
        int availableWidth = right - left;
        int rowHeight = 0;

        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);

            if (child.getVisibility() != GONE) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                if (curLeft + childWidth + getPaddingRight() > availableWidth) {
                    curLeft = getPaddingLeft();
                    curTop += (getPaddingTop() + rowHeight);
                    rowHeight = childHeight;
                }

                if (childHeight > rowHeight) {
                    rowHeight = childHeight;
                }

                child.layout(curLeft, curTop, curLeft + childWidth, curTop + childHeight);
                curLeft += (getPaddingLeft() + childWidth);
            }
        }
    }
}
