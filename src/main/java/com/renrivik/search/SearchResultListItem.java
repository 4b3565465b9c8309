package com.renrivik.search;

/**
 * One row of a chat search: a room (type 1) or a user (type 2).
 */
public interface SearchResultListItem {

	int getType();

	String getTitle();

	String getNormalizedTitle();

	String getJid();

	String[] getTokens();

	String getSecondarySearchValue();

	boolean getAutoJoin();
}
