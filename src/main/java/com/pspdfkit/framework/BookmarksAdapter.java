/*
 * Backs a RecyclerView of bookmarks that can be reordered by dragging and removed by swiping.
 * Moves change the list at once, but the listener learns the new order only when editing is turned
 * off. A swipe removes a bookmark only if the listener agrees, and clicks go straight to the
 * listener with the bookmark and its position.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.bookmarks.Bookmark;

import java.util.Collections;
import java.util.List;

public final class BookmarksAdapter extends RecyclerView.Adapter implements ItemTouchCallback.Listener {
    /**
     * Callers assign this without any notify call; onItemMoved and onItemSwiped change it in
     * place, so it must be mutable.
     */
    public List<Bookmark> bookmarks;
    private BookmarksAdapter.BookmarkListener listener;
    private boolean editing;
    private boolean hasMoved;
    public int backgroundColor;
    public int titleColor;
    public int subtextColor;
    private Context context;

    public BookmarksAdapter(Context context, BookmarksAdapter.BookmarkListener listener) {
        this.editing = false;
        this.hasMoved = false;
        this.context = context;
        this.bookmarks = Collections.emptyList();
        this.listener = listener;
        // Ids come from the bookmark UUID's hash, so they follow a bookmark as it moves, not its
        // position.
        this.setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return this.bookmarks.size();
    }

    @Override
    public final long getItemId(int position) {
        return (long) this.bookmarks.get(position).getUuid().hashCode();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View card = LayoutInflater.from(parent.getContext()).inflate(R.layout.pspdf__outline_bookmarks_list_item, parent, false);
        return new BookmarksAdapter.BookmarkViewHolder(card);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BookmarksAdapter.BookmarkViewHolder holder = (BookmarksAdapter.BookmarkViewHolder) viewHolder;
        Bookmark bookmark = this.bookmarks.get(position);
        // An unnamed bookmark shows only its one-based page number, centred vertically (gravity
        // 16), with the subtext gone. A named one shows the name above the page number.
        if (bookmark.getName() == null) {
            holder.subtextView.setVisibility(8);
            holder.titleView.setText(context.getResources().getString(R.string.pspdf__annotation_list_page, new Object[]{bookmark.getPage() + 1}));
            holder.titleView.setGravity(16);
        } else {
            holder.subtextView.setVisibility(0);
            holder.titleView.setText(bookmark.getName());
            holder.subtextView.setText(context.getResources().getString(R.string.pspdf__annotation_list_page, new Object[]{bookmark.getPage() + 1}));
            holder.titleView.setGravity(Gravity.BOTTOM);
            holder.subtextView.setGravity(Gravity.TOP);
        }

        holder.itemView.setBackgroundColor(this.backgroundColor);
        holder.titleView.setTextColor(this.titleColor);
        holder.subtextView.setTextColor(this.subtextColor);
        // setEditing rebinds every row so the handles appear or hide.
        holder.dragHandle.setVisibility(this.editing ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onItemMoved(int fromPosition, int toPosition) {
        // Adjacent swaps bubble the item to its target and shift the items between by one: moving
        // 0 to 3 turns A, B, C, D into B, C, D, A.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; ++i) {
                Collections.swap(this.bookmarks, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; --i) {
                Collections.swap(this.bookmarks, i, i - 1);
            }
        }

        this.notifyItemMoved(fromPosition, toPosition);
        // The listener is not told here; setEditing(false) reports the order once any move has
        // happened.
        this.hasMoved = true;
    }

    @Override
    public final void onItemSwiped(int index) {
        Bookmark bookmark = this.bookmarks.get(index);
        // Without a listener, or when it returns false, the bookmark stays in the list.
        if (this.listener != null ? this.listener.onBookmarkRemoveRequested(bookmark) : false) {
            this.bookmarks.remove(index);
            this.notifyItemRemoved(index);
        }
    }

    public final void setEditing(boolean editing) {
        if (editing != this.editing) {
            this.editing = editing;
            this.notifyDataSetChanged();
            if (editing) {
                // Entering editing clears the flag so only moves from this session are reported.
                this.hasMoved = false;
            } else if (this.hasMoved && this.listener != null) {
                // Every bookmark is reported with its new index, not only moved ones: one move in
                // a four-item list gives four calls.
                for (int i = 0; i < this.bookmarks.size(); ++i) {
                    this.listener.onBookmarkMoved(this.bookmarks.get(i), i);
                }
            }

        }
    }

    public interface BookmarkListener {
        void onBookmarkClicked(Bookmark bookmark, int i);

        boolean onBookmarkRemoveRequested(Bookmark bookmark);

        void onBookmarkMoved(Bookmark bookmark, int i);
    }

    public final class BookmarkViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView subtextView;
        public final ImageView dragHandle;

        BookmarkViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.pspdf__bookmark_list_item_title);
            this.subtextView = (TextView) view.findViewById(R.id.pspdf__bookmark_list_item_subtext);
            this.dragHandle = (ImageView) view.findViewById(R.id.pspdf__bookmark_list_drag_handle);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so it reflects moves and removals since
                    // binding.
                    if (BookmarksAdapter.this.listener != null) {
                        int position = BookmarkViewHolder.this.getAdapterPosition();
                        BookmarksAdapter.this.listener.onBookmarkClicked(BookmarksAdapter.this.bookmarks.get(position), position);
                    }

                }
            });
        }
    }
}
