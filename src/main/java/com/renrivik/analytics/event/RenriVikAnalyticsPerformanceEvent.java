/*
 * Immutable analytics event that carries a probe value, a size, a flag saying whether the probe is
 * a time, and optional extra key/value data.
 */
package com.renrivik.analytics.event;

import com.renrivik.analytics.RenriVikAnalyticsEventType;

import java.util.Map;

public class RenriVikAnalyticsPerformanceEvent extends RenriVikAnalyticsEvent {

    /**
     * Named size values, 0 and 1, that callers can pass as size.
     */
    public static final int SIZE_FIRST_TIME_AUTH = 0;
    public static final int SIZE_RE_AUTH = 1;

    public final long probes;
    public final long size;
    public final boolean isProbeTime;
    public final Map<String, Object> extras;

    /**
     * Chains to the four-argument form with extras set to null.
     */
    public RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType eventType, long timeInNanoSeconds, long size) {
        this(eventType, timeInNanoSeconds, size, null);
    }

    public RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType eventType, long timeInNanoSeconds, long size, Map<String, Object> extras) {
        // Both shorter constructors end here with isTime true, so only the five-argument form can
        // record a probe that is not a time.
        this(eventType, timeInNanoSeconds, size, true, extras);
    }

    public RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType eventType, long probe, long size, boolean isTime, Map<String, Object> extras) {
        super(eventType);
        this.probes = probe;
        this.size = size;
        this.extras = extras;
        this.isProbeTime = isTime;
    }
}
