package com.renrivik.events;

import de.greenrobot.event.EventBus;

/**
 * Base of every event on the app's bus; post() hands this event to the subscribers.
 */
public abstract class Event {

    public static EventBus eventBus = EventBus.getDefault();

    public void post() {
        eventBus.post(this);
    }
}
