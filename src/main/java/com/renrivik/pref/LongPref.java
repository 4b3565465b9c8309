/*
 * Holds a long under one key: get() reads it, returning the default when absent, and set() stores
 * it with apply(), so the disk write happens later.
 */
package com.renrivik.pref;

import android.content.SharedPreferences;

public class LongPref extends AbstractPref {

    private final long defaultValue;

    LongPref(SharedPreferences sharedPreferences, String key, long defaultValue) {
        super(sharedPreferences, key);
        this.defaultValue = defaultValue;
    }

    public long get() {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public void set(long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }
}
