/*
 * Stores the XMPP roster in the local user and group repositories, blocking on each Rx call so the
 * storage interface's synchronous methods can return plain values. The roster version is read once
 * from the first stored group and cached. A RESULT item that brings a different version clears
 * every stored user and saves the new version before the new items are written. The current user,
 * learned from the session-created event, is used to suppress roster update events about the user
 * themself.
 */
package com.renrivik.xmpp;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.events.Event;
import com.renrivik.events.RenriVikSessionCreatedEvent;
import com.renrivik.events.RosterUpdatedEvent;
import com.renrivik.hipstor.model.GroupData;
import com.renrivik.hipstor.model.UserData;
import com.renrivik.hipstor.repo.GroupDataRepository;
import com.renrivik.hipstor.repo.UserDataRepository;
import com.renrivik.model.RenriVikUser;
import com.renrivik.util.LogErrorAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.RosterStorage;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.RosterPacket;

public class HipstorRosterStorage implements RosterStorage {
    private static final String TAG = HipstorRosterStorage.class.getSimpleName();

    private final UserDataRepository userCache;
    private final GroupDataRepository groupRepo;
    /**
     * Stays null until a session-created event arrives.
     */
    private RenriVikUser currentUser;
    /**
     * In-memory copy of the first group's roster version; if that stored value is null, every call
     * queries the repository again.
     */
    private String rosterVersion;

    public HipstorRosterStorage(UserDataRepository userRepo,
            GroupDataRepository groupRepo) {
        userCache = userRepo;
        this.groupRepo = groupRepo;
        Event.eventBus.register(this, Integer.MAX_VALUE);
    }

    @Override
    public List<RosterPacket.Item> getEntries() {
        // take(1) turns the observed stream into a single snapshot of the stored users, which is
        // then mapped to roster items.
        return userCache.observe().take(1).map(RosterItemMapper.MAP_LIST_TO_ROSTER).toBlocking().first();
    }

    public RosterPacket.Item getEntry(String bareJID) {
        return userCache.getByJid(bareJID)
                .map(RosterItemMapper.MAP_TO_ROSTER)
                .toBlocking()
                .first();
    }

    public int getEntryCount() {
        return userCache.size().toBlocking().first();
    }

    @Override
    public String getRosterVersion() {
        if (rosterVersion == null) {
            // TODO: shouldn't assume there is only 1 group
            rosterVersion = groupRepo.getAllGroups().toBlocking().first().get(0).getRosterVersion();
        }
        return rosterVersion;
    }

    public void addEntry(RosterPacket.Item item, String ver) {
        // Both checks are null-safe. The wipe happens only for items whose IQ type is RESULT, so
        // other items with a different version are written on top of the old roster.
        if (!ObjectUtils.equals(getRosterVersion(), ver)
                && IQ.Type.RESULT.toString().equals(item.getIqType())) { // force update
            handleVersion(ver);
        }
        userCache.add(RosterItemMapper.fromPacket(item)).toBlocking().first();
    }

    private void handleVersion(String ver) {
        // This repeats the version check so that, within a batch, only the first mismatching item
        // wipes the users. Once rosterVersion is set to ver, later items pass straight through.
        if (!StringUtils.equals(getRosterVersion(), ver)) {
            Sawyer.e(TAG, "New roster version! Clearing for a roster upgrade.");
            userCache.clear().toBlocking().first();
            // TODO: shouldn't assume there is only 1 group
            List<GroupData> allGroups = groupRepo.getAllGroups().toBlocking().first();
            GroupData group = allGroups.get(0);
            GroupData updated = GroupData.newBuilder(group).rosterVersion(ver).build();
            groupRepo.add(updated).toBlocking().first();
            // The group row gets the new version before the cache does, so the next
            // getRosterVersion returns ver without a query.
            rosterVersion = ver;
        }
    }

    public void removeEntry(String bare) {
        userCache.removeByJid(bare).toBlocking().first();
    }

    @Override
    public void removeEntries(Collection<String> entries) {
        // No-op
    }

    public void updateLocalEntry(RosterPacket.Item item) {
        userCache.add(RosterItemMapper.fromPacket(item)).toBlocking().first();
    }

    @Override
    public void addEntries(List<RosterPacket.Item> entries, String ver) {
        List<UserData> users = new ArrayList<>(entries.size());
        for (RosterPacket.Item item : entries) {
            // Example: stored version "5", three RESULT items with ver "6": the first item clears
            // the users and sets "6", the other two skip, and all three are then saved in one
            // batch.
            if (!ObjectUtils.equals(getRosterVersion(), ver)
                    && IQ.Type.RESULT.toString().equals(item.getIqType())) { // force update
                handleVersion(ver);
            }
            users.add(RosterItemMapper.fromPacket(item));
        }

        // doOnError only logs; the error still reaches the blocking first() and is thrown to the
        // caller, so no event is posted.
        userCache.add(users)
                .doOnError(new LogErrorAction(TAG, "Exception while adding users to local storage"))
                .toBlocking()
                .first();

        sendRosterUpdatedEventIfPossible(users);
    }

    /**
     * Posts a roster update event only when exactly one user was added and that user is not
     * the current user. Nothing is sent otherwise.
     */
    private void sendRosterUpdatedEventIfPossible(List<UserData> users) {
        if (users.size() == 1) {
            // While no session event has arrived the current user is null, so nothing is posted
            // yet.
            if (currentUser != null) {
                if (!users.get(0).getJid().equals(currentUser.bareJid)) {
                    List<String> jidsAffected = createJidsAffectedList(users);
                    new RosterUpdatedEvent(RosterUpdatedEvent.RosterUpdateType.INSERTS, jidsAffected).post();
                }
            }
        }
    }

    private List<String> createJidsAffectedList(Collection<UserData> users) {
        List<String> jidsAffected = new ArrayList<>();
        for (UserData u : users) {
            jidsAffected.add(u.getJid());
        }
        return jidsAffected;
    }


    /**
     * Called through the event bus this object registered with in its constructor; it replaces the
     * current user at each new session.
     */
    public void onEventBackgroundThread(RenriVikSessionCreatedEvent event) {
        currentUser = event.getSession().user;
    }
}
