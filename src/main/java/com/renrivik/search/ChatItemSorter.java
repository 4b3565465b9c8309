package com.renrivik.search;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Sorts items by descending query score. Equal scores fall back to normalized-title order.
 */
public class ChatItemSorter {
	
	/**
	 * Added once per scored token, not once per item. For example, an autojoin item whose title
	 * starts with "ab" and has a word "cd" scores 3+256 + 2+256 = 517 for "ab cd".
	 */
	private static final int AUTOJOIN_SCORE_ADJUSTMENT = 256;
	private static final int AT_SEARCH_EXACT_SCORE = 6;
	private static final int AT_SEARCH_PREFIX_SCORE = 5;
	private static final int AT_SEARCH_CONTAINS_SCORE = 4;
	private static final int TITLE_PREFIX_SCORE = 3;
	private static final int TITLE_WORD_PREFIX_SCORE = 2;
	private static final int MENTION_NAME_PREFIX_SCORE = 1;
	
	/**
	 * Keyed by normalized title and item identity. Scores are reused only for comparisons within
	 * a single sort and are cleared before each sort.
	 */
	private Map<String, Integer> scoreMap = new HashMap<String, Integer>();
	
	public List<SearchResultListItem> sortSearchResults(List<SearchResultListItem> items, String query) {
		
		final String normalizedQuery = StringUtils.stripAccents(query.toLowerCase(Locale.getDefault()));
		this.scoreMap.clear();
		
		Collections.sort(items, new Comparator<SearchResultListItem>() {
			@Override
			public int compare(SearchResultListItem lhs, SearchResultListItem rhs) {
				int lhsScore = queryScore(lhs, normalizedQuery);
				int rhsScore = queryScore(rhs, normalizedQuery);
				
				// Higher score sorts first. Scores stay small enough that the subtraction cannot
				// overflow.
				return (lhsScore == rhsScore ? lhs.getNormalizedTitle().compareTo(rhs.getNormalizedTitle()) : rhsScore - lhsScore);
			}
		});
		
		return items;
	}
	
	private int queryScore(SearchResultListItem item, String query) {
		
		int score = 0;
		Integer cachedScore = scoreMap.get(this.scoreKey(item));
		
		if (cachedScore != null) {
			score = cachedScore;
		} else if (query.length() != 0) {
			String[] queryTokens = StringUtils.split(query);
			
			for (String queryToken : queryTokens) {
				score += this.wordScore(item, queryToken);
			}
			
			this.scoreMap.put(this.scoreKey(item), score);
		}
		
		return score;
	}
	
	private String scoreKey(SearchResultListItem item) {
		return item.getNormalizedTitle() + '\u0000' + System.identityHashCode(item);
	}
	
	private int wordScore(SearchResultListItem item, String subQuery) {
		
		int score = 0;
		
		boolean atSearch = subQuery.startsWith("@");
		boolean nakedAtSearch = atSearch && subQuery.length() == 1;
		
		// Mention scoring applies only to users. For rooms, an "@x" token falls through to the
		// title checks with the @ still attached.
		if (atSearch && !nakedAtSearch && this.itemIsAUser(item)) {
			String mentionSearch = subQuery.substring(1);
						
			if (item.getSecondarySearchValue().equals(mentionSearch)) {
				score = AT_SEARCH_EXACT_SCORE;
			} else if (item.getSecondarySearchValue().startsWith(mentionSearch)) {
				score = AT_SEARCH_PREFIX_SCORE;	
			} else if (item.getSecondarySearchValue().contains(mentionSearch)) {
				score = AT_SEARCH_CONTAINS_SCORE;
			}
		} else if (StringUtils.startsWith(item.getNormalizedTitle(), subQuery)) {
			// item title starts with the query
			score = TITLE_PREFIX_SCORE;
		} else if (this.titleWordMatchesQuery(item, subQuery)) {
			// one of the words in the title starts with the query
			score = TITLE_WORD_PREFIX_SCORE;
		} else if (StringUtils.startsWith(item.getSecondarySearchValue(), subQuery)) {
			score = MENTION_NAME_PREFIX_SCORE;
		}
		
		if (item.getAutoJoin()) {
			score += AUTOJOIN_SCORE_ADJUSTMENT;
		}
		
		return score;
	}
	
	private boolean titleWordMatchesQuery(SearchResultListItem item, String query) {
		
		String[] tokens = item.getTokens();
		
		boolean matchFound = false;
		
		for (String token : tokens) {
			if (StringUtils.startsWith(token, query)) {
				matchFound = true;
				break;
			}
		}
		
		return matchFound;
	}
	private boolean itemIsAUser(SearchResultListItem item) {
		return item.getType() == 2;
	}
}
