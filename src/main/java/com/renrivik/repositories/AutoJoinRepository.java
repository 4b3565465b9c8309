/*
 * Keeps the local list of rooms to auto-join in step with the server and offers reads and edits on
 * it. On a startup IQ event, it compares the server's list with the cached JIDs for the current
 * user, replaces the cache with the server list, and closes chats for JIDs that dropped out. The
 * other methods pass through to the cache, reducing JIDs to bare form before writes, lookups and
 * removals. New entries are tagged with the current user's group and user ID.
 */
package com.renrivik.repositories;

import com.renrivik.RenriVikApplication;
import com.renrivik.events.AutoJoinListPopulatedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.StartupIQReceivedEvent;
import com.renrivik.extensions.StartupIQ;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.hipstor.model.AutoJoinData;
import com.renrivik.hipstor.model.AutoJoinPref;
import com.renrivik.hipstor.repo.AutoJoinDataRepository;
import com.renrivik.util.JIDUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class AutoJoinRepository {
    private static final String TAG = AutoJoinRepository.class.getSimpleName();

    /**
     * Maps cache rows to their JIDs, keeping the list order.
     */
    private static final Func1<List<AutoJoinData>, List<String>> MAP_DATAS_TO_JIDS = new Func1<List<AutoJoinData>, List<String>>() {
        @Override
        public List<String> call(List<AutoJoinData> autoJoinDatas) {
            List<String> listOfJids = new ArrayList<>(autoJoinDatas.size());

            for (AutoJoinData data : autoJoinDatas) {
                listOfJids.add(data.getJid());
            }

            return listOfJids;
        }
    };

    private final RenriVikApplication app;

    private final AutoJoinDataRepository autoJoinCache;

    public AutoJoinRepository(Hipstor cache, RenriVikApplication app) {
        this.app = app;
        autoJoinCache = cache.autojoin();
        // Registration lets onEventBackgroundThread receive posted StartupIQReceivedEvent
        // instances.
        Event.eventBus.register(this);
    }

    public void onEventBackgroundThread(StartupIQReceivedEvent event) {
        StartupIQ iq = event.getStartupIQ();

        List<String> serverList = JIDUtils.bareJids(iq.getAutoJoinList());
        // Blocks until the cache emits; RxJava's first() throws if the observable completes
        // without a value.
        List<String> currentAutoJoin = getListOfAutoJoinJids().toBlocking().first();

        // Remove all JIDs in common between the newly received list and the current list
        currentAutoJoin.removeAll(serverList);

        // All of the items in our autojoin JIDs are ones that we no longer want to autojoin. We need to
        // proactively leave them.

        List<String> toLeave = new ArrayList<>(currentAutoJoin);

        // Clearing before adding drops entries the server no longer lists, and blocking keeps the
        // clear from overlapping the adds below.
        autoJoinCache.clear().toBlocking().first();

        List<AutoJoinData> toAdd = new ArrayList<>();
        for (String jid : serverList) {
            toAdd.add(AutoJoinData.newBuilder()
                    .jid(JIDUtils.bare(jid))
                    .group(app.getCurrentUserGroupID())
                    .userID(JIDUtils.getJidUserId(app.getCurrentUserBareJid()))
                    .build());
        }

        autoJoinCache.add(toAdd)
                .toBlocking()
                .lastOrDefault(null);

        // Chats are closed only after the cache holds the new list, and the populated event is
        // posted last, so listeners see the final state.
        for (String jid : toLeave) {
            app.closeChat(jid);
        }

        new AutoJoinListPopulatedEvent().post();
    }

    private Observable<List<String>> getListOfAutoJoinJids() {
        int userId = JIDUtils.getJidUserId(app.getCurrentUserBareJid());
        return autoJoinCache.getAutoJoinForUserId(userId).map(MAP_DATAS_TO_JIDS);
    }

    public Observable<List<AutoJoinData>> getAll(int userID) {
        return autoJoinCache.getAutoJoinForUserId(userID);
    }

    public Observable<List<AutoJoinPref>> getAsPrefs(int userID) {
        return autoJoinCache.getAsPrefs(userID);
    }


    public Observable<Boolean> add(String jid) {
        if (jid == null) {
            // A null JID yields false without touching the cache.
            return Observable.just(false);
        }

        AutoJoinData toAdd = AutoJoinData.newBuilder()
                .group(app.getCurrentUserGroupID())
                .userID(JIDUtils.getJidUserId(app.getCurrentUserBareJid()))
                .jid(JIDUtils.bare(jid))
                .build();

        return autoJoinCache.add(toAdd);
    }

    public Observable<List<AutoJoinData>> observe() {
        return autoJoinCache.observe();
    }

    public synchronized Observable<Integer> clear() {
        return autoJoinCache.clear();
    }

    public boolean contains(String jid) {
        // Blocks the calling thread until the cache answers for the bare form of the JID.
        return autoJoinCache.contains(JIDUtils.bare(jid)).toBlocking().first();
    }

    public Observable<Boolean> remove(String jid) {
        return autoJoinCache.remove(JIDUtils.bare(jid)).map(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer deleted) {
                // True when at least one row was deleted for this bare JID.
                return deleted > 0;
            }
        });
    }

    public Observable<Integer> size() {
        return autoJoinCache.size();
    }

    public synchronized Observable<Integer> remove(final Collection<String> badJids) {
        // Builds the array of bare JIDs in the collection's iteration order; an empty collection
        // passes an empty array.
        String[] arg = new String[badJids.size()];
        int i = 0;
        for (String jid : badJids) {
            arg[i++] = JIDUtils.bare(jid);
        }
        return autoJoinCache.remove(arg);
    }

    public Observable<Boolean> isEmpty() {
        return autoJoinCache.size().map(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer size) {
                // True only for a size of exactly zero.
                return size == 0;
            }
        });
    }
}
