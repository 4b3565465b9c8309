package com.renrivik.xmpp.clients;

import com.renrivik.exception.MessageTimeoutException;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.MessageDataMapper;
import com.renrivik.xmpp.RenriVikXmppService;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import rx.Observable;
import rx.Subscriber;

/**
 * Class responsible for sending messages over xmpp
 */
public class XmppMessageClient {

    private MessageDataMapper messageDataMapper;
    private RenriVikXmppService xmppService;

    public XmppMessageClient(MessageDataMapper messageDataMapper, RenriVikXmppService xmppService) {
        this.messageDataMapper = messageDataMapper;
        this.xmppService = xmppService;
    }

    public Observable<RenriVikMessage> sendEditMessage(RenriVikMessage message, long timeout, RenriVikMessage messageToEdit) {
        return Observable.create(new Observable.OnSubscribe<RenriVikMessage>() {
            @Override
            public void call(Subscriber<? super RenriVikMessage> observer) {
                if (xmppService.getConnection() != null) {
                    Message xmppMessage = messageDataMapper.from(message, messageToEdit);

                    // Start a listener BEFORE we send the message
                    // so that we don't miss messages related to
                    // the one we're sending.
                    PacketCollector packetCollector =
                        xmppService.createPacketCollector(new PacketIDFilter(xmppMessage.getPacketID()));

                    xmppService.sendPacket(xmppMessage);
                    Packet packet = packetCollector.nextResult(timeout);

                    // Stop certain packets from queuing up behind the just-received one.
                    packetCollector.cancel();

                    if (packet == null) {
                        observer.onError(new MessageTimeoutException(message));
                    } else {
                        RenriVikMessage msg = messageDataMapper.from((Message) packet).build();
                        observer.onNext(msg);
                        observer.onCompleted();
                    }
                } else {
                    observer.onError(new MessageTimeoutException(message, "No connection."));
                }
            }
        });
    }

    /**
     * Create an observable that sends the {@param message} and waits for the reply with the
     * same packet id. If a reply does not arrive within the given timeout, the subscriber
     * receives a MessageTimeoutException through onError.
     */
    public Observable<RenriVikMessage> sendMessage(RenriVikMessage message, long timeout) {
        return sendEditMessage(message, timeout, null);
    }
}
