/*
 * Converts between the server's "seconds.fraction" strings, epoch milliseconds and the microsecond
 * longs used for message times. For non-negative values, parsing and formatting undo each other.
 */
package com.renrivik.util.time;

import java.util.Locale;

/**
 * Message times are kept as microseconds since the epoch; the server writes them as
 * "seconds.micros" (e.g. "1490000000.123456").
 */
public final class EpochTimeUtility {

    private static final long MICROS_PER_MILLI = 1000L;
    private static final long MICROS_PER_SECOND = 1000000L;

    private EpochTimeUtility() {
    }

    /**
     * @throws NumberFormatException when the text is not "seconds[.fraction]"
     */
    public static long getMicrosEpoch(String secondsWithMicros) throws NumberFormatException {
        int dot = secondsWithMicros.indexOf('.');
        if (dot < 0) {
            return Long.parseLong(secondsWithMicros) * MICROS_PER_SECOND;
        }
        // Pads the fraction with zeros and keeps six digits, so ".5" becomes 500000 micros,
        // ".1234567" is cut to 123456, and an empty fraction after the dot gives 0.
        String fraction = (secondsWithMicros.substring(dot + 1) + "000000").substring(0, 6);
        return Long.parseLong(secondsWithMicros.substring(0, dot)) * MICROS_PER_SECOND + Long.parseLong(fraction);
    }

    public static long getMicrosEpoch(long millisEpoch) {
        return millisEpoch * MICROS_PER_MILLI;
    }

    public static long getMillisEpoch(long microsEpoch) {
        // Integer division drops the remainder, so 1999 micros give 1 ms.
        return microsEpoch / MICROS_PER_MILLI;
    }

    public static long getSystemTimeInMicrosEpoch() {
        return getMicrosEpoch(System.currentTimeMillis());
    }

    public static String getSecondsEpochWithMicros(long microsEpoch) {
        // %06d keeps the fraction's leading zeros, so 1490000000000042 micros prints as
        // "1490000000.000042".
        return String.format(Locale.US, "%d.%06d", microsEpoch / MICROS_PER_SECOND, microsEpoch % MICROS_PER_SECOND);
    }
}
