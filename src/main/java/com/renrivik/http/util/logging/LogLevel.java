package com.renrivik.http.util.logging;

/**
 * How much of each request the REST clients log; see RetrofitLoggingUtility.
 */
public enum LogLevel {
    NONE, BASIC, HEADERS, HEADERS_AND_ARGS, FULL
}
