/*
 * Base for room and user sync states. It holds the callback, the cancel flag, the attempt count
 * and the retry interval that subclasses update while syncing. It reports results through
 * onSyncSuccess or onSyncFailure, which also reset that state for the next run. It also gets the
 * latest server hashes from the XMPP service and builds id-to-version maps.
 */
package com.renrivik.api;

import com.renrivik.hipstor.model.VersionIDPair;
import com.renrivik.xmpp.RenriVikXmppService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public abstract class CacheSyncable implements Syncable {
    protected boolean isReconnection = false;
    protected CacheSyncService.CacheSyncServiceCallback callback;
    protected int numOfSyncAttempts = 1;
    protected boolean isCancelled;
    protected int previousInterval;
    protected boolean didWeEverReceiveA200;
    private final RenriVikXmppService xmppService;

    public CacheSyncable(RenriVikXmppService xmppService) {
        this.xmppService = xmppService;
    }

    /**
     * Notifies the callback first, then resets the attempt count, the 200 flag, the reconnection
     * flag, the interval and the cancel flag, so a reused instance starts fresh. onSyncFailure
     * does the same after onError.
     */
    protected void onSyncSuccess() {
        callback.onSuccess();
        numOfSyncAttempts = 1;
        didWeEverReceiveA200 = false;
        isReconnection = false;
        previousInterval = 0;
        isCancelled = false;
    }

    protected void onSyncFailure() {
        callback.onError();
        numOfSyncAttempts = 1;
        didWeEverReceiveA200 = false;
        isReconnection = false;
        previousInterval = 0;
        isCancelled = false;
    }

    @Override
    public void cancel() {
        // Only sets the flag. The sync stops only where subclass code checks isCancelled.
        isCancelled = true;
    }

    @Override
    public void setCallback(CacheSyncService.CacheSyncServiceCallback callback) {
        this.callback = callback;
    }

    protected String getLatestServerUserHash() {
        return xmppService.requestUserHash();
    }

    protected String getLatestServerRoomHash() {
        return xmppService.requestRoomHash();
    }

    /* This method will return a random interval between the lower bound of 1 second, and 3 times the previous interval, without exceeding the absolute bound of 15 seconds.
     */
    protected int getWaitIntervalInMilliSeconds() {
        Random r = new Random();
        if (previousInterval == 0) {
            previousInterval = 1 * 1000;
        }
        // Example: with previousInterval 1000, nextInt(2001)+1000 gives 1000 to 3000 ms. With
        // 6000, nextInt(17001)+1000 gives up to 18000, which the cap cuts to 15000.
        int randomBetween = r.nextInt((previousInterval) * 3 - 1000 + 1) + 1000;
        return Math.min(15 * 1000, randomBetween);
    }

    public static Map<String, String> createVersionIdMap(Collection<VersionIDPair> allVersions) {
        Map<String, String> versionIDPairList = new HashMap<>(allVersions.size());

        for (VersionIDPair r : allVersions) {
            // Skips entries whose id is 0 or whose version is null or empty. Keys are decimal id
            // strings, and a repeated id keeps the last version seen.
            if(r.id != 0 && StringUtils.isNotEmpty(r.version)) {
                versionIDPairList.put(Integer.toString(r.id), r.version);
            }
        }
        return versionIDPairList;
    }
}
