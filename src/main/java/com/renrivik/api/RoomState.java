/*
 * Brings the local room cache in line with the server. It sends the stored room versions, applies
 * the returned changes, then compares a local room hash with the latest server hash. start()
 * fetches the diff, and handleResponse or handleErrorResponse decide the outcome. retrySync loops
 * back into start(false) until the hashes agree, the attempt counter reaches 5, or a 403 or 404
 * arrives. The inherited fields isCancelled, isReconnection, numOfSyncAttempts and
 * didWeEverReceiveA200 are shared across these calls. cancel() only sets a flag that each step
 * checks between blocking calls.
 */
package com.renrivik.api;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.hipstor.model.RoomData;
import com.renrivik.hipstor.model.VersionIDPair;
import com.renrivik.http.model.ChangedRoom;
import com.renrivik.http.model.RoomSyncResponse;
import com.renrivik.http.model.SyncItem;
import com.renrivik.model.RoomDataMapper;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.xmpp.RenriVikXmppService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RoomState extends CacheSyncable {
    private static final String TAG = "RoomSyncService";
    private final RoomRepository roomRepository;
    private final HttpApi api;
    private final RenriVikApplication app;
    /**
     * Package-private and not final, so code in this package can swap the scheduler that the retry
     * delay runs on. The timer callback then runs start(false), with its blocking calls, on that
     * scheduler's thread.
     */
    Scheduler timerScheduler = Schedulers.computation();

    public RoomState(RoomRepository roomRepo, RenriVikApplication app, HttpApi api,
                       RenriVikXmppService xmppService) {
        super(xmppService);

        this.roomRepository = roomRepo;
        this.app = app;
        this.api = api;

        this.isCancelled = false;
    }

    @Override
    public void start(final boolean reconnection) {
        this.isReconnection = reconnection;

        if (this.isCancelled) {
            logCancellation();
        } else {
            RoomSyncResponse response;

            // A reconnection skips the network call and uses an empty change list, so the run only
            // checks the hash. On a mismatch, retrySync turns it into a full sync via
            // start(false).
            if (reconnection) {
                response = new RoomSyncResponse();
                response.changedRooms = new ArrayList<>();
            } else {
                // Blocks until the repository emits. If it completes without emitting, an empty
                // list is used and syncRooms gets an empty version map.
                List<VersionIDPair> allRooms = roomRepository.getVersions().toBlocking().firstOrDefault(Collections.<VersionIDPair>emptyList());

                Map<String, String> versionIDPairList = createVersionIdMap(allRooms);

                boolean notEmpty = !versionIDPairList.isEmpty();

                // Marked before the network call, so this happens even when the sync that follows
                // fails.
                if (notEmpty) {
                    app.setRoomListAsLoaded();
                }

                Sawyer.d(TAG, "Room Sync Callable Running");
                if (this.isCancelled) {
                    logCancellation();
                    return;
                }

                response = api.syncRooms(true, versionIDPairList);
                // Only records that some response succeeded. The flag is read once retries run
                // out, to choose success over failure on a hash mismatch.
                if (HttpApi.isSyncResponseSuccessful(response.responseCode)) {
                    this.didWeEverReceiveA200 = true;
                }
            }

            if (this.isCancelled) {
                logCancellation();
            } else if (response.error) {
                handleErrorResponse(response);
            } else {
                handleResponse(response);
            }
        }
    }

    private boolean validateHash() {
        boolean result = false;

        String roomServerHash = getLatestServerRoomHash();

        if (roomServerHash != null) {
            String roomLocalHash = roomRepository.generateLocalRoomVersionHash();
            Sawyer.d(TAG, "roomServerHash = %s", roomServerHash);
            Sawyer.d(TAG, "roomLocalHash = %s", roomLocalHash);

            result = roomLocalHash.equals(roomServerHash);
        }

        return result;
    }

    /**
     * Returns false if adding or removing throws. Changes are split by isDeleted, and deleted ids
     * go into a set, so a repeated id is removed once. Additions are written before deletions.
     */
    private boolean addToCache(SyncItem item) {
        boolean result = false;

        RoomSyncResponse roomResponse = (RoomSyncResponse) item;
        List<RoomData> roomDatas = new ArrayList<>(roomResponse.changedRooms.size());
        Set<Integer> roomsToDelete = new HashSet<>();

        RoomData rd;
        for (ChangedRoom room : roomResponse.changedRooms) {

            if (room.isDeleted) {
                roomsToDelete.add(room.id);
            } else {
                rd = RoomDataMapper.toData(room);
                roomDatas.add(rd);
            }
        }

        if (!roomDatas.isEmpty()) {
            try {
                roomRepository.addRaw(roomDatas).toBlocking().first();
            } catch (Exception e) {
                Sawyer.e(TAG, e, "Error adding new rooms to repository");
                return result;
            }
        }

        // Reached after a successful add, or when nothing was added, and before any deletion. So
        // the list is marked loaded even if the removal below fails.
        app.setRoomListAsLoaded();

        if (!roomsToDelete.isEmpty()) {
            try {
                roomRepository.remove(roomsToDelete).toBlocking().first();
            } catch (Exception e) {
                Sawyer.e(TAG, e, "Error removing old rooms from repository");
                return result;
            }
        }

        result = true;
        return result;
    }

    private void handleResponse(SyncItem item) {
        RoomSyncResponse roomResponse = (RoomSyncResponse) item;

        if (this.isCancelled) {
            logCancellation();
        } else {
            boolean result = addToCache(roomResponse);

            if (!result) {
                Sawyer.e(TAG, "Room Sync Failed trying to map diff to cache. Falling back to download the world");
                onSyncFailure();
            } else {
                if (this.isCancelled) {
                    logCancellation();
                    return;
                }

                // The hash is checked only after the diff is applied. It is also false when
                // getLatestServerRoomHash returns null, which sends that case down the retry path.
                boolean valid = validateHash();

                if (!valid) {
                    if (this.isCancelled) {
                        logCancellation();
                    } else if (this.numOfSyncAttempts < 5) {
                        ++this.numOfSyncAttempts;
                        retrySync();
                    } else {
                        if (this.didWeEverReceiveA200) {
                            onSyncSuccess();
                        } else {
                            onSyncFailure();
                        }
                    }
                } else {
                    onSyncSuccess();
                }
            }
        }
    }

    private void handleErrorResponse(SyncItem item) {
        Sawyer.d(TAG, "Room Sync Failed, Coral Error");
        Sawyer.d(TAG, "Error: %s", item.toString());

        // 403 and 404 are never retried. Other errors retry only while the counter is below 5.
        if (this.numOfSyncAttempts < 5 && item.responseCode != 403 && item.responseCode != 404) {
            ++this.numOfSyncAttempts;
            retrySync();
        } else {
            onSyncFailure();
        }
    }

    private void retrySync() {
        if (isCancelled) {
            logCancellation();
        } else {
            // After a reconnection run, the retry starts at once, on the same thread, as a full
            // sync. Otherwise it first waits getWaitIntervalInMilliSeconds.
            if (this.isReconnection) {
                start(false);
            } else {
                int waitTimeInMillis = getWaitIntervalInMilliSeconds();

                // wait on the timer scheduler before retrying
                Observable.timer(waitTimeInMillis, TimeUnit.MILLISECONDS, timerScheduler).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long time) {
                        start(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onSyncFailure();
                    }
                });
            }
        }
    }

    @Override
    public void cancel() {
        // Only sets the flag. A timer already scheduled still fires, but start() then sees the
        // flag and just logs.
        this.isCancelled = true;
    }

    protected void logCancellation() {
        Sawyer.e(TAG, "Room Sync Cancelled");
    }

    @Override
    public void setCallback(CacheSyncService.CacheSyncServiceCallback callback) {
        this.callback = callback;
    }
}
