/*
 * Holds a boolean under one key: get() falls back to the stored default, and set() writes through
 * an editor whose apply() persists to disk asynchronously.
 */
package com.renrivik.pref;

import android.content.SharedPreferences;

public class BooleanPref extends AbstractPref {

    private final boolean defaultValue;

    BooleanPref(SharedPreferences sharedPreferences, String key, boolean defaultValue) {
        super(sharedPreferences, key);
        this.defaultValue = defaultValue;
    }

    public boolean get() {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void set(boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
