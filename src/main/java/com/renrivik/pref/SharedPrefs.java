/*
 * Each factory call returns a new wrapper over the same file, so two fields given the same key
 * read and write one stored value. The type chosen at the call decides how that value is read, and
 * reading a key stored as another type throws ClassCastException.
 */
package com.renrivik.pref;

import android.content.SharedPreferences;

/**
 * Hands out typed preferences over one SharedPreferences file, each bound to a key and a default.
 */
public abstract class SharedPrefs {

    private final SharedPreferences sharedPreferences;

    protected SharedPrefs(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    protected StringPref stringField(String key, String defaultValue) {
        return new StringPref(sharedPreferences, key, defaultValue);
    }

    protected IntPref intField(String key, int defaultValue) {
        return new IntPref(sharedPreferences, key, defaultValue);
    }

    protected LongPref longField(String key, long defaultValue) {
        return new LongPref(sharedPreferences, key, defaultValue);
    }

    protected BooleanPref booleanField(String key, boolean defaultValue) {
        return new BooleanPref(sharedPreferences, key, defaultValue);
    }
}
