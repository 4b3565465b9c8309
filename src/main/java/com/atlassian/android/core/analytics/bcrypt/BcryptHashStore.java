package com.atlassian.android.core.analytics.bcrypt;

/**
 * Keeps computed email hashes by key, so an email is hashed only once.
 */
public interface BcryptHashStore {
    void putHash(String key, String hash);

    String getHash(String key);

    void clear();

    void clear(String key);
}
