/*
 * Implements an ItemTouchHelper callback in which one flag turns on both long-press vertical
 * reordering and left swipes. Moves and swipes are reported to the listener as adapter positions.
 * While a bookmark row is swiped left, it paints a background and a right-aligned delete icon
 * behind the row. It also records the helper's action state, which ItemSwipeDecoration reads to
 * draw only during a swipe.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public final class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final Listener listener;
    public boolean swipeEnabled = false;
    /**
     * This field is updated on each onChildDraw, so it holds the action state of the most recent
     * draw.
     */
    int actionState = ItemTouchHelper.ACTION_STATE_IDLE;

    public Paint backgroundPaint;
    public Drawable deleteIcon;

    public ItemTouchCallback(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (swipeEnabled) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = ItemTouchHelper.LEFT;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            // With the flag off, zero flags disable both drag and swipe for every holder.
            int dragFlags = 0;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
        // This always returns true, so the helper treats every move as done; the listener is what
        // reorders the data.
        listener.onItemMoved(viewHolder.getAdapterPosition(), viewHolder1.getAdapterPosition());
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        this.actionState = actionState;

        // A negative dX means the row is offset to the left. Other holder types get only the
        // default drawing.
        if (dX < 0 && (viewHolder instanceof BookmarksAdapter.BookmarkViewHolder)) {
            BookmarksAdapter.BookmarkViewHolder holder = (BookmarksAdapter.BookmarkViewHolder) viewHolder;
            if (backgroundPaint != null) {
                c.drawRect(holder.itemView.getLeft(), holder.itemView.getTop(), holder.itemView.getRight(), holder.itemView.getBottom(), backgroundPaint);
            }
            if (deleteIcon != null) {
                // Example: a 24px icon, item top 100, height 60, right 400, and 8dp at density 2
                // (16px) give topCenter 130 and bounds of 360, 118, 384, 142.
                int topCenter = holder.itemView.getTop() + holder.itemView.getHeight() / 2;

                int padding = ViewUtils.dpToPx(recyclerView.getContext(),8);
                deleteIcon.setBounds(holder.itemView.getRight() - deleteIcon.getIntrinsicWidth() - padding,
                                     topCenter - deleteIcon.getIntrinsicHeight() / 2,
                                     holder.itemView.getRight() - padding,
                                     topCenter + deleteIcon.getIntrinsicHeight() / 2);
                deleteIcon.draw(c);
            }
        }

        // The background and icon are drawn first, and super then applies the row offset, so the
        // painted area shows as the row slides left.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // The second argument, the swipe direction, is not used; only left swipes are enabled
        // anyway.
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    public interface Listener {
        void onItemSwiped(int position);

        void onItemMoved(int from, int to);
    }
}
