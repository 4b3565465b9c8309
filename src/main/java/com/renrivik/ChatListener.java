/*
 * Keeps one chat, either a room or a one-to-one conversation chosen by JIDUtils.isRoomJid, in step
 * with the server once initWithJid has registered it on the event bus and attached a packet
 * listener filtered to its jid. Incoming XMPP messages are held in pendingXmppMessages until an
 * HTTP catch-up of the latest messages has refreshed messageRepository. They are then replayed
 * into the repository and trigger side effects such as topic, guest-URL, file and link events.
 * Outgoing sends, edits and retries are cached as UNCONFIRMED, sent through messageClient on the
 * IO scheduler, and re-cached as CONFIRMED or FAILED when the result arrives on the main
 * scheduler. close() unregisters the chat and clears its cached messages, and the packet listener
 * calls it once the app no longer maps the jid to this instance.
 */
package com.renrivik;

import com.atlassian.android.core.logging.Sawyer;
import com.crashlytics.android.Crashlytics;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.api.HttpApi;
import com.renrivik.client.MessageClient;
import com.renrivik.events.CurrentJidChangedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FileAddedEvent;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.LinkAddedEvent;
import com.renrivik.events.RoomTopicChangedEvent;
import com.renrivik.events.SyncLeaveEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.exception.MessageTimeoutException;
import com.renrivik.extensions.HistoryRequest;
import com.renrivik.http.model.ResponseCollection;
import com.renrivik.model.ChatHost;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikMessageStatus;
import com.renrivik.model.RenriVikMessageType;
import com.renrivik.model.MessageChatHostIdPair;
import com.renrivik.model.MessageDataMapper;
import com.renrivik.model.Room;
import com.renrivik.repositories.MessageRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.readstate.ReadStateManager;
import com.renrivik.util.CrashlyticsErrorLogger;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.LogErrorAction;
import com.renrivik.util.SimpleSubscriber;
import com.renrivik.util.time.EpochTimeUtility;
import com.renrivik.view.message.RetryMessageListener;
import com.renrivik.xmpp.RenriVikXmppService;
import com.renrivik.xmpp.filter.ClearTopicFilter;
import com.renrivik.xmpp.filter.EmptyMessageFilter;
import com.renrivik.xmpp.filter.RenriVikExtensionFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.NotFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

/**
 * Generic class that handles the common API/logic of the observers for receiving incoming messages of a specific chat.
 */
public class ChatListener implements RetryMessageListener {

    private static final String TAG = "ChatListener";
    private static final String DELETE_MESSAGE_BODY = "";
    /**
     * Page size passed to latestMessages during catch-up; being public, static and mutable, a
     * change affects every ChatListener.
     */
    public static Integer HISTORY_REQUEST_COUNT = 50;
    /**
     * Used as maxStanzas in the HistoryRequest built by fetchOlderHistory.
     */
    public static int PREVIOUS_HISTORY_REQUEST_COUNT = 50;
    private final UserRepository userRepository;
    private final RoomRepository roomRepository;
    private final MessageRepository messageRepository;
    private final RenriVikApplication app;
    private final PerfAnalyticsMonitor perfMonitor;
    private final RenriVikXmppService api;
    private final HttpApi httpApi;
    private final MessageClient messageClient;
    private final ReadStateManager readStateManager;

    /**
     * Packets that arrived while isHistoryCaughtUp was false; every access synchronizes on the
     * list itself, and flushPendingMessages drains it.
     */
    public ArrayList<Message> pendingXmppMessages;
    /**
     * Marks history as caught up; used both as doOnNext inside catchUp and as the subscriber in
     * catchUpHistoryAsNeeded, so on the background path it runs twice, which only sets the flag
     * again.
     */
    private Action1<? super List<RenriVikMessage>> backgroundCatchupOnNext = new Action1<List<RenriVikMessage>>() {
        @Override
        public void call(List<RenriVikMessage> renriVikMessages) {
            isHistoryCaughtUp = true;
        }
    };

    /**
     * Logs the failure, then clears isHistoryCaughtUp unless logoutIfTokenInvalid reports it
     * handled the error, so incoming packets keep being queued and catchUp will not return empty.
     */
    private Action1<Throwable> backgroundCatchUpOnError = new LogErrorAction(TAG, "Error catching up history for %s in the background", getJid()) {
        @Override
        public void call(Throwable throwable) {
            super.call(throwable);
            if (!httpApi.logoutIfTokenInvalid(throwable, false)) {
                isHistoryCaughtUp = false;
            }
        }
    };
    /**
     * Success handler for every send, edit and retry: re-caches the sent message with CONFIRMED
     * status, reports it to the read state manager and posts a LinkAddedEvent when it contains a
     * link.
     */
    Action1<MessageChatHostIdPair> messageConfirmOnNext = new Action1<MessageChatHostIdPair>() {
        @Override
        public void call(MessageChatHostIdPair chatHostAndMessage) {
            Sawyer.d(TAG, "Successfully sent the message!");
            RenriVikMessage confirmedMessage = RenriVikMessage.newBuilder(chatHostAndMessage.renriVikMessage)
                    .status(RenriVikMessageStatus.CONFIRMED).build();
            addMessageToCache(confirmedMessage);
            markEchoAsRead(confirmedMessage);
            if (chatHostAndMessage.renriVikMessage.containsLink()) {
                new LinkAddedEvent(jid).post();
            }
        }
    };
    /**
     * Only a MessageTimeoutException carries the draft, so only that case is re-cached as FAILED,
     * where onRetryMessage can pick it up; other errors are just logged.
     */
    Action1<Throwable> messageConfirmError = new Action1<Throwable>() {
        @Override
        public void call(Throwable error) {
            Sawyer.e(TAG, error, "Message send confirmation timed out...");

            if (error instanceof MessageTimeoutException) {

                RenriVikMessage draft = ((MessageTimeoutException) error).getFailedMessage();

                //set the message status to FAILED
                RenriVikMessage message = RenriVikMessage.newBuilder(draft)
                        .status(RenriVikMessageStatus.FAILED)
                        .build();

                // add the failed message to the cache
                addMessageToCache(message);
            }
        }
    };
    /**
     * Set by initWithJid; most methods dereference it without a null check, so they assume
     * initialization has happened.
     */
    private String jid;
    /**
     * Makes initializeChat run its registration at most once per instance.
     */
    private boolean initialized;
    private boolean closed;

    /**
     * Nulled by close(); the same instance is both registered with the app and used to build the
     * filter.
     */
    private ChatPacketListener chatPacketListener = new ChatPacketListener();

    /**
     * Prevents a second fetchOlderHistory from starting while one is in flight; cleared by
     * processAncientHistoryResult or on error.
     */
    protected boolean isAncientHistoryLoading = false;
    /**
     * Volatile because it is written from the IO and main schedulers and read on the
     * packet-delivery thread.
     */
    protected volatile boolean isHistoryCaughtUp = false;
    /**
     * Micros-epoch cutoff set by fetchOlderHistory; doHandleXmppMessage drops packets older than
     * it, so replies to the history request are not handled as live messages. It starts at 0 and
     * only drops anything after the first older-history fetch.
     */
    private long ancientHistoryLoadingDelimiter;

    private Scheduler ioScheduler;
    private Scheduler mainThreadScheduler;
    CompositeSubscription subscriptions = new CompositeSubscription();

    public ChatListener(UserRepository userRepository, RoomRepository roomRepository, MessageRepository messageRepository,
                        RenriVikApplication app, PerfAnalyticsMonitor perfMonitor, RenriVikXmppService api,
                        HttpApi httpApi, MessageClient messageClient, ReadStateManager readStateManager,
                        Scheduler ioScheduler, Scheduler mainThreadScheduler) {
        this.userRepository = userRepository;
        this.roomRepository = roomRepository;
        this.messageRepository = messageRepository;
        this.app = app;
        this.perfMonitor = perfMonitor;
        this.api = api;
        this.httpApi = httpApi;
        this.messageClient = messageClient;
        this.ioScheduler = ioScheduler;
        this.mainThreadScheduler = mainThreadScheduler;
        this.readStateManager = readStateManager;

        // Starts empty; every packet received before the first catch-up lands here.
        this.pendingXmppMessages = new ArrayList<Message>();
    }

    /**
     * Unregisters from events and packets first so no new work arrives, then blocks until the
     * repository has cleared this jid's messages, and only then marks the instance closed and
     * drops its subscriptions.
     */
    public void close() {
        Event.eventBus.unregister(this);
        app.removePacketListener(chatPacketListener);
        chatPacketListener = null;
        if (messageRepository != null) {
            messageRepository.clear(jid).toBlocking().first();
        }
        closed = true;

        subscriptions.unsubscribe();
    }

    /**
     * True once closed, or when the app's listener for this jid is another instance or none at
     * all, since equals(null) is false.
     */
    private boolean isDereferenced() {
        return isClosed() || !this.equals(app.getChatListener(this.jid));
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * After a full reconnect a room must be joined again to receive its messages; one-to-one chats
     * need no join.
     */
    public void onEvent(FullyConnectedEvent e) {
        if (JIDUtils.isRoomJid(jid)) {
            api.joinRoom(jid);
        }
    }

    /**
     * After losing the connection, history may have gaps, so live packets are queued again until
     * the next catch-up finishes.
     */
    public void onEvent(XMPPConnectionLostEvent e) {
        isHistoryCaughtUp = false;
    }

    // Make sure this is handled on the UI thread because it may call close()
    public void onEventMainThread(SyncLeaveEvent e) {
        // Comparison runs on jid first, so this instance must have been initialized before the
        // event arrives.
        if (jid.equals(e.getJid())) {
            app.closeChat(jid, false);
        }
    }

    /**
     * Must be called before any other use; calling it again replaces jid, but initializeChat
     * returns early, so the filter and registration built for the first jid stay.
     */
    public void initWithJid(String jid) {
        Sawyer.d(TAG, "Initializing with jid: %s", jid);
        this.jid = jid;
        initializeChat();
    }

    /**
     * Rooms are looked up by bare jid in roomRepository, users by the full jid in userRepository;
     * catchUpHistory uses the result to choose the HTTP endpoint.
     */
    private Observable<? extends ChatHost> getHost() {
        Observable<? extends ChatHost> item;
        if (JIDUtils.isRoomJid(jid)) {
            item = roomRepository.get(JIDUtils.bare(jid));
        } else {
            item = userRepository.getUserInfo(jid);
        }
        return item;
    }

    /**
     * registerSticky also delivers events already posted as sticky, so a connection or current-jid
     * event posted earlier reaches this instance at once.
     */
    private void initializeChat() {
        if (initialized) {
            return;
        }
        Event.eventBus.registerSticky(this);

        Sawyer.d(TAG, "Initializing ChatListener for: %s", jid);
        initialized = true;
        Sawyer.d(TAG, "Adding packet listener for: %s", jid);
        // The filter is built here and reads jid at this moment, which is why initWithJid sets jid
        // before calling this method.
        app.addPacketListener(chatPacketListener, chatPacketListener.createChatPacketFilter());
    }

    /**
     * Maps the packet first, because the older-history cutoff is checked on the mapped
     * microsEpoch. Until history is caught up the raw packet is queued and replayed later through
     * this same method, which then passes the checks below.
     */
    protected void doHandleXmppMessage(Message packet) {
        final RenriVikMessage msg = new MessageDataMapper(userRepository).from(packet).build();

        if (msg.microsEpoch < ancientHistoryLoadingDelimiter) {
            return;
        }

        // Checking the flag and appending under the same lock that flushPendingMessages uses stops
        // a packet from slipping in between a flush's copy and its clear.
        synchronized (pendingXmppMessages) {
            if (!isHistoryCaughtUp) {
                pendingXmppMessages.add(packet);
                // Only the first queued packet starts a catch-up, so a burst of packets issues one
                // history request rather than one per packet.
                if (pendingXmppMessages.size() == 1) {
                    catchUpHistoryAsNeeded();
                }
                return;
            }
        }

        Sawyer.d(TAG, "Handling XMPP Message: %s - %s", packet.getMessageID(), packet.getBody());

        // Errors are rejected, groupchat messages always pass, and any other type needs both a
        // body and a message ID; for example, a chat-type message with a body but no ID is logged
        // as missing fields.
        if (isMessageNotAnError(packet) && doesMessageContainNecessaryFields(packet)) {
            // Blocks the packet thread on the repository; processMessage runs only when the add
            // emits true, and an add that emits nothing counts as false.
            boolean successfulAdd = messageRepository.addItem(msg).toBlocking().lastOrDefault(false);
            if (successfulAdd) {
                processMessage(msg);
            }
        } else {
            if (packet.getType() == Message.Type.error) {
                Sawyer.e(TAG, "Received RenriVik Error Message: %s", packet.toXML());
            } else {
                Sawyer.e(TAG, "Received RenriVik message that is missing fields: %s", packet.toXML());
            }
        }
    }

    private boolean isMessageNotAnError(Message message) {
        return message.getType() != Message.Type.error;
    }

    private boolean doesMessageContainNecessaryFields(Message message) {
        // && binds tighter than ||, so the body and ID checks apply only to non-groupchat
        // messages.
        return message.getType() == Message.Type.groupchat || message.getBody() != null && message.getMessageID() != null;
    }

    /**
     * Applies side effects of an already-stored message. Guest-access messages store their body as
     * the room's guestUrl, a topic change with a non-empty display name stores the body as the
     * topic and posts RoomTopicChangedEvent, and file or link messages post the matching event,
     * with file taking precedence.
     */
    private void processMessage(final RenriVikMessage msg) {
        if (msg.messageType == RenriVikMessageType.GUEST_ACCESS_DISABLED ||
                msg.messageType == RenriVikMessageType.GUEST_ACCESS_ENABLED) {
            roomRepository.get(jid)
                    .flatMap(new Func1<Room, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(Room room) {
                            Room edited = Room.newBuilder(room).guestUrl(msg.messageBody).build();
                            return roomRepository.put(edited);
                        }
                    })
                    .subscribe(new SimpleSubscriber<Boolean>() {
                        @Override
                        public void onNext(Boolean succeeded) {
                        }
                    });
        }
        if (msg.messageType == RenriVikMessageType.ROOM_TOPIC_CHANGE && !StringUtils.isEmpty(msg.displayName)) {
            // Handle when a group chat's topic changes
            roomRepository.get(jid)
                    .flatMap(new Func1<Room, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(Room room) {
                            Room edited = Room.newBuilder(room).topic(msg.messageBody).build();
                            // The event is posted before the put completes, so listeners may see
                            // the new topic before the repository holds it.
                            new RoomTopicChangedEvent(edited, edited.topic).post();
                            return roomRepository.put(edited);
                        }
                    })
                    .onErrorResumeNext(new CrashlyticsErrorLogger(true))
                    .subscribe();
        }
        if (msg.messageType == RenriVikMessageType.FILE) {
            new FileAddedEvent(jid).post();
        } else if (msg.containsLink()) {
            new LinkAddedEvent(jid).post();
        }
    }

    public String getJid() {
        return jid;
    }

    public boolean isHistoryCaughtUp() {
        return this.isHistoryCaughtUp;
    }

    /**
     * Catches up historically as necessary on a background thread.
     */
    private void catchUpHistoryAsNeeded() {
        catchUp()
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .subscribe(backgroundCatchupOnNext, backgroundCatchUpOnError);
    }

    /**
     * Public so callers can subscribe themselves. When already caught up it completes at once
     * without emitting. Otherwise processHistoryResult runs inside map on whatever thread the
     * subscriber chose, before the onNext and onError actions.
     */
    public Observable<List<RenriVikMessage>> catchUp() {
        if (isHistoryCaughtUp) {
            return Observable.empty();
        } else {
            Sawyer.d(TAG, "ChatListener loading history for %s", this.jid);
            return catchUpHistory()
                    .map(new Func1<List<RenriVikMessage>, List<RenriVikMessage>>() {
                        @Override
                        public List<RenriVikMessage> call(List<RenriVikMessage> renriVikMessages) {
                            processHistoryResult(renriVikMessages);
                            return renriVikMessages;
                        }
                    })
                    .doOnNext(backgroundCatchupOnNext)
                    .doOnError(backgroundCatchUpOnError);
        }
    }

    /**
     * Pairs the chat host with the newest cached message ID, builds the matching HTTP request,
     * flattens it, and converts each returned item. Items for which the mapper returns no builder
     * are skipped, and the rest get this chat's jid as contextJid.
     */
    private Observable<List<RenriVikMessage>> catchUpHistory() {
        final MessageDataMapper mapper = new MessageDataMapper(userRepository);

        return Observable.combineLatest(getHost(), messageRepository.latestMid(jid), new Func2<ChatHost, String, Observable<ResponseCollection<com.renrivik.http.model.Message>>>() {
            @Override
            public Observable<ResponseCollection<com.renrivik.http.model.Message>> call(ChatHost chatHost, String mid) {
                // Rooms and users have separate endpoints, but both are asked for
                // HISTORY_REQUEST_COUNT messages relative to the newest cached mid.
                return chatHost instanceof Room
                        ? httpApi.rooms().latestMessages(chatHost.id, HISTORY_REQUEST_COUNT, null, mid)
                        : httpApi.users().latestMessages(chatHost.id, HISTORY_REQUEST_COUNT, null, mid);
            }
        })
                .flatMap(new Func1<Observable<ResponseCollection<com.renrivik.http.model.Message>>, Observable<ResponseCollection<com.renrivik.http.model.Message>>>() {
                    @Override
                    public Observable<ResponseCollection<com.renrivik.http.model.Message>> call(Observable<ResponseCollection<com.renrivik.http.model.Message>> responseCollectionObservable) {
                        return responseCollectionObservable;
                    }
                })
                .map(new Func1<ResponseCollection<com.renrivik.http.model.Message>, List<RenriVikMessage>>() {
                    @Override
                    public List<RenriVikMessage> call(ResponseCollection<com.renrivik.http.model.Message> messageResponseCollection) {
                        // Sized to the response, though skipped items leave the list shorter.
                        final List<RenriVikMessage> results = new ArrayList<>(messageResponseCollection.items.size());

                        for (com.renrivik.http.model.Message msg : messageResponseCollection.items) {
                            RenriVikMessage.Builder builder = mapper.from(msg);
                            if (builder != null) {
                                builder.contextJid(jid);
                                results.add(builder.build());
                            }
                        }
                        return results;
                    }
                });
    }

    /**
     * Sets the flag before flushing, so replayed packets are stored rather than queued again.
     * There are three outcomes. A single returned message equal to the newest cached one means
     * nothing new. A first message equal to the cached mid means the page continues the cache and
     * is appended. Anything else means the cache is too far behind, so it is cleared and replaced
     * with this page.
     */
    protected void processHistoryResult(List<RenriVikMessage> messages) {
        Sawyer.d(TAG, "Processing history results for %s: %s", jid, messages);
        isHistoryCaughtUp = true;
        perfMonitor.historyLoaded(jid);

        // An empty or null result still flushes, so queued packets are not left waiting.
        if (messages == null || messages.size() == 0) {
            flushPendingMessages();
            return;
        }

        // Read again here rather than reusing the value from catchUpHistory, since the cache may
        // have changed while the request was in flight.
        String latestCachedMid = messageRepository.latestMid(jid).toBlocking().firstOrDefault("");

        if (messages.size() == 1 && messages.get(0).messageId.equals(latestCachedMid)) {
            Sawyer.d(TAG, "No new messages to catch up.");
            flushPendingMessages();
        } else if (StringUtils.equals(latestCachedMid, messages.get(0).messageId)) {
            Sawyer.d(TAG, "%s is only catching up on messages: %s", jid, messages);
            messageRepository.addItems(messages).toBlocking().last();
            flushPendingMessages();
        } else {
            Sawyer.d(TAG, "%s message cache is too old. Clearing and using latest messages.", jid);
            messageRepository.clear(jid).toBlocking().first();
            messageRepository.addItems(messages).toBlocking().last();
            flushPendingMessages();
        }
    }

    /**
     * Copies and clears under the lock, then handles packets outside it. doHandleXmppMessage can
     * append to the same list, so iterating the live list could fail, and the lock would otherwise
     * be held across blocking repository writes.
     */
    private void flushPendingMessages() {
        ArrayList<Message> messagesToProcess;
        synchronized (pendingXmppMessages) {
            messagesToProcess = new ArrayList<Message>(pendingXmppMessages);
            pendingXmppMessages.clear();
        }
        for (Message msg : messagesToProcess) {
            doHandleXmppMessage(msg);
        }
    }

    /**
     * The loading flag is cleared before the null check, so a null result still allows the next
     * fetch; non-null results are stored, then queued packets are flushed.
     */
    protected void processAncientHistoryResult(List<RenriVikMessage> messages) {
        Sawyer.d(TAG, "Processing ancient history results for %s: %s", jid, messages);

        isAncientHistoryLoading = false;

        if (messages == null) return;
        messageRepository.addItems(messages).toBlocking().last();
        flushPendingMessages();
    }

    /**
     * Converts micros to millis for the request, for example 1,700,000,000,123,456 µs to
     * 1,700,000,000,123 ms. Returns empty while a fetch is running and errors with
     * TimeoutException when offline. The request itself runs only on subscription, on the
     * subscriber's thread, and the stream emits the number of messages loaded, with 0 for null.
     */
    public Observable<Integer> fetchOlderHistory(final long beforeMicrosEpoch) {
        if (isAncientHistoryLoading) {
            return Observable.empty();
        } else {
            final long beforeMillisEpoch = beforeMicrosEpoch / 1000;

            if (!app.isNetworkAvailable()) {
                return Observable.error(new TimeoutException("Network is not available"));
            } else {
                Sawyer.d(TAG, "Requesting history for %s before %s", jid, new Date(beforeMillisEpoch));

                return Observable.create(new Observable.OnSubscribe<List<RenriVikMessage>>() {
                    @Override
                    public void call(Subscriber<? super List<RenriVikMessage>> subscriber) {
                        HistoryRequest historyRequest = HistoryRequest.newBuilder()
                                .to(jid)
                                .maxStanzas(PREVIOUS_HISTORY_REQUEST_COUNT)
                                .before(Math.max(beforeMillisEpoch, 0))
                                .build();

                        // Both flags are set only when the subscription actually starts, not when
                        // the Observable is built.
                        isAncientHistoryLoading = true;
                        ancientHistoryLoadingDelimiter = beforeMicrosEpoch;

                        List<RenriVikMessage> result = api.getHistory(historyRequest);
                        processAncientHistoryResult(result);
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }
                })
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                isAncientHistoryLoading = false;
                            }
                        })
                        .map(new Func1<List<RenriVikMessage>, Integer>() {
                            @Override
                            public Integer call(List<RenriVikMessage> renriVikMessages) {
                                return renriVikMessages == null ? 0 : renriVikMessages.size();
                            }
                        });
            }
        }
    }

    /**
     * Builds an UNCONFIRMED draft from the current user and session, caches it at once so the UI
     * can show it, then sends it; the confirm or error handler later replaces its status.
     */
    public void onSendMessage(String text) {
        RenriVikMessage draft = RenriVikMessage.newBuilder()
                .fromJid(app.getCurrentUserJid())
                .rawBody(text)
                .microsEpoch(EpochTimeUtility.getSystemTimeInMicrosEpoch())
                .contextJid(jid)
                .displayName(app.getCurrentSession().user.name)
                .status(RenriVikMessageStatus.UNCONFIRMED)
                .build();

        // Add the message to the cache
        addMessageToCache(draft);

        // Create the message data model and send the message to the server
        Observable<MessageChatHostIdPair> response = messageClient.send(draft);
        subscribeToSendMessage(response);
    }

    /**
     * Sending runs on the IO scheduler; messageConfirmOnNext and messageConfirmError run on the
     * main scheduler.
     */
    private void subscribeToSendMessage(Observable<MessageChatHostIdPair> observable) {
        observable.subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .subscribe(messageConfirmOnNext, messageConfirmError);
    }

    /**
     * Fire-and-forget write used for drafts, confirmations, failures, edits and retries alike;
     * failures are only logged.
     */
    private void addMessageToCache(RenriVikMessage message) {
        messageRepository.addItem(message)
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        Sawyer.d(TAG, "Successfully added the draft to the cache: %s", success);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Sawyer.wtf(TAG, throwable, "Failed to add the draft to the cache");
                    }
                });
    }

    /**
     * Lets the read state manager know of the confirmed message as the new last read item,
     * so that the echo of our own sent message does not count as unread.
     *
     * @param confirmed RenriVikMessage, the message confirmed by our sent message.
     */
    private void markEchoAsRead(RenriVikMessage confirmed) {
        // A malformed ID or timestamp throws one of these exceptions; catching them keeps the
        // send-success handler from failing and reports the data to Crashlytics instead.
        try {
            readStateManager.markAsRead(confirmed.getContextJid(), confirmed.messageId, confirmed.microsEpoch);
        } catch (NumberFormatException | NullPointerException e) {
            String loggingMessage = "Echoed message data - [(mid: " + confirmed.messageId + "), (ts: " + confirmed.microsEpoch + ")]";
            Sawyer.e(TAG, e, loggingMessage);

            //log the failure + cause, so we can collect meaningful crash info
            Crashlytics.log(loggingMessage);
            Crashlytics.logException(e);
        }
    }

    public void editMessage(RenriVikMessage original, String newBody) {
        // Points the edit at the most recent edit of the message when there is one, otherwise at
        // the original messageId.
        String editedMid = original.latestEditMid == null ? original.messageId : original.latestEditMid;
        RenriVikMessage draftEdit = RenriVikMessage.newBuilder()
                .fromJid(original.getFromJid())
                .rawBody(newBody)
                .microsEpoch(EpochTimeUtility.getSystemTimeInMicrosEpoch())
                .contextJid(original.contextJid)
                .displayName(original.displayName)
                .status(RenriVikMessageStatus.UNCONFIRMED)
                .replacesMid(editedMid)
                .build();

        // The edit is cached as a new UNCONFIRMED message before it is sent, and it goes through
        // the same confirm and failure handlers as a normal send.
        addMessageToCache(draftEdit);

        // Create the message data model and send the message to the server
        Observable<MessageChatHostIdPair> response = messageClient.sendEdit(draftEdit, original);

        subscribeToSendMessage(response);
    }

    public void deleteMessage(RenriVikMessage original) {
        // Deletion is sent as an edit whose body is DELETE_MESSAGE_BODY.
        editMessage(original, DELETE_MESSAGE_BODY);
    }

    public void onEvent(CurrentJidChangedEvent event) {
        // Catches up only when the event names this chat; jid is null-checked because the event
        // can arrive before initWithJid.
        if (jid != null && jid.equals(event.getJid())) {
            catchUpHistoryAsNeeded();
        }
    }

    /**
     * Base for packet listeners that remove themselves and close the chat when the app has dropped
     * or replaced this ChatListener, instead of handling the packet.
     */
    private abstract class BaseChatPacketListener implements PacketListener {
        @Override
        public void processPacket(Packet packet) {
            if (isDereferenced()) {
                Sawyer.w(TAG, "%s is no longer referenced... closing", ChatListener.this.toString());
                // Removes this listener directly as well, because close() also nulls
                // chatPacketListener.
                app.removePacketListener(this);
                close();
            } else {
                doProcessPacket(packet);
            }
        }

        abstract public void doProcessPacket(Packet packet);
    }

    private class ChatPacketListener extends BaseChatPacketListener {

        @Override
        public void doProcessPacket(Packet packet) {
            // The class is compared exactly, so a subclass of Message would take the warning
            // branch.
            Class packetClass = packet.getClass();

            if (packetClass == Message.class) {
                doHandleXmppMessage((Message) packet);
            } else {
                Sawyer.w(TAG, "Got packet of unknown type: %s", packet.toString());
            }
        }

        PacketFilter createChatPacketFilter() {
            // All four conditions must hold: from this chat's jid, not a Presence, not empty
            // unless it carries a RenriVik extension or clears the topic, and no packet ID on a
            // Message.
            return new AndFilter(
                    // Only care about packets from the JID of this chat
                    new FromContainsFilter(jid),

                    // We don't care about the presence of the other party
                    new NotFilter(new PacketTypeFilter(Presence.class)),

                    // Drop empty messages unless they carry a RenriVik extension or clear the topic
                    new OrFilter(
                            new NotFilter(new EmptyMessageFilter()),
                            new OrFilter(
                                    new RenriVikExtensionFilter(),
                                    new ClearTopicFilter()
                            )
                    ),

                    // Check to exclude messages with packet id's
                    new NotFilter(new AndFilter(
                            new PacketTypeFilter(Message.class),
                            new PacketFilter() {
                                @Override
                                public boolean accept(Packet packet) {
                                    // Any Message whose packet ID is set is rejected.
                                    return packet.getPacketID() != null;
                                }
                            }
                    ))

            );
        }
    }

    @Override
    public void onRetryMessage(RenriVikMessage message) {
        // Keeps every other field of the failed message but resets its status to UNCONFIRMED and
        // its timestamp to now before sending it again.
        RenriVikMessage newMessage = RenriVikMessage.newBuilder(message)
                .status(RenriVikMessageStatus.UNCONFIRMED)
                .microsEpoch(EpochTimeUtility.getSystemTimeInMicrosEpoch())
                .build();

        addMessageToCache(newMessage);

        // Create the message data model and send the message to the server
        Observable<MessageChatHostIdPair> response = messageClient.send(newMessage);
        subscribeToSendMessage(response);
    }

    @Override
    public void onDeleteMessage(RenriVikMessage message) {
        // Removes the message only if it belongs to this chat, because other chats' messages may
        // reach the same listener.
        if (jid.equals(message.getContextJid())) {
            messageRepository.remove(message);
        }
    }
}
