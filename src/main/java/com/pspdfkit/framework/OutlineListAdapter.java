/*
 * Flattens a tree of outline elements into a list for a ListView and binds each row to a title and
 * an optional page number. The constructor walks the tree once, depth first, and adds each element
 * before its children, so list positions follow the outline's reading order. getView then builds
 * rows from that fixed list. Indent comes from each entry's depth, and the page column is shown
 * only for go-to actions. The two public fields are read on every bind, so changes apply to rows
 * bound after them.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionType;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.document.OutlineElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the document outline list.
 */
public final class OutlineListAdapter extends BaseAdapter {
    /** Wrapper objects for the outline list elements. */
    static final class OutlineEntry implements Comparable {
        public final OutlineElement element;

        /**
         * Position in the parent's children list, counting siblings that were skipped for empty
         * titles, so indices can have gaps.
         */
        public final int index;

        /**
         * Nesting level: 0 for top-level elements, and one more for each level below.
         */
        public final int depth;

        @Override
        public final int compareTo(final Object another) {
            // Orders shallower entries first and breaks depth ties by sibling index; for example,
            // depth 0 index 3 sorts before depth 1 index 0.
            final OutlineEntry other = (OutlineEntry) another;
            if (depth == other.depth) {
                return index - other.index;
            }
            return depth - other.depth;
        }

        private OutlineEntry(final OutlineElement element, final int index, final int depth) {
            this.element = element;
            this.index = index;
            this.depth = depth;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            final OutlineEntry that = (OutlineEntry) o;

            // Only depth and index are compared, so different elements at the same level and
            // sibling position, such as the first children of two different parents, count as
            // equal.
            return ((depth == that.depth) && (index == that.index));
        }
    } // class OutlineEntry

    /** View holder pattern. */
    static final class OutlineViewHolder {
        public final TextView titleView;

        public final TextView pageNumberView;

        public OutlineViewHolder(final View view) {
            titleView = (TextView) view.findViewById(R.id.pspdf__outline_text);
            pageNumberView = (TextView) view.findViewById(R.id.pspdf__outline_page_number);
        }
    } // class OutlineViewHolder

    /** Layout inflater. */
    private final LayoutInflater inflater;

    /** List of outline elements. */
    private final ArrayList<OutlineEntry> entries;

    /** Width (in pixels) for indent offset. */
    private final int indentWidth;

    /** Default text color. */
    public int defaultTextColor;

    /** Whether page labels should be used in the outline. */
    public boolean usePageLabels;

    public OutlineListAdapter(final Context context, final List<OutlineElement> outlineElements) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Adds 16 dp of left padding per nesting level, converted to pixels once for the display
        // density.
        indentWidth = ViewUtils.dpToPx(context, 16);
        entries = new ArrayList<OutlineEntry>();

        final int elementCount = outlineElements.size();
        for (int i = 0; i < elementCount; i++) {
            final OutlineElement element = outlineElements.get(i);
            // Top-level elements start at depth 0 and use their list index as their sibling index.
            addOutlineElement(entries, element, i, 0);
        }
    }

    /**
     * Adds the element and then recurses into its children at depth + 1, which gives pre-order. An
     * element whose title is null or empty is dropped together with all its descendants, because
     * the recursion runs only inside the title check.
     */
    private static void addOutlineElement(final List<OutlineEntry> entries, final OutlineElement element, final int i, final int depth) {
        if ((element.getTitle() != null) && (element.getTitle().length() != 0)) {
            entries.add(new OutlineEntry(element, i, depth));
            final List<OutlineElement> children = element.getChildren();
            for (int j = 0, childCount = children.size(); j < childCount; j++) {
                final OutlineElement currentChild = children.get(j);
                addOutlineElement(entries, currentChild, j, depth + 1);
            }
        }
    }

    @Override
    public final int getCount() {
        return entries.size();
    }

    @Override
    public final Object getItem(final int position) {
        return getOutlineElement(position);
    }

    public final OutlineElement getOutlineElement(final int position) {
        return entries.get(position).element;
    }

    @Override
    public final long getItemId(final int position) {
        // Ids come from the entry object's own hash. Entries are built once in the constructor and
        // never replaced, so a row's id stays the same for the adapter's lifetime.
        return entries.get(position).hashCode();
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View entryView = convertView;
        // Recycled rows already carry their holder in the tag, and only freshly inflated rows need
        // one, so the tag can be read unconditionally below.
        if (entryView == null) {
            entryView = inflater.inflate(R.layout.pspdf__outline_pager_outline_list_item, parent, false);
            entryView.setTag(new OutlineViewHolder(entryView));
        }

        final OutlineViewHolder viewHolder = (OutlineViewHolder) entryView.getTag();
        final OutlineEntry entry = entries.get(position);
        viewHolder.titleView.setText(entry.element.getTitle());
        // Indent grows with depth: depth 2 gives twice indentWidth, that is 32 dp of left padding.
        viewHolder.titleView.setPadding(indentWidth * entry.depth, 0, 0, 0);
        // An element color equal to Color.BLACK counts as unset and falls back to
        // defaultTextColor.
        viewHolder.titleView.setTextColor((entry.element.getColor() != Color.BLACK) ? entry.element.getColor() : defaultTextColor);
        // A null family keeps the default typeface and applies the element's style int to it.
        viewHolder.titleView.setTypeface(null, entry.element.getStyle());

        final Action action = entry.element.getAction();
        String pageLabel = null;
        // The page column appears only for go-to actions; any other action, or none, hides it.
        if ((action != null) && (action.getType() == ActionType.GOTO)) {
            viewHolder.pageNumberView.setVisibility(View.VISIBLE);
            // The element's own page label is used only when usePageLabels is on and a label
            // exists. Otherwise the action's 0-based page is shown 1-based, so page 4 displays as
            // "5".
            if (entry.element.getPageLabel() != null && usePageLabels) {
                pageLabel = entry.element.getPageLabel();
            } else {
                int page = ((GoToAction) action).getPage();
                pageLabel = String.valueOf(page + 1);
            }
            viewHolder.pageNumberView.setText(pageLabel);
            // Uses the same black-means-unset rule as the title, so the number matches the title's
            // color.
            viewHolder.pageNumberView.setTextColor((entry.element.getColor() != Color.BLACK) ? entry.element.getColor() : defaultTextColor);
        } else {
            // Must be set explicitly because a recycled row may still show the number of an
            // earlier go-to entry.
            viewHolder.pageNumberView.setVisibility(View.GONE);
        }

        return entryView;
    }
} // class OutlineListAdapter
