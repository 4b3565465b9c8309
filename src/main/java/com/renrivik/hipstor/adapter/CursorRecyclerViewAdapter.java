package com.renrivik.hipstor.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * Adapter over a RecyclerViewCursor with an optional header row. When hasHeader() is true, the
 * header takes adapter position 0 and cursor rows follow it.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, RC extends CursorRecyclerViewAdapter.RecyclerViewCursor>
        extends RecyclerView.Adapter<VH> {

    public static final int HEADER_COUNT = 1;

    protected RC cursor;                    // current cursor
    private final String idColumnName;              // name of the column containing the ID
    protected int rowIdColumn;          // idColumn for the cursor
    protected boolean isDataValid;          // if true, the cursor is valid
    protected CursorChangedListener cursorChangedListener;// callback for cursor change events

    public CursorRecyclerViewAdapter(RC cursor, String idColumnName) {
        this.cursor = cursor;
        isDataValid = cursor != null;
        this.idColumnName = idColumnName;
        // With no cursor, the id column index is -1 and isDataValid stays false, so getCount()
        // reports 0 rows.
        rowIdColumn = isDataValid ? cursor.getColumnIndex(idColumnName) : -1;
    }

    public RecyclerViewCursor getCursor() {
        return cursor;
    }

    protected void setCursor(RC newCursor) {
        RC oldCursor = cursor;
        cursor = newCursor;
        // The id column is looked up again for every new cursor, because its index may differ from
        // the previous cursor's.
        rowIdColumn = newCursor.getColumnIndexOrThrow(idColumnName);
        isDataValid = true;

        if (cursorChangedListener != null) {
            // The listener runs after the fields point at the new cursor, so it sees the updated
            // adapter state.
            cursorChangedListener.onCursorChanged(newCursor, oldCursor);
        }
    }

    protected void setCursorChangedListener(CursorChangedListener cursorChangedListener) {
        this.cursorChangedListener = cursorChangedListener;
    }

    public int getRowIdColumn() {
        return rowIdColumn;
    }

    /**
     * @return Whether the Adapter shows a header row
     */
    public abstract boolean hasHeader();

    @Override
    public int getItemCount() {
        // The header is counted even when there is no data. For example, a header plus 10 cursor
        // rows gives 11 items; a header and no cursor gives 1.
        int count = hasHeader() ? HEADER_COUNT : 0;
        return count + getCount();
    }

    public boolean isHeader(int position) {
        return hasHeader() && position == 0;
    }

    @Override
    public long getItemId(int position) {
        int positionAdjustment = hasHeader() ? HEADER_COUNT : 0;
        // The header row shifts cursor rows by one. With a header, adapter position 3 reads cursor
        // row 2. The header, a missing cursor, or a failed move all yield -1.
        if (isDataValid && !isHeader(position) && cursor.moveToPosition(position-positionAdjustment)) {
            // The id is the hashCode of the id column's string, widened to long.
            return cursor.getString(rowIdColumn).hashCode();
        } else {
            return -1;
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Stable ids are always turned on, whatever argument is passed, because getItemId derives
        // ids from the row id column.
        super.setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Binding needs a current cursor; callers must not bind after swapCursor(null).
        if (!isDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        onBindViewHolder(holder, cursor);
    }

    public abstract void onBindViewHolder(VH holder, RecyclerViewCursor cursor);

    /**
     * Change the underlying cursor to a new cursor. If there is an existing cursor it will be
     * closed.
     *
     * @param cursor The new cursor to be used
     */
    public void changeCursor(RC cursor) {
        // The old cursor is closed only when a different instance was swapped out. swapCursor
        // returns null for the same instance, so the cursor still in use stays open.
        RecyclerViewCursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Swap in a new Cursor, returning the old Cursor.  Unlike
     * {@link #changeCursor(com.renrivik.hipstor.adapter.CursorRecyclerViewAdapter.RecyclerViewCursor)}, the returned old Cursor is <em>not</em>
     * closed.
     *
     * @param newCursor The new cursor to be used.
     * @return Returns the previously set Cursor, or null if there was not one.
     * If the given new Cursor is the same instance is the previously set
     * Cursor, null is also returned.
     */
    protected RecyclerViewCursor swapCursor(RC newCursor) {
        // Passing the cursor already held does nothing: there is no notify and nothing is returned
        // for closing.
        if (newCursor == cursor) {
            return null;
        }
        RecyclerViewCursor oldCursor = cursor;
        if (newCursor != null) {
            setCursor(newCursor);
        } else {
            // A null cursor empties the data. After this, getItemCount() counts only the header,
            // if any.
            rowIdColumn = -1;
            isDataValid = false;
        }
        notifyDataSetChanged();
        return oldCursor;
    }

    public void close() {
        // An already closed cursor is left alone, so close() may be called repeatedly.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * @return See {@link RecyclerViewCursor#getCount()}
     */
    public final int getCount() {
        if (isDataValid) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    public interface RecyclerViewCursor {
        boolean isClosed();
        void close();
        int getCount();

        Cursor getRawCursor();

        boolean moveToNext();

        boolean moveToPrevious();

        boolean moveToPosition(int position);

        int getColumnIndex(String cursorColumnId);

        int getColumnIndexOrThrow(String idColumnName);

        int getPosition();

        String getString(int idColumnIndex);

        String getFirstId();
    }

    public interface CursorChangedListener<RC extends RecyclerViewCursor> {
        void onCursorChanged(RC newCursor, RC oldCursor);
    }
}
