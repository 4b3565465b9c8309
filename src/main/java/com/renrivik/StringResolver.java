package com.renrivik;

import android.content.Context;

/**
 * This class provides a context that can be injected to resolve string resources.
 */
public class StringResolver {

    Context applicationContext;

    public StringResolver(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public String getString(int res, Object... args) {
        return applicationContext.getString(res, args);
    }

    public String getString(int res) {
        return applicationContext.getString(res);
    }
}
