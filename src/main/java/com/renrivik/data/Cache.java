package com.renrivik.data;

import rx.Observable;

/**
 * Asynchronous key-value caches. A get on a missing key completes empty.
 */
public interface Cache {

    interface Memory<K, V> {
        Observable<V> get(K key);

        Observable<Boolean> put(K key, V value);

        Observable<V> remove(K key);
    }

    /** Stores the raw bytes and hands back the decoded value. */
    interface Disk<K, V> {
        Observable<V> get(K key);

        Observable<Boolean> put(K key, byte[] data);

        Observable<V> remove(K key);
    }
}
