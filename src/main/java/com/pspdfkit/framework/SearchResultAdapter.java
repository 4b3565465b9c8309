/*
 * Fills a list view with search results, one row per result, each showing its page number and a
 * text snippet with the matched range highlighted. Rows are inflated from the given layout and
 * colored from a SearchHighlightStyle once, when they are created. They are then reused through a
 * view holder kept in the view's tag. Results live in a public list that callers fill, and the
 * adapter reads it on every call.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.document.search.PSPDFSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used for displaying search results.
 */
public final class SearchResultAdapter extends BaseAdapter {

    /**
     * One span pair serves all rows; each row attaches it to its own new SpannableString.
     */
    public final BackgroundColorSpan backgroundSpan;
    public final ForegroundColorSpan foregroundSpan;
    /**
     * Filled by callers directly; getCount and getView read it each time they run.
     */
    public final List<PSPDFSearchResult> results = new ArrayList<PSPDFSearchResult>();
    private final int itemLayoutId;
    private final LayoutInflater inflater;
    private final View parentView;

    private SearchHighlightStyle highlightStyle;

    public SearchResultAdapter(View view, SearchHighlightStyle highlightStyle, int itemLayoutId) {
        this.parentView = view;
        this.inflater = (LayoutInflater) this.parentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.backgroundSpan = new BackgroundColorSpan(highlightStyle.highlightColor);
        this.foregroundSpan = new ForegroundColorSpan(highlightStyle.focusColor);
        this.highlightStyle = highlightStyle;
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public final int getCount() {
        return results.size();
    }

    @Override
    public final Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids come from the result's hashCode, so two results with equal hashes share an id.
        return results.get(position).hashCode();
    }

    @Override
    public final View getView(int position, View recyclableView, ViewGroup parent) {
        // Colors and the holder are set only when a row is inflated; recycled rows keep the ones
        // they already have.
        if (recyclableView == null) {
            recyclableView = inflater.inflate(itemLayoutId, parent, false);
            recyclableView.setBackgroundColor(highlightStyle.background);
            recyclableView.setTag(new SearchResultViewHolder((TextView) recyclableView.findViewById(R.id.pspdf__search_item_page),
                    (TextView) recyclableView.findViewById(R.id.pspdf__search_item_snippet), highlightStyle));
        }
        final SearchResultViewHolder holder = (SearchResultViewHolder) recyclableView.getTag();
        PSPDFSearchResult result = results.get(position);
        // The item layout may lack either text view; a missing view is skipped.
        if (holder.pageView != null) {
            // Page numbers are zero-based, so page 0 is shown as page 1.
            holder.pageView.setText(parentView.getResources().getString(R.string.pspdf__page_with_number, result.pageNumber + 1));
        }
        if (holder.snippetView != null) {
            if (result.snippet != null) {
                final PSPDFSearchResult.PSPDFSnippet snippet = result.snippet;
                SpannableString spannableString = new SpannableString(snippet.text);
                int start = snippet.rangeInSnippet.getStartPosition();
                int end = snippet.rangeInSnippet.getEndPosition();
                // Both spans cover the matched range. For the snippet "the quick fox" with range 4
                // to 9, "quick" gets the highlight background and the focus text color.
                spannableString.setSpan(backgroundSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(foregroundSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.snippetView.setText(spannableString);
            } else {
                // Clears snippet text left over from a recycled row.
                holder.snippetView.setText("");
            }
        }
        return recyclableView;
    }

    /**
     * Row colors: background fills each row, snippetColor and pageColor tint the two text views,
     * and highlightColor and focusColor mark the matched range.
     */
    public static final class SearchHighlightStyle {
        public int background;
        public int focusColor;
        public int highlightColor;
        public int snippetColor;
        public int pageColor;
    }

    static final class SearchResultViewHolder {

        public final TextView pageView;
        public final TextView snippetView;

        private SearchResultViewHolder(TextView pageView, TextView snippetView, SearchHighlightStyle highlightStyle) {
            this.snippetView = snippetView;
            this.pageView = pageView;
            if (this.snippetView != null) {
                this.snippetView.setTextColor(highlightStyle.snippetColor);
            }
            if (this.pageView != null) {
                this.pageView.setTextColor(highlightStyle.pageColor);
            }
        }
    }
}
