package com.renrivik.util.time;

/**
 * The clock that timing code reads, so that tests can put another in its place.
 */
public class TimeProvider {

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public long getCurrentTimeNanos() {
        return System.nanoTime();
    }
}
