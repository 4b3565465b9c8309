/*
 * Common base type for header and message holders, so one adapter can create and bind both.
 */
package com.renrivik.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MessageListViewHolder extends RecyclerView.ViewHolder {

    public MessageListViewHolder(View itemView) {
        super(itemView);
    }

}
