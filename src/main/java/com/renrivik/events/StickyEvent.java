package com.renrivik.events;

import com.atlassian.android.core.logging.Sawyer;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * StickyEvents are posted on the bus as sticky events and stay there until removed, e.g. with {@code unstick()}.
 */
public class StickyEvent extends Event {

    /**
     * Created when StickyEvent is first loaded. Its constructor registers with eventBus, so the
     * bus must already be usable at that point.
     */
    static EventUnsticker eventUnsticker = new EventUnsticker();

    /**
     * Posted sticky instead of plain, so the bus keeps this event after delivery until it is
     * unstuck.
     */
    @Override
    public void post() {
        eventBus.postSticky(this);
    }

    /**
     * Arranges for any posted unstickEventClass event to remove the stuck class from the bus.
     * Registration lasts for the life of the process.
     */
    protected static void registerUnstickEvent(Class<? extends StickyEvent> stuckEventClass, Class<? extends Event> unstickEventClass) {
        eventUnsticker.registerUnstickEvent(stuckEventClass, unstickEventClass);
    }

    /**
     * Given a class of stuck event, removes it from the bus' sticky cache.
     */
    public static void unstick(Class<? extends Event> eventClass) {
        // Removes the sticky event by class; the line after it logs the removal.
        eventBus.removeStickyEvent(eventClass);
        Sawyer.i("EventLogger", "Sticky event removed: %s", eventClass);
    }

    /**
     * Clears every sticky event on the bus, whichever class it belongs to.
     */
    public static void unstickAll() {
        eventBus.removeAllStickyEvents();
        Sawyer.i("EventLogger", "All sticky events removed");
    }

    /**
     * Automatically unsticks sticky events based on registered event classes. When an event of a registered
     * unstick class is posted, the stuck event classes registered for it are removed from the bus.
     */
    public static class EventUnsticker {

        private Map<Class<? extends Event>, Collection<Class<? extends Event>>> unstickEventRegistry;

        public EventUnsticker() {
            unstickEventRegistry = new HashMap<Class<? extends Event>, Collection<Class<? extends Event>>>();

            eventBus.register(this);
        }

        /**
         * Stored in a set, so registering the same pair twice has no effect. One unstick class can
         * clear several stuck classes.
         */
        protected void registerUnstickEvent(Class<? extends StickyEvent> stuckClass, Class<? extends Event> unstickClass) {
            if(unstickEventRegistry.get(unstickClass) == null) {
                unstickEventRegistry.put(unstickClass, new HashSet<Class<? extends Event>>());
            }
            unstickEventRegistry.get(unstickClass).add(stuckClass);
        }

        /**
         * Lookup uses the exact runtime class, so subclasses of a registered unstick class do not
         * trigger removal. Unregistered events are ignored.
         */
        public void onEvent(Event event) {
            Collection<Class<? extends Event>> stuckClassCollection = unstickEventRegistry.get(event.getClass());
            if (stuckClassCollection != null) {
                for (Class<? extends Event> stuckClass : stuckClassCollection) {
                    StickyEvent.unstick(stuckClass);
                }
            }
        }

    }
}
