/*
 * A recycler view whose items sit in a grid with a fixed column count, set once in the
 * constructor. It also declares the callbacks a thumbnail grid reports: page clicks, long clicks
 * and selection changes.
 */
package com.pspdfkit.framework.views.document.editor;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/** The grid of page thumbnails, a fixed number of columns wide. */
public class ThumbnailGridRecyclerView extends RecyclerView {

    public interface Listener {
        void onPageClick(int pageIndex);

        void onPageLongClick(int pageIndex);

        void onPageSelectionStateChanged();
    }

    public ThumbnailGridRecyclerView(Context context, int columns) {
        super(context);
        setLayoutManager(new GridLayoutManager(context, columns));
    }
}
