/*
 * Feeds a RecyclerView message list from a message cursor, with one header row at adapter position
 * 0 that shows history loading, a retry prompt, or nothing. Data rows sit one position lower in
 * the cursor, so each position lookup subtracts one. Per-message reveal and show-more flags live
 * in a static map keyed by message id. View holders update that map through the
 * MessageViewStateListManager callbacks, and binding reads it back. A swap to a cursor whose first
 * id differs and which has more rows is announced as a range insert at the top, not as a full
 * refresh.
 */
package com.renrivik.adapters;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.renrivik.hipstor.adapter.CursorRecyclerViewAdapter;
import com.renrivik.hipstor.adapter.MessageDataAdapter;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.MessageDataMapper;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.view.message.CodeSnippetMessageView;
import com.renrivik.view.message.MessageListHeaderView;
import com.renrivik.view.message.MessageListViewFactory;
import com.renrivik.view.message.RetryMessageListener;
import com.renrivik.view.message.StatefulMessageView;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MessageAdapter extends MessageDataAdapter<MessageListViewHolder, MessageCursor> implements MessageViewStateListManager {

    /**
     * Shared by every adapter instance and created by the first constructor call, so the flags
     * outlive any one adapter; entries are added per message id and are never removed here.
     */
    static Map<String, StatefulMessageView.ViewState> viewStates;

    private final MessageListViewFactory viewFactory;
    private final RenriVikPrefs prefs;
    private final RetryMessageListener retryMessageListener;
    private View.OnClickListener retryHistoryClickListener;
    /**
     * Current header mode; it starts HIDDEN and is pushed into the position-0 view each time that
     * row binds.
     */
    private MessageListHeaderView.State headerState;
    private final CodeSnippetMessageView.CodeSnippetClickListener codeClickListener;

    public MessageAdapter(final MessageListViewFactory messageListViewFactory,
                          final RenriVikPrefs prefs,
                          final RetryMessageListener retryMessageListener,
                          final View.OnClickListener retryHistoryClickListener,
                          final CursorRecyclerViewAdapter.CursorChangedListener cursorChangedListener,
                          final CodeSnippetMessageView.CodeSnippetClickListener codeClickListener) {
        // Starts with no cursor; rows appear once changeCursor supplies one.
        super(null);
        if (viewStates == null) {
            viewStates = new HashMap<String, StatefulMessageView.ViewState>();
        }
        this.viewFactory = messageListViewFactory;
        this.prefs = prefs;
        this.retryMessageListener = retryMessageListener;
        this.retryHistoryClickListener = retryHistoryClickListener;
        this.headerState = MessageListHeaderView.State.HIDDEN; 
        this.codeClickListener = codeClickListener;
        // With stable ids on, RecyclerView matches rows across cursor swaps by id rather than by
        // position.
        setHasStableIds(true);
        setCursorChangedListener(cursorChangedListener);
    }

    @Override
    public void onBindViewHolder(MessageListViewHolder viewHolder, int position) {
        if (isHeader(position)) {
            if (viewHolder instanceof MessageListHeaderViewHolder) {
                // header view state
                final MessageListHeaderViewHolder headerHolder = (MessageListHeaderViewHolder) viewHolder;
                headerHolder.view.setState(headerState);
                headerHolder.view.setOnRetryClickListener(retryHistoryClickListener);
            } else {
                // A header position always needs the holder built for a MessageListHeaderView; any
                // other holder aborts binding.
                throw new RuntimeException("Unknown header ViewHolder");
            }
        } else {
        // normal data
        // correct to account for header if present
            super.onBindViewHolder(viewHolder, position - 1);
        }
    }
    
    /**
     * Each header setter only changes headerState and asks for position 0 to be rebound, which
     * applies the new state to the header view.
     */
    public void showLoadingHistory() {
        headerState = MessageListHeaderView.State.LOADING;
        notifyItemChanged(0);
    }

    public void showHistoryFailed() {
        headerState = MessageListHeaderView.State.RETRY;
        notifyItemChanged(0);
    }

    public void hideHeader() {
        headerState = MessageListHeaderView.State.HIDDEN;
        notifyItemChanged(0);
    }

    /**
     * Binds a data row from the adapter's cursor at its current row: the message, the one before
     * it (null for the first row), the stored view state, and this adapter as the receiver of
     * later state changes.
     */
    @Override
    public void onBindViewHolder(final MessageListViewHolder holder, final CursorRecyclerViewAdapter.RecyclerViewCursor c) {
        if (holder instanceof MessageViewHolder) {
            final MessageViewHolder viewHolder = (MessageViewHolder) holder;
            final RenriVikMessage message = cursor.getMessage();
            final RenriVikMessage previousMessage = cursor.getPreviousMessage();
            viewHolder.setMessage(message);
            viewHolder.setPreviousImage(previousMessage);
            // The holder reports toggles back to onRevealChanged and onShowMoreChanged using its
            // adapter position.
            viewHolder.setStateListManager(this);
            viewHolder.restoreState(getState(message));
        } else {
            throw new RuntimeException("Unknown ViewHolder type!");
        }
    }

    /**
     * Position 0 gets the factory's header type; any other position p uses the type of the message
     * at cursor row p - 1, so position 3 asks about row 2.
     */
    @Override
    public int getItemViewType(int position) {
        int vt;
        if (isHeader(position)) {
            vt = viewFactory.getHeaderViewType();
        } else {
            RenriVikMessage msg = getItem(position - 1);
            vt = viewFactory.getMessageViewType(msg);
        }
        return vt;
    }

    @Override
    public MessageListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = viewFactory.createViewForType(viewGroup.getContext(), viewType, retryMessageListener, codeClickListener);
        // The holder class follows the created view's class, not viewType, so the factory must
        // return a MessageListHeaderView for the header type or header binding throws.
        MessageListViewHolder holder = view instanceof MessageListHeaderView ?
                new MessageListHeaderViewHolder(view) :
                new MessageViewHolder(view);
        return holder;
    }

    /**
     * Takes an adapter position as a view holder reports it, so the header row is dropped before
     * the lookup.
     */
    private StatefulMessageView.ViewState getState(final int position) {
        return getState(getItem(position - 1));
    }

    /**
     * A new state is revealed unless the hide-previews preference is on, and it starts collapsed.
     * While that preference is on, every lookup replaces the stored state with one that is not
     * revealed and keeps only the show-more flag. A null message yields null.
     */
    private StatefulMessageView.ViewState getState(final RenriVikMessage msg) {
        StatefulMessageView.ViewState viewState = null;
        if (msg != null) {
            // Keyed by messageId, so a message keeps its flags across cursor swaps and adapter
            // instances.
            viewState = viewStates.get(msg.messageId);
            if (viewState == null) {
                viewState = new StatefulMessageView.ViewState(!prefs.defaultHideImagePreviews().get(), false);
                viewStates.put(msg.messageId, viewState);
            } else if (prefs.defaultHideImagePreviews().get()) {
                viewState = new StatefulMessageView.ViewState(false, viewState.isShowMore());
                viewStates.put(msg.messageId, viewState);
            }
        }
        return viewState;
    }

    @Override
    public void onRevealChanged(final int position, boolean isRevealed) {
        // getState yields null when no message can be read at the position, for example while the
        // data is not valid; the toggle is then dropped.
        final StatefulMessageView.ViewState viewState = getState(position);
        if (viewState != null) {
            viewState.setRevealed(isRevealed);
        }
    }

    @Override
    public void onShowMoreChanged(final int position, final boolean isShowMore) {
        final StatefulMessageView.ViewState viewState = getState(position);
        if (viewState != null) {
            viewState.setShowMore(isShowMore);
        }
    }

    /**
     * Returns null while isDataValid is false; otherwise reads by cursor row without changing the
     * cursor's current row.
     */
    public RenriVikMessage getItem(int position) {
        return isDataValid ? cursor.getMessage(position) : null;
    }

    @Override
    public void changeCursor(MessageCursor cursor) {
        super.changeCursor(cursor);
    }
    
    /**
     * A closed incoming cursor is handed straight back and nothing changes. When the current
     * cursor is open, its first id differs, and the new cursor is larger, the extra rows are taken
     * as added at the top. With 20 old rows and 25 new, positions 1 to 5 are announced as
     * inserted. Position 6, the former first message, is rebound because it now has a previous
     * message. In every other case the superclass swap runs.
     */
    @Override
    protected CursorRecyclerViewAdapter.RecyclerViewCursor swapCursor(MessageCursor cursor) {
        if (cursor.isClosed()) {
            // ignore closed cursors
            return cursor;
        }
        CursorRecyclerViewAdapter.RecyclerViewCursor result;
        if (this.cursor == null || !this.cursor.isClosed()) {
            // getFirstId moves both cursors to their first row; an empty cursor gives null, and
            // two nulls count as equal.
            if (this.cursor == null || StringUtils.equals(this.cursor.getFirstId(), cursor.getFirstId())) {
                result = super.swapCursor(cursor); // default processing when cursor first id match (or was null)
            } else {
                if (cursor.getCount() > this.cursor.getCount()) {
                    // the new cursor has more items than the current one:
                    // take it over and notify only the inserted range at the top
                    CursorRecyclerViewAdapter.RecyclerViewCursor oldCursor = this.cursor;
                    int initialMessageListSize = oldCursor.getCount();
                    setCursor(cursor);
                    int actualInserted = cursor.getCount() - initialMessageListSize;
                    // The range starts at 1 because position 0 is the header.
                    notifyItemRangeInserted(1, actualInserted);
                    // refresh the previously first item
                    notifyItemChanged(actualInserted + 1);
                    result = oldCursor;
                } else {
                    result = super.swapCursor(cursor); // default processing if the new cursor has no more messages
                }
            }
        } else {
            result = super.swapCursor(cursor); // default processing when old cursor was closed
        }
        return result;
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

    /**
     * Wraps a plain Android Cursor so the rest of the adapter works only through MessageCursor.
     */
    public void changeCursor(Cursor cursor) {
        changeCursor(new AndroidMessageCursor(cursor));
    }
    
    /**
     * Adapts an Android Cursor to MessageCursor; most methods delegate directly, and the message
     * readers put back any row position they move.
     */
    private class AndroidMessageCursor implements MessageCursor {
        
        Cursor cursor;

        public AndroidMessageCursor(Cursor c) {
            super();
            this.cursor = c;
        }

        @Override
        public RenriVikMessage getMessage(int position) {
            // Saving and restoring the row keeps random access from getItem from disturbing a bind
            // that reads the current row.
            final int currentPos = cursor.getPosition();
            cursor.moveToPosition(position);
            RenriVikMessage result = getMessage();
            cursor.moveToPosition(currentPos);
            return result;
        }

        @Override
        public RenriVikMessage getMessage() {
            return MessageDataMapper.fromData(MessageAdapter.this.getMessageData());
        }
        
        @Override
        public RenriVikMessage getPreviousMessage() {
            RenriVikMessage previousMessage;
            // Row 0 has no predecessor; otherwise the cursor steps back, reads, and steps forward
            // again, ending on the row being bound.
            if (cursor.getPosition() == 0) {
                previousMessage = null;
            } else {
                cursor.moveToPrevious();
                previousMessage = getMessage();
                cursor.moveToNext();
            }
            return previousMessage;
        }

        @Override
        public String getFirstId() {
            // Leaves the cursor on its first row; returns null for an empty cursor.
            return cursor.moveToFirst() ? cursor.getString(MessageAdapter.this.getRowIdColumn()) : null;
        }

        @Override
        public boolean isClosed() {
            return cursor.isClosed();
        }

        @Override
        public void close() {
            cursor.close();
        }
        
        @Override
        public int getColumnIndex(String idColumnName) {
            return cursor.getColumnIndex(idColumnName);
        }

        @Override
        public int getColumnIndexOrThrow(String idColumnName) {
            return cursor.getColumnIndexOrThrow(idColumnName);
        }

        @Override
        public boolean moveToPosition(int position) {
            return cursor.moveToPosition(position);
        }

        @Override
        public String getString(int rowIdColumn) {
            return cursor.getString(rowIdColumn);
        }

        @Override
        public int getCount() {
            return cursor.getCount();
        }
        
        @Override
        public boolean moveToPrevious() {
            return cursor.moveToPrevious();
        }

        @Override
        public boolean moveToNext() {
            return cursor.moveToNext();
        }

        @Override
        public int getPosition() {
            return cursor.getPosition();
        }

        @Override
        public Cursor getRawCursor() {
            return cursor;
        }
    }
}
