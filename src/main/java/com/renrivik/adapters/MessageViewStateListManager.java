/*
 * Callback contract a message holder uses to report reveal and show-more toggles by adapter
 * position.
 */
package com.renrivik.adapters;

public interface MessageViewStateListManager {
    void onRevealChanged(final int position, final boolean isRevealed);

    void onShowMoreChanged(final int position, final boolean isShowMore);
}
