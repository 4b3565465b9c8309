/*
 * Holds the list's header row and keeps its view typed as MessageListHeaderView, so the adapter
 * can set its state and retry listener directly; any other view is rejected when the holder is
 * created.
 */
package com.renrivik.adapters;

import android.view.View;

import com.renrivik.view.message.MessageListHeaderView;

public class MessageListHeaderViewHolder extends MessageListViewHolder {
    
    MessageListHeaderView view;

    public MessageListHeaderViewHolder(View view) {
        super(view);
        if (view instanceof MessageListHeaderView) {
            this.view = (MessageListHeaderView) view;
        } else {
            throw new RuntimeException("Unexpected view type passed!");
        }
    }

}
