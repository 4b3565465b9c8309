/*
 * Scroll listener for a RecyclerView that asks its Interactor to load more once the first visible
 * item is within a threshold of the top. It only does so while the Interactor allows it and the
 * list is not at its end.
 */
package com.renrivik.util;

import android.support.v7.widget.RecyclerView;

public class TopEagerLoadingListener extends RecyclerView.OnScrollListener {

    private Interactor interactor;
    private final int loadingThreshold;
    private int firstVisibleItemPosition;

    public TopEagerLoadingListener(Interactor interactor, int loadingThreshold){
        this.interactor = interactor;
        this.loadingThreshold = loadingThreshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Read before the check because topHasBeenReached uses this cached value.
        firstVisibleItemPosition = interactor.getFirstVisibleItemPosition();
        if(shouldKickoffEagerAction( dx, dy )){
            interactor.onPerformEagerAction();
        }
    }

    private boolean shouldKickoffEagerAction( int dx, int dy ){
        // With a threshold of 5, a scroll that shows item 3 first triggers loading, while item 5
        // does not. The test is strictly below the threshold.
        return topHasBeenReached() &&
                interactor.shouldPerformEagerAction() &&
                !interactor.isEndOfList() &&
                (dx != 0 || dy != 0);
    }

    private boolean topHasBeenReached(){
        return firstVisibleItemPosition < loadingThreshold;
    }

    public static interface Interactor{
        boolean isEndOfList();
        boolean shouldPerformEagerAction();
        void onPerformEagerAction();
        int getFirstVisibleItemPosition();
    }
}
