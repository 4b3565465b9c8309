/*
 * Immutable analytics event that records a chat's unread count, and whose type says whether the
 * opened chat is a room or not.
 */
package com.renrivik.analytics.event;

import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.util.JIDUtils;

public class RenriVikAnalyticsOpenChatEvent extends RenriVikAnalyticsEvent {
    public final int unreadCount;

    public RenriVikAnalyticsOpenChatEvent(RenriVikAnalyticsEventType eventType, int unreadCount) {
        super(eventType);
        this.unreadCount = unreadCount;
    }

    /**
     * Picks LOBBY_OPEN_ROOM when JIDUtils.isRoomJid accepts the jid and LOBBY_OPEN_OTO for any
     * other jid, then builds the event with the given unread count.
     */
    public static RenriVikAnalyticsOpenChatEvent newEventForOpenChat(String jid, int unreadCount) {
        RenriVikAnalyticsEventType eventType;
        if (JIDUtils.isRoomJid(jid)) {
            eventType = RenriVikAnalyticsEventType.LOBBY_OPEN_ROOM;
        } else {
            eventType = RenriVikAnalyticsEventType.LOBBY_OPEN_OTO;
        }
        return new RenriVikAnalyticsOpenChatEvent(eventType, unreadCount);
    }
}
