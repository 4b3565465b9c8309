/*
 * Keeps the selection state for the thumbnail grid: a sorted set of selected page positions and a
 * selection-mode flag. Holders take this state when registered, and switching the mode re-applies
 * it to every tracked holder that is still alive. Leaving selection mode also clears the selected
 * pages.
 */
package com.pspdfkit.framework;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.TreeSet;

/**
 * Tracks the thumbnail grid's bound view holders and the pages picked while in selection mode.
 */
public final class ThumbnailAdapter {

    public final ViewHolderTracker tracker = new ViewHolderTracker();
    /**
     * TreeSet keeps the selected positions in ascending order.
     */
    public final Set<Integer> selectedPages = new TreeSet<>();
    private boolean selectionMode;

    public final void setGridAdapter(ThumbnailGridAdapter adapter) {
        tracker.adapter = adapter;
    }

    /** A freshly bound holder takes the current selection mode and shows its page's state. */
    public final void registerHolder(ThumbnailViewHolder holder) {
        holder.selected = selectionMode;
        // The activated state shows whether this holder's adapter position is in the selected set.
        holder.itemView.setActivated(selectedPages.contains(holder.getAdapterPosition()));
    }

    public final void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            // Clearing happens before the holders are refreshed, so every live holder loses its
            // activated state.
            selectedPages.clear();
        }
        for (int i = 0; i < tracker.viewHolders.size(); i++) {
            // Holders are weakly held, so entries whose holder was collected are skipped.
            ThumbnailViewHolder holder = tracker.viewHolders.valueAt(i).get();
            if (holder != null) {
                registerHolder(holder);
            }
        }
    }

    public final void toggleSelection(ThumbnailViewHolder holder) {
        final int page = holder.getAdapterPosition();
        // remove returns false when the page was not selected, so one call toggles: an absent page
        // is added and a present one is dropped.
        if (!selectedPages.remove(page)) {
            selectedPages.add(page);
        }
        holder.itemView.setActivated(selectedPages.contains(page));
    }

    public static final class ViewHolderTracker {
        public final SparseArray<WeakReference<ThumbnailViewHolder>> viewHolders = new SparseArray<>();
        public ThumbnailGridAdapter adapter;
    }
}
