package com.renrivik.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.events.Event;
import com.renrivik.events.PresenceChangedEvent;
import com.renrivik.events.RoomTopicChangedEvent;
import com.renrivik.events.UnreadCountChangedEvent;
import com.renrivik.model.ChatHost;
import com.renrivik.model.User;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * Toolbar of a chat: the chat's name, the person's presence or the room's topic (kept as it
 * changes), and a badge with the unread count of the other chats, faded while those counts are
 * stale.
 */
public class ChatHostToolbar extends Toolbar {
    private static final float STALE_ALPHA = .3f;

    @Inject UnreadTracker unreadTracker;
    @Inject PresenceTracker presenceTracker;

    private ChatHost chatHost;
    private final TextView badge;
    private final Set<String> otherUnreadJids = new HashSet<>();

    public interface ChatHostToolbarClickListener {
        void onNavigationClicked();
    }

    public ChatHostToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        RenriVikApplication.getComponent(context).inject(this);
        setNavigationIcon(R.drawable.ic_arrow_back_white);
        badge = new TextView(context);
        badge.setTextColor(getResources().getColor(R.color.white));
        badge.setBackgroundResource(R.drawable.unread_box);
        badge.setGravity(Gravity.CENTER);
        badge.setVisibility(GONE);
        addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void setChatHost(ChatHost chatHost) {
        this.chatHost = chatHost;
        setTitle(chatHost != null ? chatHost.name : null);
        updateSubtitle();
        updateBadge();
    }

    public void setupToolbarForTablet() {
        setNavigationIcon(null);
    }

    public void setChatHostToolbarClickListener(final ChatHostToolbarClickListener listener) {
        setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNavigationClicked();
            }
        });
    }

    public void markBadgeAsStale(boolean stale, boolean animate) {
        float alpha = stale ? STALE_ALPHA : 1f;
        if (animate) {
            badge.animate().alpha(alpha);
        } else {
            badge.setAlpha(alpha);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Event.eventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Event.eventBus.unregister(this);
    }

    public void onEventMainThread(UnreadCountChangedEvent event) {
        if (chatHost == null || !chatHost.jid.equals(event.getJid())) {
            otherUnreadJids.add(event.getJid());
            updateBadge();
        }
    }

    public void onEventMainThread(PresenceChangedEvent event) {
        if (chatHost != null && chatHost.jid.equals(event.getBareJid())) {
            updateSubtitle();
        }
    }

    public void onEventMainThread(RoomTopicChangedEvent event) {
        if (chatHost != null && chatHost.jid.equals(event.getRoom().jid)) {
            setSubtitle(event.getNewTopic());
        }
    }

    private void updateSubtitle() {
        if (chatHost instanceof User) {
            setSubtitle(presenceTracker.getUserStatus(chatHost.id).getAvailabilityText());
        } else {
            setSubtitle(chatHost != null ? chatHost.getSubtitle() : null);
        }
    }

    private void updateBadge() {
        int count = 0;
        for (String jid : new HashSet<>(otherUnreadJids)) {
            int unread = unreadTracker.getUnreadCount(jid);
            if (unread == 0 || chatHost != null && chatHost.jid.equals(jid)) {
                otherUnreadJids.remove(jid);
            }
            count += unread;
        }
        badge.setText(count > 99 ? "99+" : Integer.toString(count));
        badge.setVisibility(count > 0 ? VISIBLE : GONE);
        markBadgeAsStale(!unreadTracker.hasSynchronizedCounts(), false);
    }
}
