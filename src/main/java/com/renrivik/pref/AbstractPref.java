package com.renrivik.pref;

import android.content.SharedPreferences;

/**
 * One key of a preferences file; get() gives the default while nothing is stored there.
 */
public abstract class AbstractPref {

    protected final SharedPreferences sharedPreferences;
    protected final String key;

    AbstractPref(SharedPreferences sharedPreferences, String key) {
        this.sharedPreferences = sharedPreferences;
        this.key = key;
    }

    public void delete() {
        sharedPreferences.edit().remove(key).apply();
    }
}
