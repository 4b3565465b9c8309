/*
 * Runs a room sync and a user sync in the background. setUpQueue or setUpQueueForReconnection
 * queues one runnable of each kind and records the callbacks to be told when they finish. start
 * then hands the queue to a helper thread, which submits each runnable to a small thread pool.
 * Each runnable builds a fresh RoomState or UserState, stores it so cancelSyncService can reach
 * it, and wires it to an internal callback. That callback clears the flag for its kind, drops
 * isSyncing once both kinds are done, and then forwards the result. A cancel that arrives while
 * nothing is syncing is remembered and swallows the next start.
 */
package com.renrivik.api;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.RenriVikXmppService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CacheSyncService {
    public static final String TAG = CacheSyncService.class.getSimpleName();
    public static final int THREAD_TIME_OUT_IN_SECONDS = 10;
    public static final int CORE_THREAD_POOL_SIZE = 2;
    public static final int MAXIMUM_THREAD_POOL_SIZE = 4;
    /**
     * Static, so every instance does its queue hand-off and cancellation on the same monitor.
     */
    private static final Object LOCK = new Object();

    private final ThreadHelper threadHelper;
    private RenriVikApplication app;
    private HttpApi api;
    private RenriVikXmppService xmppService;
    private UserRepository userRepository;
    private RoomRepository roomRepository;
    /**
     * Pending runnables. The background task in start submits them and then empties the list, so
     * anything added after that waits for a later start.
     */
    private List<Runnable> queue = new ArrayList<>();
    /**
     * True from start until both kind flags are cleared through the callbacks, or until a cancel.
     */
    private volatile boolean isSyncing = false;
    private volatile boolean isRoomSyncing = false;
    private volatile boolean isUserSyncing = false;
    /**
     * Has two core threads and at most four. With a SynchronousQueue nothing waits in a buffer, so
     * a fifth task submitted while four are busy is refused by the default rejection policy.
     */
    private ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_THREAD_POOL_SIZE, MAXIMUM_THREAD_POOL_SIZE, THREAD_TIME_OUT_IN_SECONDS, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    /**
     * Set only by a cancel that arrives while isSyncing is false. The next start consumes it and
     * runs nothing.
     */
    private boolean isCancelled = false;
    private Syncable userState;
    private Syncable roomState;
    private CacheSyncServiceCallback roomCallback;
    private CacheSyncServiceCallback userCallback;

    public CacheSyncService(HttpApi api, UserRepository userRepository, RenriVikApplication app,
                            ThreadHelper threadHelper, RoomRepository roomRepository, RenriVikXmppService xmppService) {
        this.threadHelper = threadHelper;
        this.app = app;
        this.api = api;
        this.xmppService = xmppService;
        this.userRepository = userRepository;
        this.roomRepository = roomRepository;
    }

    /**
     * Appends room then user and replaces any earlier callbacks, so calling it twice queues two
     * runnables of each kind.
     */
    public void setUpQueue(CacheSyncServiceCallback roomCallback, CacheSyncServiceCallback userCallback) {
        this.roomCallback = roomCallback;
        this.userCallback = userCallback;
        queue.add(new RoomSyncRunnable());
        queue.add(new UserSyncRunnable());
    }

    public void setUpQueueForReconnection(CacheSyncServiceCallback roomCallback, CacheSyncServiceCallback userCallback) {
        this.roomCallback = roomCallback;
        this.userCallback = userCallback;
        queue.add(new RoomSyncReconnectionRunnable());
        queue.add(new UserSyncReconnectionRunnable());
    }

    public void clearQueue() {
        queue.clear();
    }

    public int getQueueSize() {
        return queue.size();
    }

    /**
     * Runnables added this way are not room or user runnables, so they set neither kind flag.
     */
    public void addCallableToQueue(Runnable toQueue) {
        queue.add(toQueue);
    }

    public void start() {
        // A start while a sync is already running does nothing, and the queue is left as it is.
        if (!isSyncing) {
            isSyncing = true;
            if (isCancelled) {
                Sawyer.d(TAG, "Sync isCancelled block hit after start");
                // The queue is kept, so a later start still runs the queued work.
                logAndResetState();
                isSyncing = false;
            } else {
                threadHelper.submitWork(new Runnable() {
                    @Override
                    public void run() {
                        Sawyer.d(TAG, "Starting CacheSyncService");
                        synchronized (LOCK) {
                            // Both kind flags are set before anything is submitted, so when the
                            // first kind finishes, checkIfStillSyncing sees the other kind still
                            // pending and keeps isSyncing true.
                            for (Runnable s : queue) {
                                if (s instanceof RoomSyncRunnable || s instanceof RoomSyncReconnectionRunnable) {
                                    isRoomSyncing = true;
                                } else if (s instanceof UserSyncRunnable || s instanceof UserSyncReconnectionRunnable) {
                                    isUserSyncing = true;
                                }
                            }
                            for (Runnable s : queue) {
                                threadPoolExecutor.submit(s);
                            }
                            // Emptied inside the lock, after every item has been submitted.
                            clearQueue();
                        }
                    }
                });
            }
        }
    }

    public void cancelSyncService() {
        synchronized (LOCK) {
            if (roomState != null) {
                // Cancels the state object a runnable stored earlier. Nulling the field means a
                // second cancel skips it.
                roomState.cancel();
                Sawyer.d(TAG, "Sync Cancelled for RoomState");
                roomState = null;
            }
            if (userState != null) {
                userState.cancel();
                Sawyer.d(TAG, "Sync Cancelled for UserState");
                userState = null;
            }
            if (!isSyncing) {
                isCancelled = true;
                Sawyer.d(TAG, "Sync isCancelled set to TRUE");
            }
            // Always cleared, even if a cancel was held, so the next start gets past its guard and
            // consumes isCancelled.
            isSyncing = false;
        }
    }

    public void cancelSyncIfRunning() {
        // Checking first means a call while idle cannot leave a held cancellation behind.
        if (isSyncing) {
            cancelSyncService();
        }
    }

    CacheSyncServiceCallback roomSyncerCallback = new CacheSyncServiceCallback() {
        @Override
        public void onSuccess() {
            // The flag is cleared and isSyncing is rechecked before the outward callback runs, so
            // that callback already sees the updated state. Success and error are handled the same
            // way.
            isRoomSyncing = false;
            checkIfStillSyncing();
            roomCallback.onSuccess();
        }

        @Override
        public void onError() {
            isRoomSyncing = false;
            checkIfStillSyncing();
            roomCallback.onError();
        }
    };

    CacheSyncServiceCallback userSyncerCallback = new CacheSyncServiceCallback() {
        @Override
        public void onSuccess() {
            isUserSyncing = false;
            checkIfStillSyncing();
            userCallback.onSuccess();
        }

        @Override
        public void onError() {
            isUserSyncing = false;
            checkIfStillSyncing();
            userCallback.onError();
        }
    };

    /**
     * Example: room finishes first, leaving isUserSyncing true, so isSyncing stays true. When user
     * finishes, both flags are false and isSyncing becomes false.
     */
    private void checkIfStillSyncing() {
        if (isSyncing && !isUserSyncing && !isRoomSyncing) {
            isSyncing = false;
        }
    }

    protected void logAndResetState() {
        isCancelled = false;
        Sawyer.d(TAG, "Sync isCancelled set to FALSE");
    }

    private class RoomSyncRunnable implements Runnable {
        public void run() {
            isRoomSyncing = true;
            // Stored in the field so cancelSyncService can cancel this instance. A later runnable
            // of the same kind replaces the field.
            roomState = new RoomState(roomRepository, app, api, xmppService);
            roomState.setCallback(roomSyncerCallback);
            roomState.start(false);
            Sawyer.d(TAG, "RoomSync Runnable Done");
        }
    }

    private class UserSyncRunnable implements Runnable {
        public void run() {
            isUserSyncing = true;
            userState = new UserState(userRepository, api, xmppService);
            userState.setCallback(userSyncerCallback);
            userState.start(false);
            Sawyer.d(TAG, "UserSync Runnable Done");
        }
    }

    private class RoomSyncReconnectionRunnable implements Runnable {
        public void run() {
            isRoomSyncing = true;
            roomState = new RoomState(roomRepository, app, api, xmppService);
            roomState.setCallback(roomSyncerCallback);
            // Same as RoomSyncRunnable except that it passes true, which marks this as a
            // reconnection sync.
            roomState.start(true);
            Sawyer.d(TAG, "RoomSync Runnable Done");
        }
    }

    private class UserSyncReconnectionRunnable implements Runnable {
        public void run() {
            isUserSyncing = true;
            userState = new UserState(userRepository, api, xmppService);
            userState.setCallback(userSyncerCallback);
            userState.start(true);
            Sawyer.d(TAG, "UserSync Runnable Done");
        }
    }

    public interface CacheSyncServiceCallback {
        public void onSuccess();

        public void onError();
    }
}
