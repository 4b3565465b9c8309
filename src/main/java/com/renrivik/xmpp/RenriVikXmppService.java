/*
 * Holds one connection reference that the event bus handlers replace and the request methods read,
 * so callers never keep the connection themselves. The request helper and getHistory open a packet
 * collector, send, and then read what has arrived, with request blocking up to the reply timeout.
 * So the hash requests and getHistory block, and a getUserProfile subscription blocks while it
 * runs. Setup runs in order: the connecting event, then the established event, the queued startup
 * IQ request, and handleStartupIQ fanning out to roster, rooms, emoticons and cache sync. The long
 * fields hold System.nanoTime starting points for performance events.
 */
package com.renrivik.xmpp;

import android.os.Handler;
import android.os.Looper;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.FeatureManager;
import com.renrivik.PacketComparators;
import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikConnection;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsPerformanceEvent;
import com.renrivik.api.CacheSyncService;
import com.renrivik.api.HttpApi;
import com.renrivik.events.EmoticonsLoadedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.StartupIQReceivedEvent;
import com.renrivik.events.UserProfileUpdatedEvent;
import com.renrivik.events.XMPPConnectingEvent;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.extensions.AuthTokenIQ;
import com.renrivik.extensions.AuthenticatedFileExtension;
import com.renrivik.extensions.AuthenticatedFilesIQ;
import com.renrivik.extensions.DetailedDelayInformation;
import com.renrivik.extensions.DeviceIQ;
import com.renrivik.extensions.EmoticonIQ;
import com.renrivik.extensions.HistoryRequest;
import com.renrivik.extensions.LinksIQ;
import com.renrivik.extensions.PingPacket;
import com.renrivik.extensions.PresenceLastActivity;
import com.renrivik.extensions.RenriVikExtension;
import com.renrivik.extensions.RenriVikPresenceExtension;
import com.renrivik.extensions.ReplacementExtension;
import com.renrivik.extensions.RoomHashIQ;
import com.renrivik.extensions.RoomItemsProvider;
import com.renrivik.extensions.RoomPushIQ;
import com.renrivik.extensions.StartupIQ;
import com.renrivik.extensions.UserHashIQ;
import com.renrivik.extensions.UserProfileIQ;
import com.renrivik.extensions.XHTMLExtension;
import com.renrivik.model.AuthToken;
import com.renrivik.model.MessageDataMapper;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.User;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.EmoticonRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.SessionManager;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.LogErrorAction;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.filter.HistoryFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.DiscoverItems;

import rx.Observable;

/**
 * The app's XMPP session. On each new connection it asks for the startup IQ; once that is handled
 * it loads the room list, emoticons and roster and starts the cache sync. It also makes the
 * app's other XMPP requests (history, profiles, hashes, device and token IQs).
 */
public class RenriVikXmppService {
    private static final String TAG = "RenriVikAPI";

    private final RenriVikApplication app;
    private final UserRepository userRepository;
    private final ThreadHelper threadHelper;
    private final AuthenticationManager authManager;
    private final FeatureManager featureManager;

    /**
     * Package-private rather than private, unlike the fields above, so code in this package can
     * reach them.
     */
    final RoomRepository roomRepository;
    final EmoticonRepository emoticonRepository;
    final RenriVikPrefs prefs;
    final CacheSyncService cacheSyncService;
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Replaced on a background thread by onEventBackgroundThread and read from other threads.
     * Volatile makes each new connection visible to them, and readers that need one consistent
     * object copy it to a local first.
     */
    volatile RenriVikConnection connection;
    /**
     * Zero means the roster load has already been reported; the roster listener clears it after
     * posting once.
     */
    long startupIQAndRosterRequestTime;
    /**
     * Start point for the emoticon load time that handleEmoticonIQ reports.
     */
    long emoticonsLoadStartTime;
    long roomListLoadStartTime;

    /**
     * Set by the connecting event and cleared by the established event, which may run on different
     * threads.
     */
    private volatile boolean connecting;
    /**
     * False only until the first cache sync starts; it picks between the first-time and the
     * reconnection queue.
     */
    private boolean connectedBefore;
    /**
     * Null until setDeviceId is called; sendDeviceInfo sends whatever is here.
     */
    private String deviceId;

    private final RosterListener rosterListener = new RosterListener() {
        @Override
        public void entriesAdded(Collection<String> addresses) {
            // Posts the elapsed nanoseconds and the number of added entries once, then zeroes the
            // start time so later additions post nothing.
            if (startupIQAndRosterRequestTime != 0) {
                new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_INITIAL_ROSTER_LOAD,
                        System.nanoTime() - startupIQAndRosterRequestTime, addresses.size()).post();
                startupIQAndRosterRequestTime = 0;
            }
        }

        @Override
        public void entriesDeleted(Collection<String> addresses) {
        }
    };

    /**
     * Registered with a PacketTypeFilter for RoomPushIQ, so the cast only ever sees room pushes.
     */
    private final PacketListener roomPushListener = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            roomRepository.handleRoomPush((RoomPushIQ) packet);
        }
    };

    /**
     * Builds the cache sync service with this instance passed back to it. It registers the parsers
     * before subscribing to the event bus, so they are in place before any connection event can be
     * handled. The httpApi is used only to build that sync service.
     */
    public RenriVikXmppService(RenriVikApplication app, HttpApi httpApi, UserRepository userRepository,
                               ThreadHelper threadHelper, RoomRepository roomRepository,
                               EmoticonRepository emoticonRepository, AuthenticationManager authManager,
                               SessionManager sessionManager, PerfAnalyticsMonitor perfMonitor,
                               RenriVikPrefs prefs, FeatureManager featureManager) {
        this.app = app;
        this.userRepository = userRepository;
        this.threadHelper = threadHelper;
        this.roomRepository = roomRepository;
        this.emoticonRepository = emoticonRepository;
        this.authManager = authManager;
        this.prefs = prefs;
        this.featureManager = featureManager;
        this.cacheSyncService = new CacheSyncService(httpApi, userRepository, app, threadHelper, roomRepository, this);
        registerProviders();
        Event.eventBus.register(this);
    }

    /** Tells the parser which classes read the app's IQs and extensions. */
    static void registerProviders() {
        // ProviderManager is one shared registry for all connections, keyed by element name and
        // namespace. Running this again registers the same keys again.
        ProviderManager providers = ProviderManager.getInstance();
        providers.addIQProvider("query", StartupIQ.NAMESPACE, new StartupIQ.Provider());
        providers.addIQProvider("query", EmoticonIQ.NAMESPACE, new EmoticonIQ.Provider());
        // Disco items answers are parsed by the app's RoomItemsProvider, not the library's
        // default.
        providers.addIQProvider("query", DiscoverItems.NAMESPACE, new RoomItemsProvider());
        providers.addIQProvider("query", RoomPushIQ.NAMESPACE, new RoomPushIQ.Provider());
        providers.addIQProvider("query", AuthTokenIQ.NAMESPACE, new AuthTokenIQ.Provider());
        providers.addIQProvider("query", UserHashIQ.NAMESPACE, new UserHashIQ.Provider());
        providers.addIQProvider("query", RoomHashIQ.NAMESPACE, new RoomHashIQ.Provider());
        providers.addIQProvider("query", AuthenticatedFilesIQ.NAMESPACE, new AuthenticatedFilesIQ.Provider());
        providers.addIQProvider("query", LinksIQ.NAMESPACE, new LinksIQ.Provider());
        providers.addIQProvider("query", UserProfileIQ.NAMESPACE, new UserProfileIQ.Provider());
        // Ping is keyed on its own element name rather than query, unlike the IQs above.
        providers.addIQProvider(PingPacket.ELEMENT_NAME, PingPacket.NAMESPACE, new PingPacket.Provider());
        // The same provider class serves both namespaces, the pair that RenriVikExtensionFilter
        // checks.
        providers.addExtensionProvider("x", RenriVikExtension.NAMESPACE,
                new RenriVikExtension.Provider("x", RenriVikExtension.NAMESPACE));
        providers.addExtensionProvider("x", RenriVikExtension.MUC_NAMESPACE,
                new RenriVikExtension.Provider("x", RenriVikExtension.MUC_NAMESPACE));
        providers.addExtensionProvider(AuthenticatedFileExtension.ELEMENT_NAME, AuthenticatedFileExtension.NAMESPACE,
                new AuthenticatedFileExtension.Provider());
        providers.addExtensionProvider(XHTMLExtension.ELEMENT_NAME, XHTMLExtension.NAMESPACE, new XHTMLExtension.Provider());
        providers.addExtensionProvider(DetailedDelayInformation.ELEMENT_NAME, DetailedDelayInformation.NAMESPACE,
                new DetailedDelayInformation.Provider());
        providers.addExtensionProvider(ReplacementExtension.ELEMENT_NAME, ReplacementExtension.NAMESPACE,
                new ReplacementExtension.Provider());
        providers.addExtensionProvider(RenriVikPresenceExtension.ELEMENT_NAME, RenriVikPresenceExtension.NAMESPACE,
                new RenriVikPresenceExtension.Provider());
        providers.addExtensionProvider(PresenceLastActivity.ELEMENT_NAME, PresenceLastActivity.NAMESPACE,
                new PresenceLastActivity.Provider());
    }

    /**
     * Marks a reconnect in progress, so isConnectingOrNotConnected is true even while an old
     * connection still reports itself live.
     */
    public void onEvent(XMPPConnectingEvent event) {
        connecting = true;
    }

    /**
     * Stores the connection before clearing the flag, then adds the room push and roster listeners
     * to this new connection. It queues the startup IQ request instead of waiting for it.
     */
    public void onEventBackgroundThread(XMPPConnectionEstablishedEvent event) {
        connection = event.getConnection();
        connecting = false;
        connection.addPacketListener(roomPushListener, new PacketTypeFilter(RoomPushIQ.class));
        connection.addRosterListener(rosterListener);
        getStartupIQ();
    }

    public RenriVikConnection getConnection() {
        return connection;
    }

    /**
     * Reads the volatile field once, so all three checks test the same connection.
     */
    public boolean isConnected() {
        RenriVikConnection conn = connection;
        return conn != null && conn.isConnected() && conn.isAuthenticated();
    }

    /** True while a new connection is being made, and whenever there is no live one. */
    public boolean isConnectingOrNotConnected() {
        return connecting || !isConnected();
    }

    /**
     * This and the next two methods do nothing while no connection has been established yet.
     */
    public void addPacketListener(PacketListener listener, PacketFilter filter) {
        if (connection != null) {
            connection.addPacketListener(listener, filter);
        }
    }

    public void removePacketListener(PacketListener listener) {
        if (connection != null) {
            connection.removePacketListener(listener);
        }
    }

    /**
     * Unlike the methods around it, this one has no null check, so a connection must already
     * exist.
     */
    public PacketCollector createPacketCollector(PacketFilter filter) {
        return connection.createPacketCollector(filter);
    }

    public void sendPacket(Packet packet) {
        if (connection != null) {
            connection.sendPacket(packet);
        }
    }

    /**
     * Returns at once; the runnable does the request on the thread helper.
     */
    public void getStartupIQ() {
        threadHelper.submitWork(new StartupIqRunnable(this));
    }

    /** Hands the startup IQ to the app, then loads what the session needs next. */
    public void handleStartupIQ(StartupIQ iq) {
        // Stores the IQ's own XML text on it before it is posted, so subscribers can read the raw
        // form.
        iq.setRawXml(iq.toXML());
        // Throws before any event is posted, so nothing below runs when the flag is on.
        if (featureManager.badStartupIQ()) {
            throw new IllegalStateException("Startup IQ rejected for testing");
        }
        // Posts time since the startup request start, with a count of one IQ.
        new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_IQ_LOAD,
                System.nanoTime() - startupIQAndRosterRequestTime, 1).post();
        new StartupIQReceivedEvent(iq).post();
        // Subscribers get the startup event before the roster reload, the room and emoticon work
        // is queued and the cache sync starts.
        connection.reloadRoster();
        loadRooms();
        getEmoticonIQ();
        startCacheSync();
    }

    public void loadRooms() {
        threadHelper.submitWork(new RoomListRunnable(this));
    }

    public void getEmoticonIQ() {
        threadHelper.submitWork(new EmoticonIqRunnable(this));
    }

    /** Stores a changed emoticon set; an answer without one means the stored set is current. */
    public void handleEmoticonIQ(IQ packet) {
        // Any answer that is not an EmoticonIQ, including null, counts as carrying no emoticons.
        EmoticonIQ iq = packet instanceof EmoticonIQ ? (EmoticonIQ) packet : null;
        // The path prefix is stored even when the emoticon list is empty.
        if (iq != null && iq.pathPrefix != null) {
            prefs.emoticonPathPrefix().set(iq.pathPrefix);
        }
        if (iq != null && !iq.emoticons.isEmpty()) {
            // Blocks until the items are stored, and only then records the new version, so the
            // version never runs ahead of the stored set.
            emoticonRepository.addItems(iq.emoticons).toBlocking().first();
            emoticonRepository.setVersion(iq.ver).toBlocking().firstOrDefault(null);
        }
        // Reports zero emoticons when no EmoticonIQ came back.
        new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_INITIAL_EMOTICONS_LOAD,
                System.nanoTime() - emoticonsLoadStartTime, iq == null ? 0 : iq.emoticons.size()).post();
        // Posts the whole stored set with the current prefix, not only what this answer carried.
        new EmoticonsLoadedEvent(emoticonRepository.observe().toBlocking().first(), prefs.emoticonPathPrefix().get()).post();
    }

    private void startCacheSync() {
        // One callback serves both success and error, and it only logs.
        CacheSyncService.CacheSyncServiceCallback log = new CacheSyncService.CacheSyncServiceCallback() {
            @Override
            public void onSuccess() {
                Sawyer.d(TAG, "Cache sync done");
            }

            @Override
            public void onError() {
                Sawyer.w(TAG, "Cache sync failed");
            }
        };
        // The first call since construction sets up the first-time queue. Every later call, one
        // per reconnect, uses the reconnection queue, because the flag is set below whether or not
        // the sync succeeds.
        if (connectedBefore) {
            cacheSyncService.setUpQueueForReconnection(log, log);
        } else {
            cacheSyncService.setUpQueue(log, log);
        }
        connectedBefore = true;
        cacheSyncService.start();
    }

    public void cancelSyncIfRunning() {
        cacheSyncService.cancelSyncIfRunning();
    }

    /** Enters the room under the user's name; its history comes over REST, not with the join. */
    public void joinRoom(String jid) {
        RenriVikSession session = app.getCurrentSession();
        // Without a session or a user name nothing is sent.
        if (session == null || session.user == null) {
            return;
        }
        Presence presence = new Presence(Presence.Type.available);
        presence.setTo(JIDUtils.bare(jid) + "/" + session.user.name);
        // The empty x element in the standard multi-user chat namespace marks this presence as a
        // room join rather than a plain presence update.
        presence.addExtension(new DefaultPacketExtension("x", "http://jabber.org/protocol/muc"));
        sendPacket(presence);
    }

    /**
     * Asks for older messages of a chat. The server sends them as delayed messages and then
     * answers the request; they come back oldest first.
     */
    public List<RenriVikMessage> getHistory(HistoryRequest request) {
        // The collector is opened before the request goes out, so messages that arrive before the
        // answer are caught.
        PacketCollector messages = createPacketCollector(new HistoryFilter(request.getBefore(), request.getTo()));
        // Blocks until the answer comes or the reply timeout passes.
        IQ answer = request(request);
        List<Packet> packets = new ArrayList<>();
        // A timeout of zero takes only what has already arrived, without waiting. Messages the
        // server sent before its answer are already queued by now.
        for (Packet packet = messages.nextResult(0); packet != null; packet = messages.nextResult(0)) {
            packets.add(packet);
        }
        // Cancelled before the failure check, so the collector is removed even when this throws.
        messages.cancel();
        // Null means no connection or no answer in time, and ERROR means the server refused.
        if (answer == null || answer.getType() == IQ.Type.ERROR) {
            throw new IllegalStateException("History request for " + request.getTo() + " failed");
        }
        // Sorts the packets rather than relying on the order they arrived in.
        Collections.sort(packets, new PacketComparators.PacketComparator());
        MessageDataMapper mapper = new MessageDataMapper(userRepository);
        List<RenriVikMessage> result = new ArrayList<>(packets.size());
        for (Packet packet : packets) {
            result.add(mapper.from((Message) packet).build());
        }
        return result;
    }

    /** Fetches the user's profile, stores it over what is known and announces it. */
    public Observable<User> getUserProfile(final String jid) {
        // Nothing is sent until subscription, and each subscription sends a new request.
        return Observable.fromCallable(() -> {
            IQ answer = request(new UserProfileIQ(jid));
            // A missing answer, or one of another type, surfaces as onError with a
            // TimeoutException.
            if (!(answer instanceof UserProfileIQ)) {
                throw new TimeoutException("No profile received for " + jid);
            }
            return (UserProfileIQ) answer;
        }).flatMap(profile -> userRepository.getUserInfo(jid).firstOrDefault(null).map(known -> profile.toUser(jid, known)))
                .doOnNext(user -> {
                    // A failed store is only logged, so the event is still posted and the user is
                    // still emitted.
                    userRepository.add(user).subscribe(added -> { }, new LogErrorAction(TAG, "Could not store a profile"));
                    new UserProfileUpdatedEvent(user).post();
                });
    }

    public String requestUserHash() {
        // Null when there is no connection, no answer in time, or an answer of another type.
        IQ answer = request(UserHashIQ.createTokenRevocationIQ());
        return answer instanceof UserHashIQ ? ((UserHashIQ) answer).getHash() : null;
    }

    public String requestRoomHash() {
        IQ answer = request(RoomHashIQ.createTokenRevocationIQ());
        return answer instanceof RoomHashIQ ? ((RoomHashIQ) answer).getHash() : null;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** Registers this device and its push registration id with the server. */
    public void sendDeviceInfo() {
        // The device id is null unless setDeviceId was called first.
        DeviceIQ iq = new DeviceIQ(deviceId, prefs.gcmRegistrationId().get());
        iq.setType(IQ.Type.SET);
        sendPacket(iq);
    }

    /** Tells the server to stop pushing to this device. */
    public void sendRemoveDeviceIQ() {
        DeviceIQ iq = new DeviceIQ();
        iq.setType(IQ.Type.SET);
        sendPacket(iq);
    }

    /** Fetches a new auth token when the current one is missing or about to expire. */
    public void verifyAuthTokenFreshness(AuthToken token) {
        // A null token also triggers a refresh.
        if (token != null && !token.isCloseToExpiration()) {
            return;
        }
        // Taken on the caller's thread before the work is queued, so it predates the server's
        // answer.
        final long requestTime = System.nanoTime();
        threadHelper.submitWork(() -> {
            IQ answer = request(new AuthTokenIQ());
            // When no answer arrives, nothing is stored and no retry is made.
            if (answer instanceof AuthTokenIQ) {
                authManager.updateXmppAuthToken(((AuthTokenIQ) answer).getAuthToken(), requestTime)
                        .subscribe(done -> { }, new LogErrorAction(TAG, "Could not store the new auth token"));
            }
        });
    }

    /** Sends the IQ and waits for the answer with its id; null when none comes in time. */
    private IQ request(IQ iq) {
        // A local copy keeps this request on one connection even if the field is replaced
        // meanwhile.
        RenriVikConnection conn = connection;
        if (conn == null) {
            return null;
        }
        // Keyed on the IQ's packet id and opened before sending, so a fast answer is not missed.
        PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
        conn.sendPacket(iq);
        // Waits at most the library's reply timeout in milliseconds.
        Packet answer = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        // A packet with the same id that is not an IQ yields null.
        return answer instanceof IQ ? (IQ) answer : null;
    }
}
