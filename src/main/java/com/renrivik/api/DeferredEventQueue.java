/*
 * Holds events until an event of a given class exists on the shared bus. It registers itself on
 * Event.eventBus when built. A DeferredEvent is either posted at once, if a sticky event of its
 * target class exists, or stored under that class. A later event of that exact class posts and
 * clears the stored list.
 */
package com.renrivik.api;

import com.renrivik.events.DeferredEvent;
import com.renrivik.events.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public class DeferredEventQueue {

    private ConcurrentHashMap<Class, ArrayList<Event>> queue = new ConcurrentHashMap<>();

    public DeferredEventQueue() {
        Event.eventBus.register(this);
    }

    public void onEvent(DeferredEvent event) {
        if (Event.eventBus.getStickyEvent(event.getClazz()) != null) {
            for (Event e : event.getEvents()) {
                e.post();
            }
        } else {
            if (queue.get(event.getClazz()) == null) {
                queue.put(event.getClazz(), new ArrayList<Event>());
            }

            // Appends, so deferrals for the same class pile up in arrival order.
            queue.get(event.getClazz()).addAll(Arrays.asList(event.getEvents()));
        }
    }

    public void onEvent(Event event) {
        // Matches on the exact runtime class, so a subclass of the key does not release the list.
        // DeferredEvents are excluded here.
        if (!(event instanceof DeferredEvent) && queue.containsKey(event.getClass())) {
            ArrayList<Event> events = queue.get(event.getClass());
            for (Event e : events) {
                e.post();
            }
            // Emptied but left in the map, so size still counts zero for the key.
            queue.get(event.getClass()).clear();
        }
    }

    public int size() {
        int size = 0;
        for (ArrayList<Event> list : queue.values()) {
            size += list.size();
        }

        return size;
    }
}
