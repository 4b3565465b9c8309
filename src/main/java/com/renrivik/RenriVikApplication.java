/*
 * Builds the dependency graph at process start, injects its own public fields from it, and then
 * reacts to connection events from the event bus. Open chats are kept in a map keyed by JID that
 * holds join order; every access locks on the map. Joining posts a ChatsChangedEvent, and joining
 * a room also stores it for auto-join. Closing posts a ChatsChangedEvent and can drop the chat
 * from auto-join. Connection state lives in isFullyConnected, disconnectionError and
 * cacheCompleted, which are set when the room list loads.
 */
package com.renrivik;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieSyncManager;

import com.atlassian.android.core.logging.Sawyer;
import com.crashlytics.android.Crashlytics;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.api.HttpApi;
import com.renrivik.api.LegacyPreferences;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.events.AutoJoinFinishedEvent;
import com.renrivik.events.AutoJoinListPopulatedEvent;
import com.renrivik.events.ChatsChangedEvent;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.RenriVikSessionCreatedEvent;
import com.renrivik.events.StartupIQReceivedEvent;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.hipstor.model.AutoJoinData;
import com.renrivik.model.ChatHost;
import com.renrivik.model.RenriVikSession;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.SessionManager;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AccountFeatureManager;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.PresenceFilterManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.services.UnreadTracker;
import com.renrivik.services.android.ConnectionService;
import com.renrivik.services.readstate.ReadStateManager;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.RenriVikXmppService;
import com.renrivik.xmpp.gateways.PacketGateway;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import io.fabric.sdk.android.Fabric;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;

/**
 * The application: builds the object graph, keeps the open chats and the signed-in user's
 * credentials for the connection, and starts the connection service.
 */
public class RenriVikApplication extends Application {
    private static final String TAG = "RenriVikApplication";

    /**
     * These fields are not assigned in this class; onCreate uses perfMonitor, tree and appState
     * right after component.inject(this).
     */
    public RenriVikPrefs prefs;
    public ConnectivityManager connectivityManager;
    public PerfAnalyticsMonitor perfMonitor;
    public RenriVikXmppService api;
    public UserRepository userRepository;
    public RoomRepository roomRepository;
    public PresenceFilterManager presenceFilterManager;
    public RepositoryManager repoManager;
    public AutoJoinRepository autoJoinList;
    public HttpApi httpApi;
    public DeviceRegistrar deviceRegistrar;
    public UnreadTracker unreadTracker;
    public RenriVikNotificationManager notificationManager;
    public AppStateManager appState;
    public RenriVikAnalytics analytics;
    public AuthenticationManager authManager;
    public Hipstor cache;
    public PresenceTracker presenceTracker;
    public ReadStateManager readStateManager;
    public FeatureManager features;
    public SessionManager sessionManager;
    public SimpleCrypto crypto;
    public ThreadHelper threadHelper;
    public Sawyer.Tree tree;
    public AccountFeatureManager accountFeatureManager;
    public AudioManager audioManager;

    /**
     * Volatile, so a write made on a background event thread is visible to readers on other
     * threads.
     */
    public volatile boolean isFullyConnected;
    public DisconnectedEvent disconnectionError;

    private RenriVikComponent component;
    private PacketListenerManager packetListenerManager;
    /**
     * LinkedHashMap keeps join order, so getFirstActiveChat returns the earliest chat still open.
     */
    private final Map<String, ChatListener> activeChats = new LinkedHashMap<>();
    private String email;
    private String password;
    private String pendingChatJid;
    private boolean cacheCompleted;

    public static RenriVikComponent getComponent(Context context) {
        // Goes through the application context, so any context of this app works. The component is
        // null until onCreate has run.
        return ((RenriVikApplication) context.getApplicationContext()).component;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The graph is built and injected first, because the steps below use the injected fields.
        component = DaggerRenriVikComponent.builder().appModule(new AppModule(this)).build();
        component.inject(this);
        perfMonitor.applicationLaunch();
        Sawyer.plant(tree);
        Fabric.with(this, new Crashlytics());
        registerActivityLifecycleCallbacks(appState);
        CookieSyncManager.createInstance(this);
        packetListenerManager = new PacketListenerManager(this);
        // Registration comes after every injected field the handlers use has been set.
        Event.eventBus.register(this, 1);
        perfMonitor.applicationInjectionComplete();
    }

    public void onEventBackgroundThread(XMPPConnectionEstablishedEvent event) {
        for (PacketGateway gateway : component.getGateways()) {
            gateway.registerConnection(event.getConnection());
        }
    }

    /**
     * The session is in place before the other subscribers (registered at a lower priority) see
     * the startup IQ.
     */
    public void onEventBackgroundThread(final StartupIQReceivedEvent event) {
        // Blocks this thread until the session exists; first() throws if the result completes
        // empty or fails.
        RenriVikSession session = sessionManager.createSession(event.getStartupIQ(), authManager.getSessionType(),
                (AuthenticationManager.RenriVikTokenStorage) authManager.getTokenStorage()).toBlocking().first();
        authManager.initalizeSessionStorage();
        // Without a token, the cookie step is skipped, but auto-login is still set and the created
        // event is still posted.
        if (session.authToken != null) {
            // The web pages (history search) sign in with the cookies made from the session's token.
            authManager.updateXmppAuthToken(session.authToken, System.nanoTime())
                    .subscribe(done -> { }, throwable -> Sawyer.e(TAG, throwable, "Could not set the web cookies"));
        }
        prefs.autoLogin().set(true);
        new RenriVikSessionCreatedEvent(session, api.getConnection().getSessionId()).post();
    }

    /**
     * Opens the chats the user keeps joined at each sign-in, then lets presence filtering start.
     */
    public void onEventBackgroundThread(AutoJoinListPopulatedEvent event) {
        int userId = JIDUtils.getJidUserId(getCurrentUserBareJid());
        // Blocks until the stored list arrives, then joins each entry in order. joinChat returns
        // early for a chat that is already open, so a repeated JID does not create a second
        // listener.
        for (AutoJoinData autoJoin : autoJoinList.getAll(userId).toBlocking().first()) {
            joinChat(autoJoin.getJid());
        }
        // Posted after all joins, even when the list is empty.
        new AutoJoinFinishedEvent().post();
    }

    public void onEvent(DisconnectedEvent event) {
        // Only the flag and the error change; open chats, credentials and cacheCompleted are kept.
        isFullyConnected = false;
        disconnectionError = event;
    }

    public RenriVikSession getCurrentSession() {
        try {
            return sessionManager.getCurrentSession();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public void setCredentials(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getCurrentUserJid() {
        RenriVikSession session = getCurrentSession();
        // Null when there is no session or the session has no user.
        return session != null && session.user != null ? session.user.jid : null;
    }

    public String getCurrentUserBareJid() {
        return JIDUtils.bare(getCurrentUserJid());
    }

    public String getCurrentUserGroupID() {
        return JIDUtils.getJidGroupId(getCurrentUserJid());
    }

    public boolean isSignedIn() {
        return authManager.isAuthed();
    }

    public boolean hasCompletedCache() {
        return cacheCompleted;
    }

    /**
     * Self-hosted servers keep their data behind the customer's firewall, so nothing is sent to
     * analytics for them.
     */
    public boolean isBehindTheFirewallCustomer() {
        // Any connect host other than the default counts as self-hosted.
        return !authManager.isDefaultConnectHost(prefs.connectHost().get());
    }

    public boolean shouldIgnoreSSLErrors() {
        // Inverts the stored setting: SSL errors are ignored only when certificate validation is
        // turned off.
        return !prefs.requireCertValidation().get();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A null network info and an existing but unconnected network both count as unavailable.
        return info != null && info.isConnected();
    }

    public void connectWithToken() {
        // Credentials are not touched, so any email and password already held stay in place.
        startService(ConnectionService.createIntent(this));
    }

    public void connectWithUserNamePassword(String email, String password) {
        setCredentials(email, password);
        startService(ConnectionService.createIntent(this));
    }

    public void disableAutoSignin() {
        prefs.autoLogin().set(false);
    }

    public void clearConnectionError() {
        disconnectionError = null;
    }

    /**
     * Called once the room list is loaded after connecting; the sign-in screens wait for the
     * sticky event.
     */
    public void setRoomListAsLoaded() {
        // The flags are set before the event is posted, so a subscriber that reads
        // isFullyConnected sees true.
        cacheCompleted = true;
        isFullyConnected = true;
        disconnectionError = null;
        new FullyConnectedEvent().post();
    }

    public void clearData() {
        // Closing and clearing happen under one lock, so a join from another thread waits until
        // the map is empty.
        synchronized (activeChats) {
            for (ChatListener listener : activeChats.values()) {
                listener.close();
            }
            activeChats.clear();
        }
        isFullyConnected = false;
        cacheCompleted = false;
        pendingChatJid = null;
        setCredentials(null, null);
        // The results of both deletions are ignored; only errors are logged.
        sessionManager.clearSessions().subscribe(count -> { }, throwable -> Sawyer.e(TAG, throwable, "Could not clear sessions"));
        autoJoinList.clear().subscribe(count -> { }, throwable -> Sawyer.e(TAG, throwable, "Could not clear auto-join"));
    }

    public void addPacketListener(PacketListener listener, PacketFilter filter) {
        packetListenerManager.addPacketListener(listener, filter);
    }

    public void removePacketListener(PacketListener listener) {
        packetListenerManager.removePacketListener(listener);
    }

    public ChatListener joinChat(String jid) {
        ChatListener listener;
        // Look-up and insert share one lock, so two threads joining the same JID get the same
        // listener.
        synchronized (activeChats) {
            listener = activeChats.get(jid);
            if (listener != null) {
                return listener;
            }
            listener = component.getChatListener();
            activeChats.put(jid, listener);
        }
        // Only a new join reaches this point. Setup, the auto-join store and CHAT_JOINED are
        // skipped for a chat that is already open.
        listener.initWithJid(jid);
        if (JIDUtils.isRoomJid(jid)) {
            // Only room JIDs are stored for auto-join; other JIDs are not stored.
            autoJoinList.add(jid).subscribe(added -> { }, throwable -> Sawyer.e(TAG, throwable, "Could not store auto-join"));
        }
        new ChatsChangedEvent(ChatsChangedEvent.Type.CHAT_JOINED, jid).post();
        return listener;
    }

    public ChatListener getChatListener(String jid) {
        synchronized (activeChats) {
            return activeChats.get(jid);
        }
    }

    public Map<String, ?> getActiveChatsCopy() {
        synchronized (activeChats) {
            // Returns a copy taken under the lock, so callers can iterate while chats are joined
            // or closed.
            return new LinkedHashMap<>(activeChats);
        }
    }

    public String getFirstActiveChat() {
        synchronized (activeChats) {
            // The first key in join order, or null when no chat is open.
            return activeChats.isEmpty() ? null : activeChats.keySet().iterator().next();
        }
    }

    public void closeChat(String jid) {
        closeChat(jid, true);
    }

    /**
     * @param leaveAutoJoin also drop the chat from the rooms joined at each sign-in
     */
    public void closeChat(String jid, boolean leaveAutoJoin) {
        doCloseChat(jid, leaveAutoJoin, ChatsChangedEvent.Type.CHAT_CLOSED);
    }

    public void closeChatTouched(String jid) {
        // Same path as closeChat, but the event type is CHAT_TOUCH_CLOSED.
        doCloseChat(jid, true, ChatsChangedEvent.Type.CHAT_TOUCH_CLOSED);
    }

    public void closeChatTouched(String jid, String message) {
        closeChatTouched(jid);
        appState.closeFocusedChat(jid, message);
    }

    public void closeChatOnError(String jid, String errorMessage) {
        // Uses the plain close path, so the event is CHAT_CLOSED and the chat leaves the auto-join
        // list.
        closeChat(jid);
        appState.closeFocusedChat(jid, errorMessage);
    }

    public void archiveRoom(ChatHost chatHost) {
        closeChatTouched(chatHost.jid);
    }

    private void doCloseChat(String jid, boolean leaveAutoJoin, ChatsChangedEvent.Type type) {
        ChatListener listener;
        synchronized (activeChats) {
            // Removal happens under the lock and closing outside it. A JID that is not open gives
            // null, yet the auto-join removal and the event still run.
            listener = activeChats.remove(jid);
        }
        if (listener != null) {
            listener.close();
        }
        if (leaveAutoJoin) {
            autoJoinList.remove(jid).subscribe(removed -> { }, throwable -> Sawyer.e(TAG, throwable, "Could not remove auto-join"));
        }
        new ChatsChangedEvent(type, jid).post();
    }

    public void setPendingChatJid(String jid) {
        pendingChatJid = jid;
    }

    public String getPendingChatJid() {
        return pendingChatJid;
    }

    public void clearPendingChatJid() {
        pendingChatJid = null;
    }

    /**
     * Sends the push switches to the server: for each notification type, the clients that get it.
     */
    public void savePushPrefs() {
        Map<String, String> args = new HashMap<>();
        putPushPref(args, "pushOtoMessages", prefs.pushOtoMessages().get());
        putPushPref(args, "pushOtoCalls", prefs.pushOtoCalls().get());
        putPushPref(args, "pushRoomMentions", prefs.pushRoomMentions().get());
        putPushPref(args, "pushRoomInvites", prefs.pushRoomInvites().get());
        httpApi.savePushNotificationPrefs(args);
    }

    private static void putPushPref(Map<String, String> args, String key, boolean enabled) {
        // An enabled type sends the mobile client marker; a disabled one sends an empty value.
        args.put(LegacyPreferences.getServerKeyForSharedPrefKey(key), enabled ? LegacyPreferences.NOTIFICATION_CLIENT_MOBILE : "");
    }

    public void savePersistentPrefs() {
        Map<String, String> args = new HashMap<>();
        // Both booleans are sent as the strings true or false.
        args.put("stayConnected", String.valueOf(prefs.stayConnected().get()));
        args.put("savePassword", String.valueOf(prefs.savePassword().get()));
        httpApi.savePreferences(args);
    }
}
