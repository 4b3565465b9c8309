/*
 * Analytics context that adds a connection id to the base fields; the event factory copies a
 * non-null id into each event's sid property.
 */
package com.renrivik.analytics;

import com.atlassian.android.core.analytics.model.AnalyticsContext;

public class RenriVikAnalyticsContext extends AnalyticsContext {
    public final String connectionId;

    public RenriVikAnalyticsContext(String server, String user, String version, String connectionId,
                                   String product, String subProduct) {
        super(server, user, version, product, subProduct);
        this.connectionId = connectionId;
    }


}
