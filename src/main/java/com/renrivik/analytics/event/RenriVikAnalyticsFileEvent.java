package com.renrivik.analytics.event;

import com.renrivik.analytics.RenriVikAnalyticsEventType;

public class RenriVikAnalyticsFileEvent extends RenriVikAnalyticsEvent {
    public final String method;
    public final String extension;

    public RenriVikAnalyticsFileEvent(RenriVikAnalyticsEventType eventType, String extension) {
        super(eventType);
        // Files reach a chat only through the upload API, so that is the one method reported.
        this.method = "upload";
        this.extension = extension;
    }
}
