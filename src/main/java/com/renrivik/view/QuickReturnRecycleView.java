package com.renrivik.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.renrivik.hipstor.adapter.CursorRecyclerViewAdapter;

/**
 * RecyclerView that hides its returning header while the list scrolls towards the end and brings it
 * back when it scrolls towards the start, shows an empty view when it has no rows, and keeps
 * following the newest row when the data changes while the user is at the bottom.
 */
public class QuickReturnRecycleView extends RecyclerView implements CursorRecyclerViewAdapter.CursorChangedListener {
    /**
     * Rows from the end that still count as "at the bottom".
     */
    private static final int NEAR_BOTTOM_ROWS = 2;

    private QuickReturnToolbars returningView;
    private View emptyView;

    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public QuickReturnRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (returningView == null || dy == 0) {
                    return;
                }
                if (dy > 0 && !returningView.isHidden()) {
                    returningView.animateHidden();
                } else if (dy < 0 && returningView.isHidden()) {
                    returningView.animateVisible();
                }
            }
        });
    }

    public void setReturningView(QuickReturnToolbars returningView) {
        this.returningView = returningView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    public boolean isNearBottomOfList() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        return getAdapter() == null || layoutManager == null
                || layoutManager.findLastVisibleItemPosition() >= getAdapter().getItemCount() - 1 - NEAR_BOTTOM_ROWS;
    }

    /**
     * Runs before the adapter lays out the new rows, so the position still tells whether the user
     * was at the bottom.
     */
    @Override
    public void onCursorChanged(CursorRecyclerViewAdapter.RecyclerViewCursor newCursor, CursorRecyclerViewAdapter.RecyclerViewCursor oldCursor) {
        if (oldCursor != null && isNearBottomOfList()) {
            scrollToPosition(getAdapter().getItemCount() - 1);
        }
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
