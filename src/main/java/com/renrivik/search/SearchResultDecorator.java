package com.renrivik.search;

import android.text.SpannableString;

/**
 * A search result with its display title, highlighted for the current query.
 */
public class SearchResultDecorator {

	private final SearchResultListItem item;
	private final SpannableString displayTitle;

	public SearchResultDecorator(SearchResultListItem item, SpannableString displayTitle) {
		this.item = item;
		this.displayTitle = displayTitle;
	}

	public SearchResultListItem getItem() {
		return item;
	}

	public SpannableString getDisplayTitle() {
		return displayTitle;
	}
}
