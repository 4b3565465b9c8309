package com.renrivik.services.readstate;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.http.model.readstate.ReadStateItems;
import com.renrivik.model.unreadtracking.MessageValue;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.time.EpochTimeUtility;

import java.util.HashMap;
import java.util.Map;

import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Keeps the last message read per chat in step with the server. Each full connection fetches the
 * server's read state and unread counts; marks made in the app go out through the UpdateManager.
 * State changes happen on the main thread, as in the UpdateManager.
 */
public class ReadStateManager implements UpdateManager.Listener {
    private static final String TAG = ReadStateManager.class.getSimpleName();

    private final UnreadTracker unreadTracker;
    private final FetchManager fetchManager;
    private final UpdateManager updateManager;
    private Map<String, MessageValue> readState = new HashMap<>();
    private boolean enabled;

    Subscription fetchSubscription;
    Scheduler ioScheduler = Schedulers.io();
    Scheduler mainThreadScheduler = AndroidSchedulers.mainThread();

    public ReadStateManager(UnreadTracker unreadTracker, FetchManager fetchManager, UpdateManager updateManager) {
        this.unreadTracker = unreadTracker;
        this.fetchManager = fetchManager;
        this.updateManager = updateManager;
        updateManager.setListener(this);
        Event.eventBus.register(this);
    }

    /**
     * True once the server's read state has been fetched.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * A mark no newer than the known one is dropped.
     */
    public void markAsRead(String jid, String mid, long microsEpoch) {
        String bareJid = JIDUtils.bare(jid);
        MessageValue last = readState.get(bareJid);
        if (last == null || last.microsEpoch < microsEpoch) {
            updateManager.addReadOperation(bareJid, mid, microsEpoch);
        }
    }

    public void markEmptyRoom(String jid) {
        track(JIDUtils.bare(jid), 0);
    }

    /**
     * The message that opened the chat stays unread.
     */
    public void startTrackingNewlyJoinedChat(String bareJid, long microsEpoch) {
        track(bareJid, microsEpoch - 1);
    }

    private void track(String bareJid, long microsEpoch) {
        if (!readState.containsKey(bareJid)) {
            updateManager.addReadOperation(bareJid, null, microsEpoch);
        }
    }

    public void onEventMainThread(FullyConnectedEvent event) {
        if (fetchSubscription != null) {
            fetchSubscription.unsubscribe();
        }
        fetchSubscription = fetchManager.fetchReadState()
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .subscribe(this::onReadStateFetched, t -> Sawyer.e(TAG, t, "Could not fetch the read state"));
    }

    public void onEventMainThread(XMPPConnectionLostEvent event) {
        updateManager.setInSync(false);
        unreadTracker.unsynchronizeCounts();
    }

    /**
     * Operations still queued after dropping the stale ones are not in the server's counts, so the
     * next update then asks for the counts again.
     */
    private void onReadStateFetched(ReadStateItems readStateItems) {
        enabled = true;
        onUpdatedReadState(readStateItems, true);
        updateManager.removeStaleReadStateItems(readStateItems);
        updateManager.onReadStateSynchronized(!updateManager.hasQueuedOperations());
        fetchManager.fetchUntrackedCounts(readStateItems)
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .subscribe(unreadTracker::setUnreadCounts, t -> Sawyer.e(TAG, t, "Could not count the untracked chats"));
    }

    /**
     * With clearApp the server's items replace the whole read state, otherwise they are merged in.
     */
    @Override
    public void onUpdatedReadState(ReadStateItems readStateItems, boolean clearApp) {
        Map<String, MessageValue> values = clearApp ? new HashMap<String, MessageValue>() : new HashMap<>(readState);
        Map<String, Integer> counts = new HashMap<>();
        if (readStateItems.items != null) {
            for (ReadStateItems.Item item : readStateItems.items) {
                long microsEpoch = item.timestamp == null ? 0 : EpochTimeUtility.getMicrosEpoch(item.timestamp);
                values.put(item.xmppJid, new MessageValue(item.mid, microsEpoch));
                counts.put(item.xmppJid, item.unreadCount);
            }
        }
        readState = values;
        unreadTracker.setUnreadCounts(counts);
    }

    @Override
    public Map<String, MessageValue> getReadState() {
        return readState;
    }

    @Override
    public void setReadState(Map<String, MessageValue> values) {
        readState = values;
    }
}
