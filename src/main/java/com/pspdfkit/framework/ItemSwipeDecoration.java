package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * Fills the gap left by a swiped-away item with gapPaint while the item animator moves the
 * neighbouring rows.
 */
public final class ItemSwipeDecoration extends RecyclerView.ItemDecoration {

    public Paint gapPaint;

    private final ItemTouchCallback callback;

    public ItemSwipeDecoration(ItemTouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // actionState is whatever ItemTouchCallback.onChildDraw last recorded.
        if (gapPaint != null && callback.actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (parent.getItemAnimator().isRunning()) {
                // some items might be animating down and some items might be animating up. the space
                // between these two groups should be left as a blank rectangle.

                final int parentWidth = parent.getWidth();
                View lastViewComingDown = null;
                View firstViewComingUp = null;

                // analyze existing positions
                for (int i = 0, count = parent.getLayoutManager().getChildCount(); i < count; i++) {
                    View view = parent.getLayoutManager().getChildAt(i);
                    // A negative translation means the row is drawn above its layout position and
                    // is moving down. Rows are scanned in child order, so this keeps the last row
                    // moving down and the first row moving up.
                    if (view.getTranslationY() < 0) {
                        // view is coming down
                        lastViewComingDown = view;
                    } else if (view.getTranslationY() > 0) {
                        // view is coming up
                        if (firstViewComingUp == null) {
                            firstViewComingUp = view;
                        }
                    }
                }

                int top = 0;
                int bottom = 0;

                if (lastViewComingDown != null && firstViewComingUp != null) {
                    // views are coming down AND going up to fill the void
                    top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                    bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                } else if (lastViewComingDown != null) {
                    // views are going down to fill the void
                    top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                    // Only downward motion: the gap runs from the row's drawn bottom to its
                    // laid-out bottom.
                    bottom = lastViewComingDown.getBottom();
                } else if (firstViewComingUp != null) {
                    // views are coming up to fill the void
                    top = firstViewComingUp.getTop();
                    bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                }

                // With no translated rows, top and bottom stay 0 and the rectangle is empty.
                canvas.drawRect(0, top, parentWidth, bottom, gapPaint);
            }
        }
    }

}
