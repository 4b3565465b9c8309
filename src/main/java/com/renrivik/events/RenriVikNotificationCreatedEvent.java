/*
 * An immutable Event carrying one RenriVikNotification, set in the constructor and read back
 * through getNotification. A null notification is not rejected.
 */
package com.renrivik.events;

import com.renrivik.model.RenriVikNotification;

public class RenriVikNotificationCreatedEvent extends Event {

    private final RenriVikNotification notification;

    public RenriVikNotificationCreatedEvent(RenriVikNotification notification) {
        this.notification = notification;
    }

    public RenriVikNotification getNotification() {
        return notification;
    }
}
