/*
 * Keeps hashes in memory in a plain HashMap keyed by caller-chosen strings; nothing is persisted,
 * and the map is not synchronized for concurrent callers.
 */
package com.atlassian.android.core.analytics.bcrypt;

import java.util.HashMap;
import java.util.Map;

public class DefaultBcryptHashStore implements BcryptHashStore {
    private Map<String, String> map = new HashMap<>();

    @Override
    public void putHash(String key, String hash) {
        map.put(key, hash);
    }

    @Override
    public String getHash(String key) {
        return map.get(key);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public void clear(String key) {
        map.remove(key);
    }
}
