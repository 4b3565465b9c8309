package com.renrivik.api;

/**
 * A cache that is brought in line with the server in the background.
 */
public interface Syncable {
    void start(boolean reconnection);

    void cancel();

    void setCallback(CacheSyncService.CacheSyncServiceCallback callback);
}
