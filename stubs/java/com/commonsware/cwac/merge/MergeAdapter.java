// Stand-in for com.commonsware.cwac.merge.MergeAdapter (not served): one list adapter that shows
// the adapters and views added to it one after another, in the order they were added, and follows
// the changes of the adapters it holds.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {
    private final List<ListAdapter> pieces = new ArrayList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /** The view shows as one row that cannot be clicked and is never recycled. */
    public void addView(final View view) {
        addAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object getItem(int position) {
                return view;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return view;
            }

            @Override
            public int getItemViewType(int position) {
                return AdapterView.ITEM_VIEW_TYPE_IGNORE;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                return false;
            }
        });
    }

    /** The piece holding a merged position, that position within it and its first view type. */
    private static final class Slot {
        ListAdapter adapter;
        int position;
        int typeOffset;
    }

    private Slot locate(int position) {
        Slot slot = new Slot();
        slot.position = position;
        for (ListAdapter piece : pieces) {
            int count = piece.getCount();
            if (slot.position < count) {
                slot.adapter = piece;
                return slot;
            }
            slot.position -= count;
            slot.typeOffset += piece.getViewTypeCount();
        }
        // A position past the last row throws here, unlike CWAC's MergeAdapter, where getItem and
        // getView return null, getItemId returns -1, getItemViewType returns -1 and isEnabled
        // returns false.
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Slot slot = locate(position);
        return slot.adapter.getItem(slot.position);
    }

    @Override
    public long getItemId(int position) {
        Slot slot = locate(position);
        return slot.adapter.getItemId(slot.position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Slot slot = locate(position);
        return slot.adapter.getView(slot.position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        int types = 0;
        for (ListAdapter piece : pieces) {
            types += piece.getViewTypeCount();
        }
        return Math.max(types, 1);
    }

    @Override
    public int getItemViewType(int position) {
        Slot slot = locate(position);
        int type = slot.adapter.getItemViewType(slot.position);
        return type < 0 ? type : slot.typeOffset + type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        for (ListAdapter piece : pieces) {
            if (!piece.areAllItemsEnabled()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        Slot slot = locate(position);
        return slot.adapter.isEnabled(slot.position);
    }
}
