/*
 * Holds a string under one key: get() returns the default if nothing is stored, and set() saves
 * through apply(), which writes to disk asynchronously.
 */
package com.renrivik.pref;

import android.content.SharedPreferences;

public class StringPref extends AbstractPref {

    private final String defaultValue;

    StringPref(SharedPreferences sharedPreferences, String key, String defaultValue) {
        super(sharedPreferences, key);
        this.defaultValue = defaultValue;
    }

    public String get() {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void set(String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
