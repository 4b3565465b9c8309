/*
 * Checks the bus rules for sticky and deferred events: which later events clear
 * FullyConnectedEvent and PendingShareRequestedEvent, and how a DeferredEvent is held until the
 * rooms are fully loaded. The test registers itself to count MessageSenderTappedEvent deliveries,
 * and tearDown unregisters it and clears sticky events so none leak into the next test.
 */
package com.renrivik.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.renrivik.api.DeferredEventQueue;
import com.renrivik.model.PendingShare;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickyEventTest {

    private final List<Object> received = new ArrayList<>();

    @After
    public void tearDown() {
        if (Event.eventBus.isRegistered(this)) {
            Event.eventBus.unregister(this);
        }
        StickyEvent.unstickAll();
    }

    public void onEvent(MessageSenderTappedEvent event) {
        received.add(event);
    }

    @Test
    public void fullyConnectedStaysStuckUntilTheConnectionGoes() {
        new FullyConnectedEvent().post();
        // An unrelated event leaves the sticky connection state in place.
        new RoomsUpdatedEvent().post();
        assertNotNull(Event.eventBus.getStickyEvent(FullyConnectedEvent.class));

        new XMPPConnectionLostEvent().post();
        assertNull(Event.eventBus.getStickyEvent(FullyConnectedEvent.class));

        new FullyConnectedEvent().post();
        // A manual disconnect clears it just as a lost connection does.
        new DisconnectedEvent("Disconnected", DisconnectedEvent.DisconnectType.MANUAL).post();
        assertNull(Event.eventBus.getStickyEvent(FullyConnectedEvent.class));
    }

    @Test
    public void pendingShareIsKeptUntilHandled() {
        PendingShareRequestedEvent share = new PendingShareRequestedEvent(new PendingShare(null, "hi", null, "1_2@chat.example"));
        share.post();
        assertEquals(share, Event.eventBus.getStickyEvent(PendingShareRequestedEvent.class));

        new PendingShareHandledEvent().post();
        assertNull(Event.eventBus.getStickyEvent(PendingShareRequestedEvent.class));
    }

    @Test
    public void deferredEventsWaitForTheRoomsToLoad() {
        Event.eventBus.register(this);
        // The queue does the holding and releasing; it is unregistered in finally so it does not
        // act in later tests.
        DeferredEventQueue queue = new DeferredEventQueue();
        try {
            new DeferredEvent<>(RoomsFullyLoadedEvent.class, new MessageSenderTappedEvent("1_2@chat.example")).post();
            assertEquals(0, received.size());

            new RoomsFullyLoadedEvent().post();
            // Loading the rooms releases the held event.
            assertEquals(1, received.size());

            new DeferredEvent<>(RoomsFullyLoadedEvent.class, new MessageSenderTappedEvent("1_3@chat.example")).post();
            // Once the rooms are loaded, a deferred event is delivered at once.
            assertEquals(2, received.size());

            // A new loading phase makes deferred events wait again, so the count stays at 2.
            new RoomsLoadingEvent().post();
            new DeferredEvent<>(RoomsFullyLoadedEvent.class, new MessageSenderTappedEvent("1_4@chat.example")).post();
            assertEquals(2, received.size());
        } finally {
            Event.eventBus.unregister(queue);
        }
    }
}
