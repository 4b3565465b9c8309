package com.renrivik.hipstor.adapter;

import android.support.v7.widget.RecyclerView;

import com.renrivik.hipstor.model.MessageData;

/**
 * Cursor adapter over chat_log rows, which are keyed by their cache id.
 */
public abstract class MessageDataAdapter<VH extends RecyclerView.ViewHolder, RC extends CursorRecyclerViewAdapter.RecyclerViewCursor>
        extends CursorRecyclerViewAdapter<VH, RC> {

    public MessageDataAdapter(RC cursor) {
        super(cursor, MessageData.COL_CACHE_ID);
    }

    /**
     * The message on the cursor's current row.
     */
    protected MessageData getMessageData() {
        return MessageData.CURSOR_MAP.call(cursor.getRawCursor());
    }
}
