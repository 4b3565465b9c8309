/*
 * Loads the chat room list. It records a start time, posts a loading event, asks the MUC host from
 * prefs for its items through service discovery, reports how long that took and how many rooms
 * came back, and then blocks until the room repository has stored them. Failures either restart
 * the load at once or schedule a delayed retry.
 */
package com.renrivik.xmpp;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsPerformanceEvent;
import com.renrivik.events.RoomsLoadingEvent;
import com.renrivik.util.CollectionsUtils;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.DiscoverItems;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class RoomListRunnable implements Runnable {
    final RenriVikXmppService service;

    /*package*/ RoomListRunnable(RenriVikXmppService renriVikXmppService) {
        service = renriVikXmppService;
    }

    @Override
    public void run() {
        try {
            service.roomListLoadStartTime = System.nanoTime();
            ServiceDiscoveryManager serviceDiscoveryManager = ServiceDiscoveryManager.getInstanceFor(service.connection.getActiveConnection());
            new RoomsLoadingEvent().post();
            DiscoverItems items;
            try {
                // The host comes from prefs on every run, so a changed MUC host takes effect on
                // the next load.
                items = serviceDiscoveryManager.discoverItems(service.prefs.mucHost().get());
            } catch (XMPPException e) {
                // An exception that carries an XMPP error is rethrown into the outer catch, which
                // waits 3000 ms before retrying.
                if (e.getXMPPError() != null) {
                    throw e;
                }
                // No XMPP error attached: retry the room load right away
                service.roomListLoadStartTime = 0;
                Sawyer.w("RenriVikAPI", e, "Could not load rooms... retrying");
                service.loadRooms();
                return;
            }
            // A result that arrives after a disconnect is dropped and is not stored.
            if (service.isConnectingOrNotConnected()) {
                Sawyer.d("RenriVikAPI", "We got disconnected while we were reading packets in Rooms!");
            } else {
                // The duration is in nanoseconds: a start of 1,000,000,000 and a current reading
                // of 1,250,000,000 report 250,000,000.
                new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_INITIAL_ROOMS_LOAD, System.nanoTime() - service.roomListLoadStartTime,
                        CollectionsUtils.getCountFromIterator(items.getItems())).post();
                // This blocks until the repository's update emits its last value; any error it
                // throws goes to the outer catch and its delayed retry.
                service.roomRepository
                        .updateFromDisco(items)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .toBlocking()
                        .last();
            }
        } catch (Exception e) {
            service.roomListLoadStartTime = 0;
            Sawyer.e("RenriVikAPI", e, "Exception trying to load room data");
            // Passing this gives the retry runnable access to the service, so loadRooms runs again
            // after 3000 ms on the service handler.
            service.handler.postDelayed(new RoomListRetryRunnable(this), 3000);
        }
    }
}
