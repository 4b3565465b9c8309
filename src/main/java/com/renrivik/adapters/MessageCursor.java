package com.renrivik.adapters;

import com.renrivik.hipstor.adapter.CursorRecyclerViewAdapter;
import com.renrivik.model.RenriVikMessage;

/**
 * A cursor over messages: the message at a row, on the current row, and on the row before it
 * (null on the first row).
 */
public interface MessageCursor extends CursorRecyclerViewAdapter.RecyclerViewCursor {
    RenriVikMessage getMessage(int position);

    RenriVikMessage getMessage();

    RenriVikMessage getPreviousMessage();
}
