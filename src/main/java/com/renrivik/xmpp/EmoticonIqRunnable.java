/*
 * Starts one emoticon fetch. It records the load start time on the service, builds the request and
 * its reply collector, then asks the repository for the current version; EmoticonIqCallback does
 * the send once that version is delivered.
 */
package com.renrivik.xmpp;

import com.renrivik.extensions.EmoticonIQ;
import com.renrivik.util.LogErrorAction;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;

import rx.functions.Action1;

/*package*/  class EmoticonIqRunnable implements Runnable {
    final RenriVikXmppService service;

    /*package*/  EmoticonIqRunnable(RenriVikXmppService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.emoticonsLoadStartTime = System.nanoTime();
        final EmoticonIQ iq = new EmoticonIQ();
        String id = iq.getPacketID();
        // The collector accepts any EmoticonIQ or any packet carrying this request's id. It is
        // created before the send, so a reply that comes back quickly is still queued for
        // nextResult.
        final PacketCollector collector = service.connection.createPacketCollector(new OrFilter(new PacketTypeFilter(
                EmoticonIQ.class), new PacketIDFilter(id)));

        // The send happens only when the version is delivered. A lookup error cancels the collector,
        // is logged, and nothing is sent.
        service.emoticonRepository.getVersion()
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        collector.cancel();
                    }
                })
                .subscribe(
                        new EmoticonIqCallback(this, iq, collector),
                        new LogErrorAction("RenriVikAPI", "Error getting emoticon repo version. Probably logging out")
                );
    }
}
