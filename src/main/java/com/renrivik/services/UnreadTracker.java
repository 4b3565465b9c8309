package com.renrivik.services;

import com.renrivik.events.UnreadCountChangedEvent;
import com.renrivik.events.UnreadMentionCountChangedEvent;
import com.renrivik.util.JIDUtils;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unread message counts and unread mentions per chat, keyed by bare jid. Counts grow with incoming
 * messages and are replaced by the server's when the read state is fetched; until then, and again
 * after the connection drops, they are not synchronized.
 */
public class UnreadTracker {
    private final AppStateManager appState;
    private final RenriVikNotificationManager notificationManager;
    private final Map<String, Integer> unreadCounts = new ConcurrentHashMap<>();
    private final Set<String> unreadMentions = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private volatile boolean synchronizedCounts;

    public UnreadTracker(AppStateManager appState, RenriVikNotificationManager notificationManager) {
        this.appState = appState;
        this.notificationManager = notificationManager;
    }

    public int getUnreadCount(String jid) {
        Integer count = unreadCounts.get(JIDUtils.bare(jid));
        return count == null ? 0 : count;
    }

    public boolean hasUnreadMentions(String jid) {
        return unreadMentions.contains(JIDUtils.bare(jid));
    }

    public boolean hasSynchronizedCounts() {
        return synchronizedCounts;
    }

    public void incrementUnreadCount(String jid) {
        String bareJid = JIDUtils.bare(jid);
        unreadCounts.put(bareJid, getUnreadCount(bareJid) + 1);
        new UnreadCountChangedEvent(bareJid).post();
    }

    public void indicateConversationHasUnreadMention(String jid) {
        String bareJid = JIDUtils.bare(jid);
        if (unreadMentions.add(bareJid)) {
            new UnreadMentionCountChangedEvent(bareJid).post();
        }
    }

    /**
     * Drops the mention flag and the chat's notification; the unread count stays.
     */
    public void clearUnreadMentions(String jid) {
        String bareJid = JIDUtils.bare(jid);
        if (unreadMentions.remove(bareJid)) {
            new UnreadMentionCountChangedEvent(bareJid).post();
        }
        notificationManager.clear(bareJid, RenriVikNotificationManager.CHAT_NOTIFICATION_SALT);
    }

    public void clear(String jid) {
        String bareJid = JIDUtils.bare(jid);
        if (unreadCounts.remove(bareJid) != null) {
            new UnreadCountChangedEvent(bareJid).post();
        }
        clearUnreadMentions(bareJid);
    }

    /**
     * Takes the server's counts. The chat on screen keeps its own count, and a chat read elsewhere
     * loses its mention.
     */
    public void setUnreadCounts(Map<String, Integer> counts) {
        String focusedJid = appState.isAppVisible() ? JIDUtils.bare(appState.getFocusedJid()) : null;
        synchronizedCounts = true;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            String bareJid = JIDUtils.bare(entry.getKey());
            if (bareJid.equals(focusedJid)) {
                continue;
            }
            unreadCounts.put(bareJid, entry.getValue());
            if (entry.getValue() == 0) {
                unreadMentions.remove(bareJid);
            }
            new UnreadCountChangedEvent(bareJid).post();
        }
    }

    public void unsynchronizeCounts() {
        synchronizedCounts = false;
    }
}
