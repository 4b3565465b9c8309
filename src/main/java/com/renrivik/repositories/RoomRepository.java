/*
 * Keeps the locally cached room list in step with the chat server and exposes it as Rx observables
 * of Room models. Room data arrives either as a full discovery result, which clears and refills
 * the table in one batch and then marks the list loaded, records a timing event and posts update
 * events, or as push messages applied item by item. Every read and write goes through the room
 * data repository, and results are mapped between RoomData and Room. It also derives a version
 * hash from the cached rooms' version/id pairs.
 */
package com.renrivik.repositories;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.event.RenriVikAnalyticsConnectionEvent;
import com.renrivik.events.RoomsFullyLoadedEvent;
import com.renrivik.events.RoomsUpdatedEvent;
import com.renrivik.extensions.RoomPushIQ;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.hipstor.model.RoomData;
import com.renrivik.hipstor.model.VersionIDPair;
import com.renrivik.hipstor.repo.RoomDataRepository;
import com.renrivik.model.Room;
import com.renrivik.model.RoomDataMapper;
import com.renrivik.model.RoomItem;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.VersionHasher;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smackx.packet.DiscoverItems;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RoomRepository {

    private static final String TAG = RoomRepository.class.getSimpleName();

    private final RenriVikApplication app;
    private final Hipstor cache;
    private final PerfAnalyticsMonitor perfMonitor;
    private final RoomDataRepository roomCache;

    /**
     * Creates the version hash of the locally cached rooms.
     */
    private VersionHasher hasher = new VersionHasher();

    public RoomRepository(RenriVikApplication app, Hipstor hipstor, PerfAnalyticsMonitor perfMonitor, Scheduler ioScheudler) {
        this.app = app;
        this.cache = hipstor;
        this.perfMonitor = perfMonitor;
        // The room table is taken from the store once here, and every method below goes through
        // it.
        this.roomCache = hipstor.rooms();
    }

    /**
     * Defaults the scheduler to Schedulers.io().
     */
    public RoomRepository(RenriVikApplication app, Hipstor hipstor, PerfAnalyticsMonitor perfMonitor) {
        this(app, hipstor, perfMonitor, Schedulers.io());
    }

    public synchronized Observable<Boolean> updateFromDisco(DiscoverItems discoItems) {
        List<RoomData> rooms = new ArrayList<>(discoItems.size());

        //Convert from xmpp to our own data type
        Iterator<DiscoverItems.Item> iterator = discoItems.getItems();
        while (iterator.hasNext()) {
            // Each disco item is cast to RoomItem, so a result holding any other item type throws
            // ClassCastException before the table is cleared.
            RoomItem item = (RoomItem) iterator.next();
            RoomData r = RoomDataMapper.fromDisco(item);
            rooms.add(r);
        }

        // Both observables are created up front; the flatMap below returns the insert only once
        // clear emits its deleted-row count, which puts the delete ahead of the insert.
        final Observable<Integer> clear = roomCache.clear();
        final Observable<Integer> addInternal = roomCache.add(rooms);

        //When removed, add the new data
        Observable<Integer> addAfterClear = clear.flatMap(new Func1<Object, Observable<Integer>>() {
            @Override
            public Observable<Integer> call(Object rowsDeleted) {
                return addInternal;
            }
        });

        // The clear-then-insert chain runs inside one roomCache batch. On completion the list is
        // flagged as loaded, the load time is tracked and both events are posted; the map turns
        // the inserted-row count into true only when at least one row went in, so an empty disco
        // result gives false.
        return roomCache.batch(addAfterClear.doOnCompleted(new Action0() {
            @Override
            public void call() {
                Sawyer.v(TAG, "Completed update from disco");
                app.setRoomListAsLoaded();
                trackRoomsListDownloaded();

                new RoomsUpdatedEvent().post();

                new RoomsFullyLoadedEvent().post();
            }
        }).map(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer rowsInserted) {
                return rowsInserted > 0;
            }
        }));
    }

    /**
     * Emits true for any insert count, zero included, unlike updateFromDisco.
     */
    public Observable<Boolean> addRaw(List<RoomData> rooms) {
        return roomCache.add(rooms).map(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer rowsInserted) {
                return true;
            }
        });
    }

    private void trackRoomsListDownloaded() {
        // Both values are System.nanoTime() differences; timeSinceDisconnection stays 0 unless a
        // positive disconnection time has been recorded.
        long timeSinceLaunch = System.nanoTime() - perfMonitor.getAppStartTime();
        long timeSinceDisconnection = 0;
        if(perfMonitor.getTimeOfDisconnection() > 0){
            timeSinceDisconnection = System.nanoTime() - perfMonitor.getTimeOfDisconnection();
        }

        new RenriVikAnalyticsConnectionEvent(RenriVikAnalyticsEventType.ROOMS_LIST_LOADED,
                timeSinceLaunch,
                timeSinceDisconnection).post();
    }

    /**
     * This is used to save one item to the room table
     * @param r the room to save
     * @return the result of adding the room to the cache
     */
    public Observable<Boolean> put(Room r) {
        return roomCache.add(RoomDataMapper.toData(r));
    }

    public Observable<Integer> remove(Collection<Integer> rooms) {
        // Room ids become strings before removal, e.g. [12, 7] becomes {"12", "7"}; an empty
        // collection passes an empty array.
        String[] arg = new String[rooms.size()];

        int i = 0;
        for (Integer room : rooms) {
            arg[i++] = String.valueOf(room);
        }

        return roomCache.remove(arg);
    }

    public Observable<Integer> remove(Room r) {
        return roomCache.remove(r.id);
    }

    public Observable<Integer> remove(String jid) {
        return roomCache.remove(jid);
    }

    public Observable<Integer> remove(int roomId) {
        return roomCache.remove(roomId);
    }

    public Observable<List<Room>> observe() {
        return roomCache.observe().map(RoomDataMapper.MAP_LIST_FROM_DATA);
    }

    public Observable<Room> get(String bare) {
        // The argument is reduced to its bare JID, so a full JID with a resource finds the same
        // room.
        return roomCache.getByJid(JIDUtils.bare(bare)).map(RoomDataMapper.MAP_FROM_DATA);
    }

    public Observable<List<Room>> getAll() {
        return roomCache.getAll().map(RoomDataMapper.MAP_LIST_FROM_DATA);
    }

    public Observable<List<Room>> get(String[] rooms) {
        return roomCache.getByJid(rooms).map(RoomDataMapper.MAP_LIST_FROM_DATA);
    }

    public Observable<Room> getById(int id) {
        return roomCache.get(String.valueOf(id)).map(RoomDataMapper.MAP_FROM_DATA);
    }

    public Observable<Room> getByName(String roomName) {
        return roomCache.getByName(roomName).map(RoomDataMapper.MAP_FROM_DATA);
    }

    public Observable<Boolean> containsJid(String fromJid) {
        // Maps each emitted room to whether it is non-null.
        return get(JIDUtils.bare(fromJid)).map(new Func1<Room, Boolean>() {
            @Override
            public Boolean call(Room room) {
                return room != null;
            }
        });
    }

    public void handleRoomPush(RoomPushIQ pushIq) {
        // Each item is written synchronously with a blocking first(): DELETE items are removed by
        // JID and every other type is converted and inserted, so the single RoomsUpdatedEvent is
        // posted only after all items are applied.
        for (RoomPushIQ.RoomPushItem pushItem : pushIq.getItems()) {
            if (RoomPushIQ.RoomPushItem.Type.DELETE.equals(pushItem.getType())) {
                remove(pushItem.getJid()).toBlocking().first();
            } else {
                RoomData r = RoomDataMapper.fromDisco(pushItem.getRoomItem());
                roomCache.add(r).toBlocking().first();
            }
        }

        new RoomsUpdatedEvent().post();
    }

    public Observable<Boolean> isEmpty() {
        return roomCache.size().map(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer size) {
                return size == 0;
            }
        });
    }

    /**
     * @return the number of rooms in the cache
     */
    public Observable<Integer> size() {
        return roomCache.size();
    }

    public Observable<List<VersionIDPair>> getVersions() {
        return roomCache.getVersions();
    }

    public String generateLocalRoomVersionHash() {
        // Blocks for the first version list; if the observable completes without emitting, an
        // empty list is hashed instead.
        List<VersionIDPair> versionIDPairs = getVersions().toBlocking().firstOrDefault(Collections.<VersionIDPair>emptyList());

        String roomLocalHash = hasher.createVersionHash(versionIDPairs);
        return roomLocalHash;
    }

    public Observable<SqlBrite.Query> watch() {
        return roomCache.watch();
    }
}
