/*
 * Immutable analytics event that carries two elapsed times for a connection event of a
 * caller-chosen type.
 */
package com.renrivik.analytics.event;

import com.renrivik.analytics.RenriVikAnalyticsEventType;

public class RenriVikAnalyticsConnectionEvent extends RenriVikAnalyticsEvent {
    public final long timeSinceDisconnection;
    public final long timeSinceLaunch;


    /**
     * Takes timeSinceLaunch before timeSinceDisconnection, the reverse of the field order, so
     * check argument order at call sites.
     */
    public RenriVikAnalyticsConnectionEvent(RenriVikAnalyticsEventType eventType, long timeSinceLaunch, long timeSinceDisconnection) {
        super(eventType);
        this.timeSinceDisconnection = timeSinceDisconnection;
        this.timeSinceLaunch = timeSinceLaunch;

    }
}
