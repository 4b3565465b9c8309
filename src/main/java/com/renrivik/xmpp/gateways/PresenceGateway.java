/*
 * Turns XMPP presence stanzas from a Smack connection into app state: per-user status and room
 * occupants in PresenceTracker, room removals, and events on the app's event bus. Presences that
 * arrive before FullyConnectedEvent are queued and later replayed through the same handlePresence
 * path in arrival order. Each presence is routed by its sender's bare JID, room JIDs to
 * handleRoomPresence and all others to handleUserPresence. The preloadPresences list doubles as
 * the lock for both the queue and the connected flag.
 */
package com.renrivik.xmpp.gateways;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikConnection;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.PresenceChangedEvent;
import com.renrivik.events.RoomsUpdatedEvent;
import com.renrivik.events.SyncLeaveEvent;
import com.renrivik.events.UserKickedEvent;
import com.renrivik.extensions.RenriVikExtension;
import com.renrivik.extensions.RenriVikPresenceExtension;
import com.renrivik.extensions.PresenceLastActivity;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.UserStatus;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.PresenceTracker;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.LogErrorAction;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.MUCUser;

import rx.functions.Action1;

public class PresenceGateway implements PacketGateway {
    private static final String TAG = "PresenceGateway";

    public static final String ROSTERSIZE = "rostersize";

    private final RenriVikApplication app;
    private final RenriVikPrefs prefs;
    private final UserRepository userRepo;
    private final RoomRepository roomRepository;
    private final PresenceTracker presenceTracker;
    private final PerfAnalyticsMonitor perfMonitor;

    /**
     * Guarded by preloadPresences; false until FullyConnectedEvent, and while false every incoming
     * presence is queued instead of handled.
     */
    private boolean connected;
    private final List<Presence> preloadPresences = new ArrayList<Presence>();


    public PresenceGateway(final RenriVikApplication app, final RenriVikPrefs prefs,
                           final UserRepository userRepo, final RoomRepository roomRepository,
                           final PresenceTracker presenceTracker,
                           PerfAnalyticsMonitor perfMonitor) {

        this.app = app;
        this.prefs = prefs;
        this.userRepo = userRepo;
        this.roomRepository = roomRepository;
        this.presenceTracker = presenceTracker;
        this.perfMonitor = perfMonitor;

        // Registration lets the bus deliver FullyConnectedEvent to onEventBackgroundThread;
        // without it connected never turns true and every presence stays queued.
        Event.eventBus.register(this);
    }

    @Override
    public void registerConnection(RenriVikConnection connection) {
        Sawyer.d(TAG, "Registering PresenceGateway with %s", connection);
        // The filter admits only Presence packets, so the cast in processPacket always succeeds.
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                handlePresence((Presence) packet);
            }
        }, new AndFilter(new PacketTypeFilter(Presence.class)));
    }

    protected void handlePresence(Presence presence) {
        Sawyer.d(TAG, "PresenceGateway handling presence %s", presence.toString());

        // The flag check and the enqueue happen under one lock, so a presence cannot be queued
        // after the replay has drained the list.
        if (cachePresenceIfNotConnected(presence)) {
            Sawyer.v(TAG, "Received presence before fully connected. Caching.");
        } else {
            final String bareJid = JIDUtils.bare(presence.getFrom());
            if (JIDUtils.isRoomJid(bareJid)) {
                handleRoomPresence(presence);
                perfMonitor.roomPresenceRecieved();
            } else {
                handleUserPresence(presence);
                perfMonitor.userPresenceRecieved();
            }
        }
    }

    private boolean cachePresenceIfNotConnected(Presence presence) {
        synchronized (preloadPresences) {
            if (connected) return false;
            preloadPresences.add(presence);
            return true;
        }
    }

    public void handleUserPresence(Presence presence) {
        new PresenceChangedEvent(presence).post();
        int userId = JIDUtils.getJidUserId(presence.getFrom());
        UserStatus.StatusType statusType = getStatusFromPresence(presence);
        String statusText = presence.getStatus();
        long idleSeconds = 0;

        final PresenceLastActivity lastActivity = (PresenceLastActivity) presence
                .getExtension(
                        "query", "jabber:iq:last");
        if (lastActivity != null)
            idleSeconds = lastActivity.getIdleTime();

        RenriVikPresenceExtension mobileExt = (RenriVikPresenceExtension) presence.getExtension("mobile", "http://renrivik.com/protocol/presence");
        boolean isMobile = false;
        // Mobile is true only when the extension exists and its mobile field has non-whitespace
        // text; a missing extension or a null, empty or blank value gives false.
        if (mobileExt != null) {
            isMobile = StringUtils.isNotBlank(mobileExt.mobile);
        }

        presenceTracker.setUserStatus(userId, new UserStatus(userId, statusType, statusText, idleSeconds, isMobile));
    }

    /**
     * Mode wins over type. For example, mode dnd with type available yields DND, and mode xa
     * yields AWAY. With no such mode, unavailable yields OFFLINE, available yields AVAILABLE, and
     * any other type also falls through to OFFLINE.
     */
    private UserStatus.StatusType getStatusFromPresence(Presence presence) {
        Presence.Mode mode = presence.getMode();
        Presence.Type type = presence.getType();
        if (mode == Presence.Mode.away || mode == Presence.Mode.xa) {
            return UserStatus.StatusType.AWAY;
        } else if (mode == Presence.Mode.dnd) {
            return UserStatus.StatusType.DND;
        } else {
            if (type.equals(Presence.Type.unavailable)) {
                return UserStatus.StatusType.OFFLINE;
            } else if (type.equals(Presence.Type.available)) {
                return UserStatus.StatusType.AVAILABLE;
            }
        }

        return UserStatus.StatusType.OFFLINE;

    }

    public void handleRoomPresence(Presence presence) {
        MUCUser mucUser = (MUCUser) presence.getExtension("x", "http://jabber.org/protocol/muc#user");

        // Presences without the muc#user extension carry no occupant data and are ignored.
        if (mucUser == null) return;

        final String fromJid = presence.getFrom();

        // Only items exposing a real JID update occupants; the user id is parsed from that JID,
        // not from the room nickname.
        if (mucUser.getItem() != null && mucUser.getItem().getJid() != null) {
            String userJid = mucUser.getItem().getJid();
            int userId = JIDUtils.getJidUserId(userJid);
            boolean isAvailable = presence.getType().equals(Presence.Type.available);

            presenceTracker.addOccupant(fromJid, userId, isAvailable);
        }

        if (mucUser.getDestroy() != null) {
            // RoomsUpdatedEvent and SyncLeaveEvent are posted only after the removal succeeds; a
            // failure is only logged.
            roomRepository.remove(JIDUtils.bare(presence.getFrom())).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer aVoid) {
                    new RoomsUpdatedEvent().post();
                    new SyncLeaveEvent(fromJid).post();
                }
            }, new LogErrorAction(TAG, "Failed to remove room from presence."));
        }

        final MUCUser.Status status = mucUser.getStatus();

        if (status != null) {
            checkForRosterSize(presence, status);

            // Did WE just get kicked?
            RenriVikSession currentSession = app.getCurrentSession();
            if (status.getCode().equals("307")
                    && mucUser.getItem() != null && currentSession.user != null) {
                // The nickname is the resource of the room JID, for example room@host/nick gives
                // nick; the JID lookup blocks this thread until the repository emits.
                String userJid = userRepo.getJidForNickname(org.jivesoftware.smack.util.StringUtils.parseResource(fromJid)).toBlocking().first();
                String actorJid = org.jivesoftware.smack.util.StringUtils.parseBareAddress(mucUser.getItem().getActor());

                // When the kicked user and the actor are both the current user, this is a
                // self-leave and only a leave is synced. Any other resolved user is reported as
                // kicked, and an unresolved nickname posts nothing.
                if (userJid != null && userJid.equals(currentSession.user.bareJid) && userJid.equals(actorJid)) {
                    // User has left the room themself, on mobile is treeted a kicked from room.
                    new SyncLeaveEvent(fromJid).post();
                } else if (userJid != null) {
                    new UserKickedEvent(fromJid, userJid).post();
                }
            }
            if (status.getCode().equals("110")) {
            }
        }
    }

    private void checkForRosterSize(Presence presence, MUCUser.Status status) {

        // A self-presence without a roster size means the server lacks the room participant API
        RenriVikExtension mucExt = (RenriVikExtension) presence.getExtension("x", "http://renrivik.com/protocol/muc#room");
        // A missing extension or a missing rostersize entry both give -1; a value such as "12"
        // gives 12.
        String rosterSize = mucExt != null ? mucExt.getValue(ROSTERSIZE) : null;
        int numRoomParticipants = rosterSize != null ? Integer.valueOf(rosterSize) : -1;
        // Support is switched off only for status 110, the user's own room presence in the MUC
        // protocol, when the extension is present but lacks the count; this method never switches
        // it back on.
        if (mucExt != null && numRoomParticipants == -1 && status.getCode().equals("110")) {
            presenceTracker.setIsRoomParticipantAPISupported(false);
        }
    }

    public void onEventBackgroundThread(FullyConnectedEvent e) {
        synchronized (preloadPresences) {
            // The flag must be set before the replay: handlePresence checks it again, and while it
            // is false every replayed presence would be appended to the list being iterated.
            this.connected = true;
            executePreloadPresences();
        }
    }

    private void executePreloadPresences() {
        // Reentrant on the lock the event handler already holds; presences arriving meanwhile wait
        // in cachePresenceIfNotConnected and are handled only after the queue is drained.
        synchronized (preloadPresences) {
            for (Presence pres : preloadPresences) {
                handlePresence(pres);
            }
            preloadPresences.clear();
        }
    }

}
