package com.renrivik.services;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikConnection;
import com.renrivik.events.AutoJoinFinishedEvent;
import com.renrivik.events.ChatsChangedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.RoomOccupancyChangedEvent;
import com.renrivik.events.RoomOccupantsLoadedEvent;
import com.renrivik.events.RoomParticipantsLoadedEvent;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.extensions.PresenceIQ;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.HcBackgroundExecutor;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.ThreadHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.jivesoftware.smack.packet.IQ;

/**
 This coordinates with the server in order to both 1) filter out unneeded status updates and 2) enable previously filtered out observers.

 With regards to 1), only presences of users in open 1:1 chats and of occupants of open rooms are subscribed to.  The filter is sent to the
 server once auto-join has finished.

 With regards to 2), filtering is switched off while one or more components have registered a need for the complete roster.
 */
@Singleton
public class PresenceFilterManager {
    /**
     * Tag under which the delayed filter re-enable is scheduled, and which cancelResubscribeTask
     * uses to cancel it.
     */
    private static final String TIMED_RESUBSCRIBE_TASK = "PresenceFilterManager_Resubscribe";
    private static final String TAG = "PresenceFilterManager";

    /**
     * Delay between the last guard being unregistered and filters coming back on. For example,
     * 20000 means a guard registered again within 20 s keeps the server filter off.
     */
    public int resubscribeDelayMillis = 20000;

    /**
     * True while a delayed re-enable is pending. It stops unregisterNeedForFullRoster from queuing
     * a second one and tells registerNeedForFullRoster that there is one to cancel.
     */
    private boolean resubscribeScheduled = false;
    RenriVikConnection connection;
    private final RenriVikApplication app;
    private final PresenceRequestor presenceRequestor;
    private final ThreadHelper threadHelper;
    private final RoomRepository roomRepository;
    private final UserRepository userRepository;
    private final PresenceTracker presenceTracker;

    boolean autoJoinFinished = false;

    /**
     * User ids last sent to the server as the filter. Every change to this set is made inside work
     * submitted to WORK_QUEUE_NAME.
     */
    Set<Integer> subscribedUserIds = new HashSet<>();
    /**
     * Guards from registerNeedForFullRoster. As a set, registering the same guard twice counts
     * once, and a single unregister clears it.
     */
    Set<Object> fullRosterComponents = new HashSet<>();

    // rooms that are currently open
    Set<Room> openRooms = new HashSet<>();

    boolean filtersEnabled = true;
    private static final String WORK_QUEUE_NAME = "PresenceFilterManager";

    @Inject
    public PresenceFilterManager(RenriVikApplication app, PresenceRequestor presenceRequestor, ThreadHelper threadHelper,
                                 RoomRepository roomRepository, UserRepository userRepository, PresenceTracker presenceTracker) {
        this.app = app;
        this.presenceRequestor = presenceRequestor;
        this.threadHelper = threadHelper;
        this.roomRepository = roomRepository;
        this.userRepository = userRepository;
        this.presenceTracker = presenceTracker;
        // Sticky registration also delivers the most recent sticky events posted before
        // construction, such as an already established connection.
        Event.eventBus.registerSticky(this);
    }


    /**
     * Having one or more junction points that register with the filter/subscription manager allows us to turn on and off filtering behavior in
     * response to app-level events.
     *
     * If multiple components invoke this method then each must call unregisterNeedForFullRoster with its own guard before filters
     * will actually be re-enabled.
     *
     * @param guard Used to uniquely identify a caller of this method. You must pass it back into unregisterNeedForFullRoster.
     */
    public void registerNeedForFullRoster(final Object guard) {


        // Only a registration that arrives while filters are on turns them off. Later
        // registrations only add their guard.
        threadHelper.submitSerialWork(new Runnable() {
            public void run() {
                if (filtersEnabled) {
                    filtersEnabled = false;

                    Sawyer.v(TAG, "Updating presence filter due to filters disabling");
                    // filtersEnabled is cleared first, so this IQ carries no user ids.
                    updateFilterWithServer();

                    // Now we re-request everything we missed
                    Collection<Integer> remainingUserIds = new ArrayList<>();
                    // Users filtered out until now have had no presence updates, so their
                    // presences are asked for again. Ids of zero or below are skipped.
                    for (User user : (List<User>) (List) userRepository.observe().toBlocking().first()) {
                        int userId = user.id;
                        if (userId > 0 && !subscribedUserIds.contains(userId)) {
                            remainingUserIds.add(userId);
                        }
                    }

                    if (!remainingUserIds.isEmpty()) {
                        presenceRequestor.requestPresencesForUserIds(remainingUserIds);
                    }
                }

                /* Always registers the guard (even when filters were already switched off) so any one that calls into this must be matched
                   with unregisterNeedForFullRoster.
                 */
                fullRosterComponents.add(guard);

                // A registration during the delay cancels the pending re-enable, so the filter
                // stays off.
                if (resubscribeScheduled) {
                    cancelResubscribeTask();
                }
            }}, WORK_QUEUE_NAME);
    }

    /**
     * Always call after you are done with the full roster and would like to re-enable any filtering that was previously established.  You must pass
     * in the same guard object you passed into registerNeedForFullRoster.
     *
     * @param guard Pass in the guard object passed into registerNeedForFullRoster
     */
    public void unregisterNeedForFullRoster(final Object guard) {
        threadHelper.submitSerialWork(new Runnable() {
            public void run() {
                // Ignored when filters are already on or no guard is held. An unknown guard
                // removes nothing and schedules nothing unless the set is already empty.
                if (!fullRosterComponents.isEmpty() && !filtersEnabled) {
                    fullRosterComponents.remove(guard);

                    /* In order to prevent "thrashing" where we disable and enable the filters in close proximity we add a short delay to all
                       re-enables.
                     */
                    if (fullRosterComponents.isEmpty() && !resubscribeScheduled) {
                        resubscribeScheduled = true;
                        // The delayed task only queues reenableFilters. That method checks the
                        // guard set again on the serial queue.
                        HcBackgroundExecutor.execute(new Runnable() {
                            public void run() {
                                reenableFilters();
                            }}, TIMED_RESUBSCRIBE_TASK, resubscribeDelayMillis, null);
                    }
                }
            }}, WORK_QUEUE_NAME);
    }


     public void onEvent(XMPPConnectionEstablishedEvent event) {
         connection = event.getConnection();
     }


    public void onEvent(XMPPConnectionLostEvent event) {
        // Clearing is queued, so work already on the queue still runs against the old state first.
        connection = null;
        clearPrivateState();
    }


    public void onEvent(ChatsChangedEvent event) {
        // Both close types are handled the same way.
        if (ChatsChangedEvent.Type.CHAT_CLOSED.equals(event.getType()) || ChatsChangedEvent.Type.CHAT_TOUCH_CLOSED.equals(event.getType())) {
            handleChatClosedInBackground(event);

        } else if (ChatsChangedEvent.Type.CHAT_JOINED.equals(event.getType())) {
            handleChatJoinedInBackground(event.getJid());
        }
    }

    public void onEvent(AutoJoinFinishedEvent event) {
        handleAutoJoinFinished();
    }

    /**
     * Looks up the open rooms on the event thread, blocking on the room repository for each room
     * jid, and adds them to openRooms on the serial queue.
     */
    public void onEvent(FullyConnectedEvent event) {
        Map<String, ?> chats = app.getActiveChatsCopy();
        Set<String> chatJids = chats.keySet();
        final List<Room> rooms = new ArrayList<>();
        for (String jid : chatJids) {
            if (JIDUtils.isRoomJid(jid)) {
                Room room = roomRepository.get(jid).toBlocking().first();
                if (room != null) {
                    rooms.add(room);
                }
            }
        }
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {
                openRooms.addAll(rooms);
            }
        }, WORK_QUEUE_NAME);
    }


    public void onEvent(RoomOccupantsLoadedEvent event) {
        // Before auto-join finishes these events are dropped. handleAutoJoinFinished builds the
        // full set from the open chats instead.
        if (autoJoinFinished) {
            handleAddedRoomOccupantsInBackground();
        }
    }

    public void onEvent(RoomParticipantsLoadedEvent event) {
        if (autoJoinFinished) {
            handleChatJoinedInBackground(event.getJid());
        }
    }

    public void onEvent(RoomOccupancyChangedEvent event) {
        if (autoJoinFinished) {
            if (RoomOccupancyChangedEvent.Type.ADDED.equals(event.getType())) {
                handleAddedRoomOccupantsInBackground();
            } else if (RoomOccupancyChangedEvent.Type.REMOVED.equals(event.getType())) {
                handleRemovedRoomOccupantsInBackground();
            }
        }
    }




    //---------------------------------------------------------------------------------------------
    //
    // Private stuff
    //
    //---------------------------------------------------------------------------------------------

    /*
     The implementations get a little complicated because we have to constantly compare the new observation set to the old observation set and
     rerequest presences when necessary.
     */
    void handleAutoJoinFinished() {
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {
                autoJoinFinished = true;
                subscribedUserIds.addAll(calculateFilterSet());

                // The whole set is requested. PresenceRequestor falls back to requesting all
                // presences when it holds more than 100 ids.
                presenceRequestor.requestPresencesForUserIds(subscribedUserIds);

                Sawyer.v(TAG, "Updating presence filter due to autojoin finish");
                updateFilterWithServer();
            } }, WORK_QUEUE_NAME);
    }

    void handleChatJoinedInBackground(final String jid) {
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {
                handleChatJoined(jid);
            }}, WORK_QUEUE_NAME);
    }

    void handleChatJoined(String jid) {
        if (autoJoinFinished) {
            // A jid that resolves to a user is a 1:1 chat. Anything else is looked up as a room.
            User user = userRepository.getUserInfo(jid).toBlocking().first();

            if (user != null) {
                int userId = user.id;
                // The id is recorded even while filters are off. The server and presence request
                // are updated only when filtering is on, because with filters off nothing is
                // filtered.
                if (userId > 0 && !subscribedUserIds.contains(userId)) {
                    subscribedUserIds.add(userId);

                    if (filtersEnabled) {
                        presenceRequestor.requestPresencesForUserIds(userId);

                        Sawyer.v(TAG, "Updating presence filter due to chat join");
                        updateFilterWithServer();
                    }
                }
            } else {
                Room room = roomRepository.get(jid).toBlocking().first();
                if (room != null) {
                    openRooms.add(room);
                    handleAddedRoomOccupants();
                }
            }
        }
    }

    void handleChatClosedInBackground(final ChatsChangedEvent event) {
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {
                handleChatClosed(event);
            }
        }, WORK_QUEUE_NAME);
    }

    void handleChatClosed(ChatsChangedEvent event) {
        if (autoJoinFinished) {
            User user = userRepository.getUserInfo(event.getJid()).toBlocking().first();

            if (user != null) {
                int userId = user.id;
                // The id stays subscribed if the user occupies any open room. Occupants are looked
                // up by the room's bare jid.
                if (userId > 0 && subscribedUserIds.contains(userId)) {
                    for (Room room : openRooms) {
                        if (room != null && presenceTracker.getRoomOccupantIds(JIDUtils.bare(room.jid)).contains(user.id)) {
                            // Never unsubscribe a user if they're an occupant of any of our open rooms.
                            return;
                        }
                    }

                    subscribedUserIds.remove(userId);

                    if (filtersEnabled) {
                        Sawyer.v(TAG, "Updating presence filter due to chat close");
                        updateFilterWithServer();
                    }
                }
            } else {
                Room room = roomRepository.get(event.getJid()).toBlocking().first();
                if (room != null) {
                    // The resulting set is recomputed from the open chats, not from openRooms.
                    openRooms.remove(room);
                    handleRemovedRoomOccupants();
                }
            }
        }
    }

    void handleAddedRoomOccupantsInBackground() {
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {
                handleAddedRoomOccupants();
            }
        }, WORK_QUEUE_NAME);
    }

    /**
     * Adds only ids not yet subscribed. For example, subscribed {1,2} and filter set {2,3} give
     * new ids {3}, and only 3 gets a presence request.
     */
    void handleAddedRoomOccupants() {
        final Set<Integer> newFilterSet = calculateFilterSet();

        Set<Integer> newUids = new HashSet<>(newFilterSet);
        newUids.removeAll(subscribedUserIds);

        if (!newUids.isEmpty()) {
            subscribedUserIds.addAll(newUids);
            if (filtersEnabled) {
                presenceRequestor.requestPresencesForUserIds(newUids);

                Sawyer.v(TAG, "Updating presence filter due to new room occupants");
                updateFilterWithServer();
            }
        }
    }

    void handleRemovedRoomOccupantsInBackground() {
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {
                handleRemovedRoomOccupants();
            }}, WORK_QUEUE_NAME);
    }

    /**
     * Removes subscribed ids that have left the filter set. For example, {1,2} against {2,3}
     * removes {1}. While filters are off, stale ids stay until reenableFilters rebuilds the set.
     */
    void handleRemovedRoomOccupants() {
        final Set<Integer> newFilterSet = calculateFilterSet();

        Set<Integer> removedUids = new HashSet<>(subscribedUserIds);
        removedUids.removeAll(newFilterSet);

        if (!removedUids.isEmpty()) {
            if (filtersEnabled) {
                subscribedUserIds.removeAll(removedUids);
                Sawyer.v(TAG, "Updating presence filter due to room occupants removal");
                updateFilterWithServer();
            }
        }
    }

    void clearPrivateState() {
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {
                autoJoinFinished = false;
                openRooms.clear();
                subscribedUserIds.clear();
            }
        }, WORK_QUEUE_NAME);
    }

    /**
     * Runs from the background executor. The guard set is checked again because a registration may
     * have arrived after the task was scheduled.
     */
    void reenableFilters() {
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {
                if (fullRosterComponents.isEmpty()) {
                    filtersEnabled = true;
                    // Rebuilt from scratch, because ids are never removed while filters are off.
                    subscribedUserIds.clear();
                    subscribedUserIds.addAll(calculateFilterSet());

                    Sawyer.v(TAG, "Updating presence filter due to filters re-enabling");
                    updateFilterWithServer();

                    cancelResubscribeTask();
                }
            } }, WORK_QUEUE_NAME);
    }

    /**
     * User jids contribute their own id. Every other jid is treated as a room and contributes its
     * current occupant ids. Ids of zero or below are not excluded here.
     */
    private Set<Integer> calculateFilterSet() {
        Set<Integer> uids = new HashSet<>();
        Map<String, ?> chats = app.getActiveChatsCopy();
        Set<String> chatJids = chats.keySet();

        for (String jid : chatJids) {
            if (JIDUtils.isUserJid(jid)) {
                uids.add(JIDUtils.getJidUserId(jid));

            } else {
                Set<Integer> roomOccupants = presenceTracker.getRoomOccupantIds(jid);

                uids.addAll(roomOccupants);
            }
        }

        return uids;
    }

    private void updateFilterWithServer() {
        PresenceIQ iq = new PresenceIQ(IQ.Type.SET);

        if (filtersEnabled) {
            // with filters disabled the IQ is sent without any user ids
            iq.addUserIds(subscribedUserIds);
        }

        // Without a live connection the update is dropped. Local state is kept and is sent again
        // with the next update.
        RenriVikConnection conn = connection;
        if (conn != null && conn.isConnected()) {
            conn.sendPacket(iq);
        }
    }

    private void cancelResubscribeTask() {
        HcBackgroundExecutor.cancelAll(TIMED_RESUBSCRIBE_TASK, false);
        // Cleared here as well, so a later unregister can schedule a new delayed task.
        resubscribeScheduled = false;
    }

}
