/*
 * Builds the display text for one search result, bolding the parts of an item's title and mention
 * name that match the query. The constructor splits the lowercased, accent-stripped query into
 * whitespace tokens once. decorateItem then styles a fresh title and mention spannable for each
 * token and joins them as "title @mention". Spans are placed at offsets found in the normalized
 * title but applied to the display title, which is why mismatched lengths fall back to plain text.
 */
package com.renrivik.search;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ChatItemHighlighter {
	
	/**
	 * Whitespace-separated query words; a query of only spaces gives an empty array, so the title
	 * is built without any bold spans.
	 */
	private String[] tokens;
	private String query;
	
	public ChatItemHighlighter(String query) {
		this.query = query;
		this.tokens = StringUtils.split(StringUtils.stripAccents(query.toLowerCase(Locale.getDefault())));
	}
	
	public SearchResultDecorator decorateItem(SearchResultListItem item) {
		
		SearchResultDecorator decorator;
		
		// spans are placed by normalized-title offsets, so only highlight when lengths line up
		if (this.query.length() == 0 || item.getNormalizedTitle().length() != item.getTitle().length()) {
			decorator = this.unhighlightedDecoratorForItem(item);
		} else {	
		    SpannableString styledTitle = new SpannableString(item.getTitle());
		    SpannableString styledMention = new SpannableString(item.getSecondarySearchValue());
			
			// Spans from every token build up on the same two spannables, so a character matched
			// by several tokens simply carries several bold spans.
			for (String token : this.tokens) {
				this.applyStylingForToken(item, styledTitle, styledMention, token);
			}
					
			styledTitle = appendMentionNameToTitle(styledTitle, styledMention);
		    decorator = new SearchResultDecorator(item, styledTitle);
		}
		
		return decorator;
		
	}
	
	private void applyStylingForToken(SearchResultListItem item, 
			SpannableString styledTitle,
			SpannableString styledMention,
			String token) {
		
		// A two-character "@x" token only bolds the mention's first character when the mention
		// starts with x, and never marks the title. A lone "@" has length 1 and takes the
		// single-character path instead.
		if (token.length() == 2 && token.startsWith("@")) {
			this.highlightForSingleCharacterAtMatch(item, styledMention, token.substring(1));
		} else if (token.length() == 1) {
			this.highlightForSingleCharacterMatch(item, styledTitle, styledMention, token);
		} else {
			this.highlightForMultiCharacterMatch(item, styledTitle, styledMention, token);
		}
		
	}
	
	private void highlightForMultiCharacterMatch(SearchResultListItem item, 
			SpannableString styledTitle, 
			SpannableString styledMention, 
			String token) {
		
		String normalizedTitle = item.getNormalizedTitle();
		this.styleSpannableForQueryToken(styledTitle, normalizedTitle, token);
		
		String mentionToken = token;
		if (token.startsWith("@")) {
			mentionToken = token.substring(1);
		}
		
		this.styleSpannableForQueryToken(styledMention, item.getSecondarySearchValue(), mentionToken);
	}
	
	private void highlightForSingleCharacterMatch(SearchResultListItem item, 
			SpannableString styledTitle, 
			SpannableString styledMention, 
			String token) {
		
		String normalizedTitle = item.getNormalizedTitle();
		
		int index = 0;
		boolean precedingWhitespace = true;
		
		char queryCharacter = token.charAt(0);
		
		// Marks only characters that begin a word, meaning the first character or one right after
		// whitespace. For "bob bee" and token "b", indices 0 and 4 are bolded but not 2.
		for (char c : normalizedTitle.toCharArray()) {
			if (precedingWhitespace && c == queryCharacter) {
				this.emboldenString(styledTitle, index, index + 1);
			}
			precedingWhitespace = Character.isWhitespace(c);
			index++;
		}
		
		this.highlightForSingleCharacterAtMatch(item, styledMention, token);
		
	}
	
	private void highlightForSingleCharacterAtMatch(SearchResultListItem item, 
			SpannableString styledMention, 
			String token) {
		
		if (item.getSecondarySearchValue().startsWith(token)) {
			this.emboldenString(styledMention, 0, 1);
		}
	}
	
	/**
	 * Bolds every non-overlapping occurrence, resuming right after each match; for "aa" in "aaaa"
	 * the spans are [0,2) and [2,4). The token must be non-empty or the index would never advance,
	 * and the callers only pass tokens of at least two characters.
	 */
	private void styleSpannableForQueryToken(SpannableString styledString, 
			String normalizedString,
			String token) {
		
		int index = 0;
		do {
			index = normalizedString.indexOf(token, index);
						
			if (index >= 0) {
				this.emboldenString(styledString, index, index + token.length());
				index += token.length();
			}
		} while (index >= 0);
	}
	
	private void emboldenString(SpannableString string, 
			int start,
			int end) {
		
		string.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
	}
	
	private SpannableString appendMentionNameToTitle(SpannableString styledTitle, 
			SpannableString styledMention) {
		
		if (styledMention.length() != 0) {
			// The builder carries over the existing title and mention spans, so mention spans
			// shift by the title length plus two; for "Ann" with mention "ann", a bold at mention
			// offset 0 lands at offset 5.
			SpannableStringBuilder ssb = new SpannableStringBuilder(styledTitle);
		    ssb.append(" @");
		    ssb.append(styledMention);
		    styledTitle = SpannableString.valueOf(ssb);
		}
		
		return styledTitle;
	}
	
	private SearchResultDecorator unhighlightedDecoratorForItem(SearchResultListItem item) {
		SpannableString displayTitle;
		      
		// type 2 is a user
		if (item.getType() == 2) {
			// Unlike the highlighted path, users get the " @" suffix even when the mention is
			// empty, and rooms never get one.
			displayTitle = new SpannableString(item.getTitle() + " @" + item.getSecondarySearchValue());
		} else {
			displayTitle = new SpannableString(item.getTitle());
		}
		
		return new SearchResultDecorator(item, displayTitle);
	}
}
