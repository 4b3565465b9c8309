package com.renrivik.services;

import com.renrivik.events.RoomOccupancyChangedEvent;
import com.renrivik.model.OccupantStatus;
import com.renrivik.model.UserStatus;
import com.renrivik.util.JIDUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * What the presences said: each user's status and who is (or was) in each room. Rooms are keyed
 * by bare jid; views observe the changes.
 */
@Singleton
public class PresenceTracker {
    private final Map<Integer, UserStatus> statuses = new ConcurrentHashMap<>();
    private final Map<String, Set<OccupantStatus>> occupants = new ConcurrentHashMap<>();
    private final Set<String> roomsWithParticipants = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Subject<Integer, Integer> userChanges = new SerializedSubject<>(PublishSubject.<Integer>create());
    private final Subject<String, String> roomChanges = new SerializedSubject<>(PublishSubject.<String>create());
    private volatile boolean roomParticipantAPISupported = true;

    @Inject
    public PresenceTracker() {
    }

    public void setUserStatus(int userId, UserStatus status) {
        statuses.put(userId, status);
        userChanges.onNext(userId);
    }

    /** The user's last known status; offline when none is known. */
    public UserStatus getUserStatus(int userId) {
        UserStatus status = statuses.get(userId);
        return status != null ? status : UserStatus.createOffline(userId);
    }

    /** The new status of each of these users whenever it changes. */
    public Observable<UserStatus> observeUsers(final Set<Integer> userIds) {
        return userChanges.filter(userIds::contains).map(this::getUserStatus);
    }

    /** Records an occupant's presence in the room the presence came from. */
    public void addOccupant(String roomJid, int userId, boolean present) {
        addOccupants(roomJid, Collections.singleton(userId), present);
    }

    public void addOccupants(String roomJid, Collection<Integer> userIds, boolean present) {
        String room = JIDUtils.bare(roomJid);
        Set<OccupantStatus> roomOccupants = getRoomOccupants(room);
        synchronized (roomOccupants) {
            for (Integer userId : userIds) {
                roomOccupants.remove(new OccupantStatus(userId, present));
                roomOccupants.add(new OccupantStatus(userId, present));
            }
        }
        roomChanges.onNext(room);
        new RoomOccupancyChangedEvent(present ? RoomOccupancyChangedEvent.Type.ADDED : RoomOccupancyChangedEvent.Type.REMOVED).post();
    }

    /** The room's occupants, present or not; synchronize on the set to iterate it. */
    public Set<OccupantStatus> getRoomOccupants(String roomJid) {
        String room = JIDUtils.bare(roomJid);
        Set<OccupantStatus> roomOccupants = occupants.get(room);
        if (roomOccupants == null) {
            occupants.putIfAbsent(room, Collections.synchronizedSet(new LinkedHashSet<OccupantStatus>()));
            roomOccupants = occupants.get(room);
        }
        return roomOccupants;
    }

    /** Ids of the occupants present in the room now. */
    public Set<Integer> getRoomOccupantIds(String roomJid) {
        Set<Integer> ids = new HashSet<>();
        Set<OccupantStatus> roomOccupants = getRoomOccupants(roomJid);
        synchronized (roomOccupants) {
            for (OccupantStatus occupant : roomOccupants) {
                if (occupant.isPresent()) {
                    ids.add(occupant.getOccupantId());
                }
            }
        }
        return ids;
    }

    /** The room's occupants now and after every change to them. */
    public Observable<Set<OccupantStatus>> observeOccupants(String roomJid) {
        final String room = JIDUtils.bare(roomJid);
        return roomChanges.filter(room::equals).startWith(room).map(this::getRoomOccupants);
    }

    public void addRoomToListOfRoomsThatHaveReceivedParticipants(String roomJid) {
        roomsWithParticipants.add(JIDUtils.bare(roomJid));
    }

    /**
     * Whether the room's occupants are complete: its participants were fetched, or the server has
     * no participant API, so presences are all there is.
     */
    public boolean hasRoomParticipantsBeenCalledForJid(String roomJid) {
        return !roomParticipantAPISupported || roomsWithParticipants.contains(JIDUtils.bare(roomJid));
    }

    public void setIsRoomParticipantAPISupported(boolean supported) {
        roomParticipantAPISupported = supported;
    }
}
