package com.renrivik.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wraps a list of events together with the event type they depend on.
 */
public class DeferredEvent<T> extends Event {

    private final List<Event> events;
    private final Class<T> clazz;

    /**
     * The varargs are copied into a private list. Passing no events gives an empty array later.
     */
    public DeferredEvent(Class<T> dependentEventType, Event... events) {
        this.events = new ArrayList<Event>(Arrays.asList(events));
        clazz = dependentEventType;
    }

    /**
     * Returns a new array on each call, so callers cannot change the held list.
     */
    public Event[] getEvents() {
        return events.toArray(new Event[events.size()]);
    }

    public Class<T> getClazz() {
        return clazz;
    }
}
