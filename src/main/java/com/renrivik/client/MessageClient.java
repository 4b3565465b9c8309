/*
 * Sends a chat message, or an edit of an earlier one, through the XMPP client and pairs the result
 * with a chat host id. Both public send methods first build an observable with build. The private
 * send then marks the draft as sent by its cache id and attaches success and failure tracking for
 * the confirmation monitor. The chat host id comes from the room repository for room addresses and
 * from the address's user id otherwise. combineLatest joins it with the sent message.
 */
package com.renrivik.client;

import com.atlassian.android.core.logging.Sawyer;
import com.crashlytics.android.Crashlytics;
import com.renrivik.analytics.MessageConfirmationMonitor;
import com.renrivik.exception.MessageTimeoutException;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.MessageChatHostIdPair;
import com.renrivik.model.Room;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.util.JIDUtils;
import com.renrivik.xmpp.clients.XmppMessageClient;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class MessageClient {
    private static final String TAG = MessageClient.class.getSimpleName();


    private XmppMessageClient messageClient;
    private RoomRepository roomRepo;
    private RenriVikPrefs prefs;
    private MessageConfirmationMonitor msgConfirmMonitor;

    public MessageClient(XmppMessageClient messageClient, RoomRepository roomRepo, RenriVikPrefs prefs,
                         MessageConfirmationMonitor msgConfirmMonitor) {
        this.messageClient = messageClient;
        this.roomRepo = roomRepo;
        this.prefs = prefs;
        this.msgConfirmMonitor = msgConfirmMonitor;
    }

    public Observable<MessageChatHostIdPair> send(final RenriVikMessage messageDraft) {
        return send(messageDraft.cacheId, build(messageDraft, null));
    }

    public Observable<MessageChatHostIdPair> sendEdit(final RenriVikMessage messageDraft, final RenriVikMessage messageToEdit) {
        return send(messageDraft.cacheId, build(messageDraft, messageToEdit));
    }

    private Observable<MessageChatHostIdPair> send(String cacheId, Observable<MessageChatHostIdPair> toSend) {
        // Runs when the observable is built, not when it is subscribed, so the monitor records the
        // attempt even if nothing ever subscribes.
        msgConfirmMonitor.sentMessage(cacheId);

        return toSend
                .doOnNext(onNextTracking)
                .doOnError(onFailedTracking);
    }

    /**
     * Reports a confirmed send under a prefixed id: "r" for room addresses and "p" for all others,
     * so chat host id 42 in a room becomes "r42". The cache id used is the one carried by the
     * emitted message.
     */
    private Action1<MessageChatHostIdPair> onNextTracking = new Action1<MessageChatHostIdPair>() {
        @Override
        public void call(MessageChatHostIdPair messageChatHostIdPair) {
            String idWithPrefix = String.valueOf(messageChatHostIdPair.chatHostId);
            if(JIDUtils.isRoomJid(messageChatHostIdPair.renriVikMessage.contextJid)) {
                idWithPrefix = "r" + idWithPrefix;
            } else {
                idWithPrefix = "p" + idWithPrefix;
            }

            msgConfirmMonitor.confirmedMessageSent(messageChatHostIdPair.renriVikMessage.cacheId, idWithPrefix);
        }
    };

    /**
     * A MessageTimeoutException that carries its failed message is reported as a timeout for that
     * cache id and nothing else happens. Any other error, including a timeout with a null message,
     * is logged locally and to Crashlytics.
     */
    private Action1<Throwable> onFailedTracking = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            if(throwable instanceof MessageTimeoutException) {
                RenriVikMessage failedMessage = ((MessageTimeoutException) throwable).getFailedMessage();
                if(failedMessage != null) {
                    msgConfirmMonitor.messageTimedOut(failedMessage.cacheId);
                    return;
                }
            }

            String defaultErrorMessage = "Failure while confirming a message as sent!";

            Sawyer.e(TAG, defaultErrorMessage);
            Crashlytics.log(defaultErrorMessage);
            Crashlytics.logException(throwable);
        }
    };

    private Observable<MessageChatHostIdPair> build(final RenriVikMessage message, final RenriVikMessage messageToEdit) {
        // Read from preferences each time a message is built, so a changed timeout setting applies
        // to the next send.
        long timeout = prefs.connectionTimeoutDurationMilliseconds().get();


        Observable<RenriVikMessage> toReturn  = null;
        if(messageToEdit == null) {
            toReturn = messageClient.sendMessage(message, timeout);
        } else {
            toReturn = messageClient.sendEditMessage(message, timeout, messageToEdit);
        }

        Observable<String> chatHostId = getChatHostId(message.contextJid);

        // combineLatest emits only after both sources have emitted, so if the room lookup never
        // emits, no pair is produced. If either source emits again, the new value is paired with
        // the other source's latest value.
        return Observable.combineLatest(chatHostId, toReturn,
                new Func2<String, RenriVikMessage, MessageChatHostIdPair>() {
                    @Override
                    public MessageChatHostIdPair call(String s, RenriVikMessage renriVikMessage) {
                        return new MessageChatHostIdPair(s, renriVikMessage);
                    }
                });
    }

    private Observable<String> getChatHostId(final String jid) {
        // Room addresses are looked up in the repository by their bare form, and the room's
        // numeric id is used as the host id.
        if (JIDUtils.isRoomJid(jid)) {
            return roomRepo.get(JIDUtils.bare(jid))
                    .map(new Func1<Room, String>() {
                        @Override
                        public String call(Room room) {
                            return String.valueOf(room.id);
                        }
                    });
        }

        // For any non-room address the id comes straight from the address, with no lookup, and is
        // emitted exactly once.
        return Observable.just(String.valueOf(JIDUtils.getJidUserId(jid)));
    }
}
