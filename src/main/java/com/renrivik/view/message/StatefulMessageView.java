package com.renrivik.view.message;

/**
 * A row whose reveal and show more/less state outlives the view, which is recycled.
 */
public interface StatefulMessageView {

    void restoreState(ViewState state);

    void setOnViewStateChangedListener(OnViewStateChangedListener listener);

    interface OnViewStateChangedListener {
        void onRevealChanged(boolean isRevealed);

        void onShowMoreChanged(boolean isShowMore);
    }

    /**
     * Revealed: the preview (image, card body) is shown. Show more: the long text is expanded.
     */
    class ViewState {
        private boolean revealed;
        private boolean showMore;

        public ViewState(boolean revealed, boolean showMore) {
            this.revealed = revealed;
            this.showMore = showMore;
        }

        public boolean isRevealed() {
            return revealed;
        }

        public void setRevealed(boolean revealed) {
            this.revealed = revealed;
        }

        public boolean isShowMore() {
            return showMore;
        }

        public void setShowMore(boolean showMore) {
            this.showMore = showMore;
        }
    }
}
