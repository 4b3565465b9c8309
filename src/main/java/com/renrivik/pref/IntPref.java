/*
 * Holds an int under one key: get() returns the default while the key is absent, and set() saves
 * with apply(), without waiting for disk.
 */
package com.renrivik.pref;

import android.content.SharedPreferences;

public class IntPref extends AbstractPref {

    private final int defaultValue;

    IntPref(SharedPreferences sharedPreferences, String key, int defaultValue) {
        super(sharedPreferences, key);
        this.defaultValue = defaultValue;
    }

    public int get() {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void set(int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }
}
