/*
 * Wraps a room as a search entry with type code 1 and an empty mention, so mention checks in the
 * searcher and highlighter never match it and no " @" suffix is shown. Matching runs on the
 * lowercased title and its whitespace tokens, both fixed at construction.
 */
package com.renrivik.search;

import com.renrivik.model.Room;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class RoomSearchItem implements SearchResultListItem {

	public String jid;
	public String title;
	public String normalizedTitle;
	public String topic;
	public String[] tokens;
	public boolean isPublic;
	public boolean autoJoin;

	public static RoomSearchItem createRoomSearchItem(Room room, boolean autoJoin) {
		RoomSearchItem roomSearchItem = new RoomSearchItem(
				room.jid, 
				room.normalizedName, 
				room.isPublic(), 
				autoJoin,
				room.topic);
		// Matched by the accent-stripped name, shown by the real one.
		roomSearchItem.title = room.name;
	      
		return roomSearchItem;
	}

	public RoomSearchItem(String jid, String title, boolean isPublic, boolean autoJoin, String topic) {
		this.jid = jid;
		this.title = title;
		// In createRoomSearchItem the title argument is the room's normalized name, so these
		// derived fields come from that name, not from the display title set afterwards.
		this.normalizedTitle = title.toLowerCase(Locale.getDefault());
		this.tokens = StringUtils.split(normalizedTitle);
		this.isPublic = isPublic;
		this.autoJoin = autoJoin;
		this.topic = topic;
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getNormalizedTitle() {
		return normalizedTitle;
	}
	
	public String getTopic() {
		return topic;
	}

	@Override
	public String getJid() {
		return jid;
	}

	@Override
	public String[] getTokens() {
		return tokens;
	}
	
	@Override
	public String getSecondarySearchValue() {
		return "";
	}
	
	@Override
	public boolean getAutoJoin() {
		return this.autoJoin;
	}

}
