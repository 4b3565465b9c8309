/*
 * Holds the session settings returned by a startup query and reads and writes them as XML in the
 * startup namespace. The nested Provider walks the query once, dispatching on each start tag's
 * name to fill user details, preference flags, the auto-join list with per-room details, the auth
 * token, feature flags and notification preferences. Tags with other names are stepped over, but
 * their children are still examined. getChildElementXML writes back only a subset: user details,
 * is_admin, auto-join jids, token, app id and feature flags. Preference Booleans stay null when
 * their tag is absent, while feature and notification lookups treat absent keys as false.
 */
package com.renrivik.extensions;

import android.annotation.SuppressLint;

import com.renrivik.model.AuthToken;
import com.renrivik.model.RoomItem;
import com.renrivik.util.JIDUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class StartupIQ extends IQ implements AnonymizableStanza {
	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE = "http://renrivik.com/protocol/startup";

	// ELEMENTS IN IQ-QUERY
	private String userId;
	private String groupId;
	private String title;
	private boolean isAdmin;

	private String email;
	private String mentionName;
	private String name;
	private String photoLarge;
	private String photoSmall;

	/**
	 * Set and read only through the AnonymizableStanza accessors; the Provider never fills it.
	 */
	private String rawXml;
    /**
     * Starts at false so getReadOnlyMode can unbox it when no read_only_mode tag was parsed.
     */
    private Boolean readOnlyMode = false;
	private String readOnlyFAQURL;

	// MISC FLAGS
	private Boolean timeFormat24Hour;
	private Boolean notifyForTag;
	private Boolean enableEmoticons;
	private Boolean notifyForPrivate;
	private Boolean notifyForPrivateRoom;
	private Boolean notifyForRoom;

	/**
	 * Defaults to true when the reply has no dndWhenInCall tag, unlike the other preference flags,
	 * which stay null.
	 */
	private Boolean dndWhenInCall = true;

	private Boolean visualNotifications;
	/**
	 * Null unless a secondsToIdle tag with all-digit text was parsed.
	 */
	private Integer secondsToIdle;

	// USER PREFERENCES
	private Boolean hidePresenceMessages;
	private Boolean disableSounds;
	private Boolean showToasters;

	// OTHER
	private String chatToFocus;
	/**
	 * Keeps first-appearance order without duplicates. It is filled from every item tag carrying a
	 * jid, whether or not that jid is a room.
	 */
	private List<String> autoJoinList = new ArrayList<String>();
	/**
	 * Keyed by jid; only jids that JIDUtils.isRoomJid accepts get an entry.
	 */
	private Map<String, RoomItem> autoJoinRooms = new HashMap<String, RoomItem>();

	private String authToken;
	/**
	 * Milliseconds; 0 when no expiration attribute was given.
	 */
	private long authTokenExpiration;

	private long addLiveAppId;

	private Map<String, Boolean> featureFlags = new HashMap<String, Boolean>();

	/**
	 * Keyed by the child tag names found under notifications; the capacity of 5 only sizes the
	 * map.
	 */
	private Map<String, Boolean> notificationPrefs = new HashMap<String, Boolean>(5);

	/**
	 * Affects only the outgoing XML, where true adds send_auto_join_user_presences to the query
	 * tag.
	 */
	private boolean sendAutoJoinUserPresences = true;

    public String getUserId() {
		return userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getEmail() {
		return email;
	}

	public String getMentionName() {
		return mentionName;
	}

	public String getName() {
		return name;
	}

	public String getPhotoLarge() {
		return photoLarge;
	}

	public String getPhotoSmall() {
		return photoSmall;
	}

	public boolean getReadOnlyMode() { return readOnlyMode; }
	public String getReadOnlyFAQUrl() { return readOnlyFAQURL; }

	public String getTitle() {
		return title;
	}

	public boolean getIsAdmin() {
		return isAdmin;
	}

	public List<String> getAutoJoinList() {
		return autoJoinList;
	}

	public Map<String, RoomItem> getAutoJoinRoomInfo() {
		return autoJoinRooms;
	}

	public Boolean getTimeFormat24Hour() {
		return timeFormat24Hour;
	}

	public Boolean getNotifyForTag() {
		return notifyForTag;
	}

	public Boolean getEnableEmoticons() {
		return enableEmoticons;
	}

	public String getChatToFocus() {
		return chatToFocus;
	}

	public Boolean getShowToasters() {
		return showToasters;
	}

	public Boolean getNotifyForPrivate() {
		return notifyForPrivate;
	}

	public Integer getSecondsToIdle() {
		return secondsToIdle;
	}

	public Boolean getNotifyForRoom() {
		return notifyForRoom;
	}

	public Boolean getVisualNotifications() {
		return visualNotifications;
	}

	public Boolean getNotifyForPrivateRoom() {
		return notifyForPrivateRoom;
	}

	public Boolean getHidePresenceMessages() {
		return hidePresenceMessages;
	}

	public Boolean getDisableSounds() {
		return disableSounds;
	}

	public Boolean getDndWhenInCall() {
		return dndWhenInCall;
	}

	@Override
	public String getRawXml() {
		return rawXml;
	}

	@Override
	public void setRawXml(String xml) {
		rawXml = xml;
	}

	public void setDndWhenInCall(Boolean dndWhenInCall) {
		this.dndWhenInCall = dndWhenInCall;
	}
	/**
	 * Returns null unless both token text and a positive expiration were parsed, so a token with a
	 * missing or empty expiration yields null.
	 */
	public AuthToken getAuthToken() {
		return authToken != null && authTokenExpiration > 0 ? AuthToken
				.newBuilder().token(authToken).expiration(authTokenExpiration)
				.build() : null;
	}

	public long getAddLiveAppId() {
		return addLiveAppId;
	}

	public Map<String, Boolean> getFeatureFlags() {
		return featureFlags;
	}

	public void setFeatureFlag(String name, boolean value) {
		featureFlags.put(name, value);
	}

	public boolean isFeatureEnabled(String name) {
		return safeGetBoolean(featureFlags, name);
	}

	public boolean shouldNotify(String name) {
		return safeGetBoolean(notificationPrefs, name);
	}

	public void setShouldNotify(String table, boolean value) {
		notificationPrefs.put(table, value);
	}

	public void setSendAutoJoinUserPresences(boolean sendAutoJoinUserPresences) {
		this.sendAutoJoinUserPresences = sendAutoJoinUserPresences;
	}

	/**
	 * A missing key and a stored null both count as false.
	 */
	private static <T> boolean safeGetBoolean(Map<T, Boolean> vals, T key) {
		Boolean val = vals.get(key);
		return val != null && val.booleanValue();
	}

	/**
	 * The ampersand is replaced first so that the entities added by later replacements are not
	 * escaped again; a<b&c becomes a&lt;b&amp;c. Callers pass only non-null text.
	 */
	private static String escapeXml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static class Provider implements IQProvider {
		@SuppressLint("DefaultLocale")
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			boolean done = false;

			StartupIQ startupIQ = new StartupIQ();

			while (!done) {
				int eventType = parser.next();

				// The name is null for text events, which is harmless: the END_TAG test uses the
				// null-safe "query".equals, and only the START_TAG branch calls equals on it.
				String name = parser.getName();
				if (eventType == XmlPullParser.END_TAG
						&& "query".equals(name)) {
					done = true;
				} else if (eventType == XmlPullParser.START_TAG) {
					// User information
					if (name.equals("user_id")) {
						// nextText leaves the parser on this element's end tag, so the next loop
						// pass moves past it.
						startupIQ.userId = parser.nextText();
					} else if (name.equals("group_id")) {
						startupIQ.groupId = parser.nextText();
					} else if (name.equals("email")) {
						startupIQ.email = parser.nextText();
					} else if (name.equals("mention_name")) {
						startupIQ.mentionName = parser.nextText();
					} else if (name.equals("name")) {
						startupIQ.name = parser.nextText();
					} else if (name.equals("photo_large")) {
						startupIQ.photoLarge = parser.nextText();
					} else if (name.equals("photo_small")) {
						startupIQ.photoSmall = parser.nextText();
					} else if (name.equals("title")) {
						startupIQ.title = parser.nextText();
					} else if (name.equals("addlive_app_id")) {
						// Empty or missing text parses as 0. Non-numeric text throws
						// NumberFormatException and aborts the whole parse.
						startupIQ.addLiveAppId = Long.parseLong(StringUtils
								.defaultIfEmpty(parser.nextText(), "0"));
					} else if (name.equals("is_admin")) {
						startupIQ.isAdmin = parseBooleanPref(parser);
					} else if (name.equals("item")) {
						// Item tags are matched at any depth in the query, so every item with a
						// jid joins the auto-join list.
						String rosterItemJid = parser.getAttributeValue(null, "jid");
						if (rosterItemJid != null &&
								!startupIQ.autoJoinList.contains(rosterItemJid)) {
							startupIQ.autoJoinList.add(rosterItemJid);
						}
						if (JIDUtils.isRoomJid(rosterItemJid)) {
							// The parser must still be on the item start tag, which is this
							// branch's position. parseSingleItem throws if the item has no
							// RenriVikExtension child.
							RoomItem roomItem = RoomItemsProvider.parseSingleItem(parser);
							if (roomItem != null) {
								startupIQ.getAutoJoinRoomInfo().put(rosterItemJid,roomItem);
							}
						}
					} else if (name.equals("notifyForTag")) {
						startupIQ.notifyForTag = parseBooleanPref(parser);
					} else if (name.equals("notifyForPrivate")) {
						startupIQ.notifyForPrivate = parseBooleanPref(parser);
					} else if (name.equals("notifyForPrivateRoom")) {
						startupIQ.notifyForPrivateRoom = parseBooleanPref(parser);
					} else if (name.equals("notifyForRoom")) {
						startupIQ.notifyForRoom = parseBooleanPref(parser);

					} else if (name.equals("enableEmoticons")) {
						startupIQ.enableEmoticons = parseBooleanPref(parser);
					} else if (name.equals("chatToFocus")) {
						startupIQ.chatToFocus = parser.nextText();

					} else if (name.equals("timeFormat24Hour")) {
						startupIQ.timeFormat24Hour = parseBooleanPref(parser);
					} else if (name.equals("showToasters")) {
						startupIQ.showToasters = parseBooleanPref(parser);
					} else if (name.equals("secondsToIdle")) {
						String value = parser.nextText();
						// isNumeric rejects empty, signed and decimal text, leaving secondsToIdle
						// null. A digit string too long for an int still throws.
						if (StringUtils.isNumeric(value)) {
							startupIQ.secondsToIdle = Integer.parseInt(value);
						}
					} else if (name.equals("visualNotifications")) {
						startupIQ.visualNotifications = parseBooleanPref(parser);
					} else if (name.equals("hidePresenceMessages")) {
						startupIQ.hidePresenceMessages = parseBooleanPref(parser);
					} else if (name.equals("disableSounds")) {
						startupIQ.disableSounds = parseBooleanPref(parser);
					} else if (name.equals("dndWhenInCall")) {
						startupIQ.dndWhenInCall = parseBooleanPref(parser);

					} else if (name.equals("token")) {
						// expiration is given in seconds, stored in milliseconds
						String expText = parser.getAttributeValue(null,
								"expiration");
						// The attribute is read before nextText moves off the start tag. A missing
						// or empty value gives 0, which getAuthToken treats as no token; 3600
						// becomes 3600000.
						startupIQ.authTokenExpiration = 1000L * Long.parseLong(StringUtils.defaultIfEmpty(expText, "0"));
						startupIQ.authToken = parser.nextText();
					} else if (name.equals("features")) {
						// Consumes everything up to the closing features tag, so its children
						// never reach the dispatch above.
						parseFeatureFlags(startupIQ, parser);
					} else if (name.equals("notifications")) {
						parseNotificationSettings(startupIQ, parser);
					} else if (name.equals("read_only_mode")) {
                        startupIQ.readOnlyMode = parseIntBooleanPref(parser);
                    }
					else if (name.equals("read_only_faq_url")) {
						startupIQ.readOnlyFAQURL = parser.nextText();
					}
				}
			}

			return startupIQ;
		}

		/**
		 * Each child tag name becomes a flag key that is true only for text exactly 1;
		 * <a>1</a><b>true</b> stores a=true and b=false. A repeated name keeps the last value.
		 */
		private void parseFeatureFlags(StartupIQ startupIQ, XmlPullParser parser)
				throws Exception {
			boolean done = false;

			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.END_DOCUMENT
						|| (eventType == XmlPullParser.END_TAG && "features"
						.equals(parser.getName()))) {
					done = true;
				} else if (eventType == XmlPullParser.START_TAG) {
					String featureName = parser.getName();
					startupIQ.setFeatureFlag(featureName,
							"1".equals(parser.nextText()));
				}
			}
		}

		/**
		 * Each child's text is searched for the substring ios, so <mention>email,ios</mention>
		 * stores mention=true and <mention>email</mention> stores false.
		 */
		private void parseNotificationSettings(StartupIQ startupIQ,
				XmlPullParser parser) throws Exception {
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				switch (eventType) {
					case XmlPullParser.START_TAG: {
						String notificationType = parser.getName();
						String notificationValue = parser.nextText();
						startupIQ.setShouldNotify(notificationType,
								notificationValue.contains("ios"));
						break;
					}
					case XmlPullParser.END_TAG: {
						if ("notifications".equals(parser.getName())) {
							done = true;
						}
						break;
					}
				}
			}
		}

		private boolean parseBooleanPref(XmlPullParser parser) throws Exception {
			String boolString = parser.nextText();
			// Case-insensitive match on true; empty text or any other value gives false.
			return boolString.toLowerCase().equals("true");
		}

		private boolean parseIntBooleanPref(XmlPullParser parser) throws Exception {
			String boolString = parser.nextText();
			// Only the exact text 1 counts as true, so true or 01 give false.
			return boolString.equals("1");
		}
	}

	@Override
	public String getChildElementXML() {
		StringBuilder queryBuf = new StringBuilder("<" + ELEMENT_NAME + " "
				+ "xmlns=\"" + NAMESPACE + "\"");
		if (sendAutoJoinUserPresences) {
			queryBuf.append(" send_auto_join_user_presences=\"true\"");
		}
		queryBuf.append(">");

		// User information
		if (userId != null) {
			queryBuf.append("<").append("user_id").append(">").append(escapeXml(userId))
					.append("</").append("user_id").append(">");
		}
		if (groupId != null) {
			queryBuf.append("<").append("group_id").append(">").append(escapeXml(groupId))
					.append("</").append("group_id").append(">");
		}
		if (email != null) {
			queryBuf.append("<").append("email").append(">").append(escapeXml(email))
					.append("</").append("email").append(">");
		}
		if (mentionName != null) {
			queryBuf.append("<").append("mention_name").append(">")
					.append(escapeXml(mentionName)).append("</").append("mention_name")
					.append(">");
		}
		if (name != null) {
			queryBuf.append("<").append("name").append(">").append(escapeXml(name))
					.append("</").append("name").append(">");
		}
		if (photoLarge != null) {
			queryBuf.append("<").append("photo_large").append(">")
					.append(escapeXml(photoLarge)).append("</").append("photo_large")
					.append(">");
		}
		if (photoSmall != null) {
			queryBuf.append("<").append("photo_small").append(">")
					.append(escapeXml(photoSmall)).append("</").append("photo_small")
					.append(">");
		}
		if (title != null) {
			queryBuf.append("<").append("title").append(">").append(escapeXml(title))
					.append("</").append("title").append(">");
		}
		// Written on every call, as false when never parsed.
		queryBuf.append("<").append("is_admin").append(">").append(isAdmin)
				.append("</").append("is_admin").append(">");

		// Pref
		if (!autoJoinList.isEmpty()) {
			queryBuf.append("<preferences>");
			queryBuf.append("<autoJoin>");
			for (String rosterItemJID : autoJoinList) {
				queryBuf.append("<item jid=\"").append(rosterItemJID)
						.append("\"/>");
			}
			queryBuf.append("</autoJoin>");
			queryBuf.append("</preferences>");
		}

		if (authToken != null) {
			// Converts the stored milliseconds back to seconds, so 3600000 is written as
			// expiration='3600'.
			queryBuf.append("<token expiration='").append(authTokenExpiration / 1000)
					.append("'>");
			queryBuf.append(authToken);
			queryBuf.append("</token>");
		}

		// Zero stands for no app id, matching the 0 the parser stores for empty text.
		if (addLiveAppId != 0) {
			queryBuf.append("<").append("addlive_app_id").append(">")
					.append(addLiveAppId).append("</").append("addlive_app_id")
					.append(">");
		}

		if (!featureFlags.isEmpty()) {
			queryBuf.append("<features>");
			for (Map.Entry<String, Boolean> featureEntry : featureFlags
					.entrySet()) {
				// Feature names become tag names, written as 1 or 0 to match what
				// parseFeatureFlags reads back.
				queryBuf.append("<").append(featureEntry.getKey()).append(">");
				queryBuf.append(featureEntry.getValue() ? "1" : "0");
				queryBuf.append("</").append(featureEntry.getKey()).append(">");
			}
			queryBuf.append("</features>");
		}

		queryBuf.append("</" + ELEMENT_NAME + ">");
		return queryBuf.toString();
	}
}
