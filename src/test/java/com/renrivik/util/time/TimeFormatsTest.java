/*
 * Checks conversions between epoch-second strings, microseconds and milliseconds, ISO 8601 parsing
 * and formatting, and the cookie expiry format.
 */
package com.renrivik.util.time;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class TimeFormatsTest {

    @Test
    public void messageTimestampsKeepTheirMicroseconds() {
        assertEquals(1490000000123456L, EpochTimeUtility.getMicrosEpoch("1490000000.123456"));
        // The digits after the point are scaled to six places: ".5" gives 500000 µs, and no
        // fraction gives zero.
        assertEquals(1490000000500000L, EpochTimeUtility.getMicrosEpoch("1490000000.5"));
        assertEquals(1490000000000000L, EpochTimeUtility.getMicrosEpoch("1490000000"));
        // Going back to seconds, the fraction is zero-padded to six digits, so 42 µs prints as
        // ".000042"; going to millis, the last three digits are dropped.
        assertEquals("1490000000.000042", EpochTimeUtility.getSecondsEpochWithMicros(1490000000000042L));
        assertEquals(1490000000123L, EpochTimeUtility.getMillisEpoch(1490000000123456L));
    }

    @Test(expected = NumberFormatException.class)
    public void unreadableTimestampThrowsSoTheDelayStampIsUsed() {
        EpochTimeUtility.getMicrosEpoch("yesterday");
    }

    @Test
    public void iso8601DatesRoundTripAndOthersAreRejected() {
        assertEquals(new Date(1490000000123L), ISO8601Utils.parse("2017-03-20T08:53:20.123Z"));
        // The +01:00 time, an hour later on the clock, is the same whole-second instant as the Z
        // time above.
        assertEquals(new Date(1490000000000L), ISO8601Utils.parse("2017-03-20T09:53:20+01:00"));
        assertEquals("2017-03-20T08:53:20Z", ISO8601Utils.format(new Date(1490000000000L)));
        try {
            ISO8601Utils.parse("20170320T085320");
            throw new AssertionError("XEP-0091 stamps must be left to the fallback parser");
        } catch (IllegalArgumentException expected) {
            // DetailedDelayInformation falls back to its XEP-0091 format on this
        }
    }

    @Test
    public void cookieExpiryIsInHttpDateForm() {
        assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", DateUtils.cookieExpirationFormat(0));
    }
}
