/*
 * Ties a thumbnail grid cell to its adapter and the grid listener. On each bind it records itself
 * in the adapter's tracker under its adapter position, applies any pending highlight and registers
 * with the adapter. A click toggles selection while the holder is selected and otherwise reports a
 * page click. A long click reports only when the holder is not selected.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.PSPDFViewHolderBindDirtyReporter;
import android.view.View;

import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;

import java.lang.ref.WeakReference;

import rx.Subscription;

public final class ThumbnailViewHolder extends PSPDFViewHolderBindDirtyReporter implements View.OnClickListener, View.OnLongClickListener {
    @NonNull
    public final ThumbnailAdapter adapter;
    @Nullable
    public final ThumbnailGridRecyclerView.Listener listener;
    @Nullable
    public Bitmap thumbnail;
    @Nullable
    public Subscription subscription;
    boolean selected = false;

    public ThumbnailViewHolder(@NonNull View itemView,
                               @Nullable ThumbnailGridRecyclerView.Listener listener,
                               @NonNull ThumbnailAdapter adapter) {
        super(itemView);

        this.listener = listener;
        this.adapter = adapter;

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    protected final void onViewHolderBindDirty() {
        ThumbnailAdapter.ViewHolderTracker tracker = adapter.tracker;
        // A weak reference keeps the position-to-holder map from holding recycled holders alive.
        tracker.viewHolders.put(getAdapterPosition(), new WeakReference<>(this));
        // Highlight the pending position once its view holder gets bound.
        if (tracker.adapter.highlightedPosition != -1 && getAdapterPosition() == tracker.adapter.highlightedPosition) {
            ((PageThumbnailView) itemView).setHighlighted(true);
            // Resetting to -1 makes the highlight one-shot, for the first bind at that position
            // only. The cast above requires the item view to be a PageThumbnailView.
            tracker.adapter.highlightedPosition = -1;
        }
        adapter.registerHolder(this);
    }

    @Override
    public final void onClick(View v) {
        if (selected) {
            adapter.toggleSelection(ThumbnailViewHolder.this);
            if (listener != null) {
                listener.onPageSelectionStateChanged();
            }
        } else if (listener != null) {
            listener.onPageClick(getAdapterPosition());
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        if (!selected && listener != null) {
            listener.onPageLongClick(getAdapterPosition());
        }

        // Returning true consumes the long press, so no click follows it, even when nothing was
        // reported.
        return true;
    }
}
