package com.renrivik.http.model.readstate;

import java.util.List;

/**
 * The server's read state: per chat, the last message read and, when expanded, the unread count.
 */
public class ReadStateItems {
    public List<Item> items;

    public static class Item {
        public String xmppJid;
        public String mid;
        /** "seconds.micros" of the last read message. */
        public String timestamp;
        public int unreadCount;
    }
}
