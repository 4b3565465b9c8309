package com.renrivik.services;

import com.renrivik.RenriVikConnection;
import com.renrivik.events.Event;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.extensions.PresenceIQ;
import com.renrivik.util.ThreadHelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 This coordinates with the server in order to get the immediate update of presences.
 */
@Singleton
public class PresenceRequestor {
    RenriVikConnection connection;
    /**
     * Ids already asked for since the last connection loss. They are not asked for again until
     * clearPrivateCollections runs.
     */
    Set<Integer> userIdsWithPendingRequests = new HashSet<>();
    private final ThreadHelper threadHelper;

    private static final String WORK_QUEUE_NAME = "PresenceRequestor";

    @Inject
    public PresenceRequestor(ThreadHelper threadHelper) {
        this.threadHelper = threadHelper;

        // Plain registration, so only events posted after construction are received.
        Event.eventBus.register(this);
    }


    //---------------------------------------------------------------------------------------------
    //
    // Public stuff
    //
    //---------------------------------------------------------------------------------------------

    /**
     * Requests the immediate broadcast of the given users' presences
     *
     * @param userIds user ids to request updates for.
     */
    public void requestPresencesForUserIds(final Integer... userIds) {
        requestPresencesForUserIds(Arrays.asList(userIds));
    }

    /**
     * Requests the immediate broadcast of the given users' presences
     *
     * @param userIds user ids to request updates for.
     */
    public void requestPresencesForUserIds(final Collection<Integer> userIds) {
        threadHelper.submitSerialWork(new Runnable() {
            public void run() {
                final RenriVikConnection currentConnection = connection;
                // more than 100 users at once falls back to requesting all presences
                if (userIds.size() > 100) {
                    doRequestAllPresences();
                }
                else if (currentConnection != null && currentConnection.isConnected()) {
                    // A PresenceIQ without ids is what doRequestAllPresences sends to request
                    // every presence.
                    PresenceIQ iq = new PresenceIQ();

                    // The caller's collection is copied before ids with pending requests are
                    // removed.
                    Set<Integer> filteredUsers = new HashSet<>(userIds);
                    filteredUsers.removeAll(userIdsWithPendingRequests);

                    if (!filteredUsers.isEmpty()) {
                        iq.addUserIds(filteredUsers);
                        // Marking all the given ids has the same effect as marking only the
                        // filtered ones, because the rest are already in the set.
                        userIdsWithPendingRequests.addAll(userIds);
                        currentConnection.sendPacket(iq);
                    }
                }
            } }, WORK_QUEUE_NAME);
    }


    /**
     * Requests the immediate re-sending of the presences of all users.
     */
    public void requestAllPresences() {
        threadHelper.submitSerialWork(new Runnable() {
            public void run() {
                doRequestAllPresences();
            }
        }, WORK_QUEUE_NAME);
    }

    private void doRequestAllPresences() {
        final RenriVikConnection currentConnection = connection;
        if (currentConnection != null && currentConnection.isConnected()) {
            PresenceIQ iq = new PresenceIQ();
            currentConnection.sendPacket(iq);
        }
    }


    public void onEvent(XMPPConnectionEstablishedEvent event) {
        connection = event.getConnection();
    }


    public void onEvent(XMPPConnectionLostEvent event) {
        connection = null;

        // Clearing is queued behind any requests already submitted.
        clearPrivateCollections();
    }


    void clearPrivateCollections() {
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {
                userIdsWithPendingRequests.clear();
            }
        }, WORK_QUEUE_NAME);
    }
}
