package com.renrivik.http.util;

import java.util.Random;

/**
 * Exponential backoff: each delay is the current interval plus up to half of it at random, and the
 * interval doubles after each call. Delays never pass maxInterval, and once the interval has grown
 * to it every delay equals maxInterval. The unit is the caller's.
 */
public class BackoffDelayGenerator {
    private static final int MULTIPLIER = 2;

    private final int initialInterval;
    private final int maxInterval;
    private final Random random = new Random();
    private int currentInterval;

    public BackoffDelayGenerator(int initialInterval, int maxInterval) {
        this.initialInterval = initialInterval;
        this.maxInterval = maxInterval;
        reset();
    }

    public int getNextDelay() {
        long delay = currentInterval + random.nextInt(currentInterval / 2 + 1);
        currentInterval = (int) Math.min((long) currentInterval * MULTIPLIER, maxInterval);
        return (int) Math.min(delay, maxInterval);
    }

    public int getMaxInterval() {
        return maxInterval;
    }

    public void reset() {
        currentInterval = initialInterval;
    }
}
