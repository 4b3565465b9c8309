/*
 * Converts the app's own LogLevel into the matching RestAdapter.LogLevel of the same name. Callers
 * use it through the static method, because the private constructor prevents instances.
 */
package com.renrivik.http.util.logging;

import retrofit.RestAdapter;

public class RetrofitLoggingUtility {

    private RetrofitLoggingUtility() {
    }

    public static RestAdapter.LogLevel getLogLevel(LogLevel logLevel) {
        RestAdapter.LogLevel level;
        // A null logLevel throws NullPointerException here, because a switch on an enum reads its
        // ordinal.
        switch (logLevel) {
            case NONE:
                level = RestAdapter.LogLevel.NONE;
                break;
            case BASIC:
                level = RestAdapter.LogLevel.BASIC;
                break;
            case HEADERS:
                level = RestAdapter.LogLevel.HEADERS;
                break;
            case HEADERS_AND_ARGS:
                level = RestAdapter.LogLevel.HEADERS_AND_ARGS;
                break;
            case FULL:
                level = RestAdapter.LogLevel.FULL;
                break;
            // Any LogLevel constant not named above falls back to NONE, so logging stays off
            // instead of failing.
            default:
                level = RestAdapter.LogLevel.NONE;
                break;
        }
        return level;
    }

}
