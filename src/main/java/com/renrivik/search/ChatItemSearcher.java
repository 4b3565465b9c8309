/*
 * Filters a fixed list of search items by a free-text query, treating each whitespace-separated
 * word as a further filter on the survivors of the previous one, so every word must match. The
 * query is trimmed, lowercased and accent-stripped. Each token is then routed by shape: a lone
 * "@", "@" plus one character, "@" plus more, a single character, or a longer word. The stored
 * list is copied first and left unchanged, and an empty query returns the whole copy.
 */
package com.renrivik.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ChatItemSearcher {
	
	/**
	 * Kept by reference, so changes the caller makes to this list show up in later searches.
	 */
	private List<SearchResultListItem> allSearchItems;
	
	public ChatItemSearcher(List<SearchResultListItem> items) {
		this.allSearchItems = items;
	}
	
	public List<SearchResultListItem> itemsMatchingQuery(String query) {
		String normalizedQuery = StringUtils.stripAccents(query.trim().toLowerCase(Locale.getDefault()));
		
		List<SearchResultListItem> filteredItems = new ArrayList<SearchResultListItem>(allSearchItems);
		String[] queryTokens = StringUtils.split(normalizedQuery);
		
		for (String queryToken : queryTokens) {
			if (queryToken.equals("@")) {
				filteredItems = this.removeNonMatchingItemsForNakedAtSearch(filteredItems);
			} else if (queryToken.startsWith("@")) {				
				// a search starting with "@" matches the mention name against the text after the "@"
				String secondaryToken = queryToken.substring(1);
				
				if (secondaryToken.length() == 1) {
					filteredItems = this.removeNonMatchingItemsForSingleCharacterAtSearch(queryToken, secondaryToken, filteredItems); 
				} else {
					filteredItems = this.removeNonMatchingItemsFromResults(queryToken, secondaryToken, filteredItems);
				}
			} else if (queryToken.length() == 1) {
				filteredItems = this.removeNonMatchingItemsFromResultsSingleChar(queryToken, filteredItems);
			} else {
				filteredItems = this.removeNonMatchingItemsFromResults(queryToken, queryToken, filteredItems);
			}
		}
		
		return filteredItems;
	}
	
	private List<SearchResultListItem> removeNonMatchingItemsFromResults(String queryToken, String secondaryToken, List<SearchResultListItem> searchResultItems) {
		
		List<SearchResultListItem> filteredItems = new ArrayList<SearchResultListItem>();
		
		for (SearchResultListItem item : searchResultItems) {
			if (item.getSecondarySearchValue().contains(secondaryToken) || item.getNormalizedTitle().contains(queryToken)) {
				filteredItems.add(item);
			}
		}
		
		return filteredItems;
		
	}
	
	private List<SearchResultListItem> removeNonMatchingItemsForSingleCharacterAtSearch(String queryToken, String secondaryToken, List<SearchResultListItem> searchResultItems) {
		
		List<SearchResultListItem> filteredItems = new ArrayList<SearchResultListItem>();
		
		for (SearchResultListItem item : searchResultItems) {
			//is a single char at search...title could contain matches
			if (item.getSecondarySearchValue().startsWith(secondaryToken) || item.getNormalizedTitle().contains(queryToken)) {
				filteredItems.add(item);
			}
		}
		
		return filteredItems;
	}	
	
	/**
	 * Keeps every user regardless of text, plus any item with a title word beginning with "@".
	 */
	private List<SearchResultListItem> removeNonMatchingItemsForNakedAtSearch(List<SearchResultListItem> searchResultItems) {
		
		List<SearchResultListItem> filteredItems = new ArrayList<SearchResultListItem>();
		
		for (SearchResultListItem item : searchResultItems) {
			if (this.itemIsAUser(item) || this.itemContainsWordStartingWithQuery("@", item)) {
				filteredItems.add(item);
			}
		}
		
		return filteredItems;
	}
	
	/**
	 * For a single character "b", passes items whose mention starts with "b" or whose title has a
	 * word starting with "b"; a room's empty mention never starts with it.
	 */
	private List<SearchResultListItem> removeNonMatchingItemsFromResultsSingleChar(String queryToken, List<SearchResultListItem> searchResultItems) {
		
		List<SearchResultListItem> filteredItems = new ArrayList<SearchResultListItem>();
		
		for (SearchResultListItem item : searchResultItems) {	
			if (item.getSecondarySearchValue().startsWith(queryToken) || this.itemContainsWordStartingWithQuery(queryToken, item)) {
				filteredItems.add(item);
			}
		}
		
		return filteredItems;
		
	}
	
	private boolean itemContainsWordStartingWithQuery(String queryToken, SearchResultListItem item) {
		
		boolean found = false;
		String[] tokens = item.getTokens();
		
		for (String token : tokens) {
			if (token.startsWith(queryToken)) {
				found = true;
				break;
			}
		}
		
		return found;
	}	
	
	/**
	 * Type code 2 is the value UserSearchItem.getType returns.
	 */
	private boolean itemIsAUser(SearchResultListItem item) {
		return item.getType() == 2;
	}

}
