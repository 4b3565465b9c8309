/*
 * Sets the dependencies of an already-constructed RenriVikApplication from twenty-six Providers,
 * one per field. The constructor, usually reached through create(), stores the Providers, each
 * behind an assert that only runs when assertions are enabled. injectMembers() calls every
 * Provider once and writes each result straight into the matching field of the application. Those
 * fields must therefore be visible to this package, and no setter logic runs. The static inject
 * methods each write one field from a Provider given as an argument, independent of any Providers
 * stored in an injector object.
 */
package com.renrivik;

import android.media.AudioManager;
import android.net.ConnectivityManager;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.api.HttpApi;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.SessionManager;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AccountFeatureManager;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.services.PresenceFilterManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.services.readstate.ReadStateManager;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the non-private fields of an existing RenriVikApplication. Field injection is used because
 * the Android platform creates the Application instance, so constructor injection is not possible.
 */
public final class RenriVikApplication_MembersInjector implements MembersInjector<RenriVikApplication> {
    /**
     * The Providers mirror the application's fields one for one; the field names written in
     * injectMembers, not these Provider names, decide where each value lands.
     */
    private final Provider<RenriVikPrefs> prefsProvider;
    /**
     * ConnectivityManager, and AudioManager further down, are platform system-service types. Here
     * they arrive through Providers like the app's own classes.
     */
    private final Provider<ConnectivityManager> connectivityManagerProvider;
    /**
     * Two analytics types are injected separately: PerfAnalyticsMonitor goes to perfMonitor and
     * RenriVikAnalytics goes to analytics.
     */
    private final Provider<PerfAnalyticsMonitor> perfMonitorProvider;
    /**
     * Supplies the RenriVikXmppService that ends up in the application's api field.
     */
    private final Provider<RenriVikXmppService> apiProvider;
    private final Provider<UserRepository> userRepositoryProvider;
    private final Provider<RoomRepository> roomRepositoryProvider;
    private final Provider<PresenceFilterManager> presenceFilterManagerProvider;
    /**
     * RepositoryManager goes to repoManager, alongside the user, room and auto-join repositories
     * that are injected individually.
     */
    private final Provider<RepositoryManager> repoManagerProvider;
    private final Provider<AutoJoinRepository> autoJoinListProvider;
    private final Provider<HttpApi> httpApiProvider;
    private final Provider<DeviceRegistrar> deviceRegistrarProvider;
    private final Provider<UnreadTracker> unreadTrackerProvider;
    private final Provider<RenriVikNotificationManager> notificationManagerProvider;
    private final Provider<AppStateManager> appStateProvider;
    private final Provider<RenriVikAnalytics> analyticsProvider;
    private final Provider<AuthenticationManager> authManagerProvider;
    /**
     * The Hipstor from this Provider is stored in the field named cache.
     */
    private final Provider<Hipstor> cacheProvider;
    private final Provider<PresenceTracker> presenceTrackerProvider;
    private final Provider<ReadStateManager> readStateManagerProvider;
    /**
     * Bound to the concrete FeatureManager rather than the RenriVikFeatures interface. The
     * features field therefore holds a FeatureManager or subclass, and the shown FeatureManager
     * answers false to every check.
     */
    private final Provider<FeatureManager> featuresProvider;
    private final Provider<SessionManager> sessionManagerProvider;
    private final Provider<SimpleCrypto> cryptoProvider;
    private final Provider<ThreadHelper> threadHelperProvider;
    /**
     * Sawyer.Tree is a nested type of the imported logging class and is stored in the tree field.
     */
    private final Provider<Sawyer.Tree> treeProvider;
    private final Provider<AccountFeatureManager> accountFeatureManagerProvider;
    private final Provider<AudioManager> audioManagerProvider;

    /**
     * All twenty-six Provider types differ, so a caller that passes them out of order fails to
     * compile rather than wiring the wrong object.
     */
    public RenriVikApplication_MembersInjector(Provider<RenriVikPrefs> prefsProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<PerfAnalyticsMonitor> perfMonitorProvider, Provider<RenriVikXmppService> apiProvider, Provider<UserRepository> userRepositoryProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<PresenceFilterManager> presenceFilterManagerProvider, Provider<RepositoryManager> repoManagerProvider, Provider<AutoJoinRepository> autoJoinListProvider, Provider<HttpApi> httpApiProvider, Provider<DeviceRegistrar> deviceRegistrarProvider, Provider<UnreadTracker> unreadTrackerProvider, Provider<RenriVikNotificationManager> notificationManagerProvider, Provider<AppStateManager> appStateProvider, Provider<RenriVikAnalytics> analyticsProvider, Provider<AuthenticationManager> authManagerProvider, Provider<Hipstor> cacheProvider, Provider<PresenceTracker> presenceTrackerProvider, Provider<ReadStateManager> readStateManagerProvider, Provider<FeatureManager> featuresProvider, Provider<SessionManager> sessionManagerProvider, Provider<SimpleCrypto> cryptoProvider, Provider<ThreadHelper> threadHelperProvider, Provider<Sawyer.Tree> treeProvider, Provider<AccountFeatureManager> accountFeatureManagerProvider, Provider<AudioManager> audioManagerProvider) {
        assert prefsProvider != null;
        this.prefsProvider = prefsProvider;
        assert connectivityManagerProvider != null;
        this.connectivityManagerProvider = connectivityManagerProvider;
        assert perfMonitorProvider != null;
        this.perfMonitorProvider = perfMonitorProvider;
        assert apiProvider != null;
        this.apiProvider = apiProvider;
        assert userRepositoryProvider != null;
        this.userRepositoryProvider = userRepositoryProvider;
        assert roomRepositoryProvider != null;
        this.roomRepositoryProvider = roomRepositoryProvider;
        assert presenceFilterManagerProvider != null;
        this.presenceFilterManagerProvider = presenceFilterManagerProvider;
        assert repoManagerProvider != null;
        this.repoManagerProvider = repoManagerProvider;
        assert autoJoinListProvider != null;
        this.autoJoinListProvider = autoJoinListProvider;
        assert httpApiProvider != null;
        this.httpApiProvider = httpApiProvider;
        assert deviceRegistrarProvider != null;
        this.deviceRegistrarProvider = deviceRegistrarProvider;
        assert unreadTrackerProvider != null;
        this.unreadTrackerProvider = unreadTrackerProvider;
        assert notificationManagerProvider != null;
        this.notificationManagerProvider = notificationManagerProvider;
        assert appStateProvider != null;
        this.appStateProvider = appStateProvider;
        assert analyticsProvider != null;
        this.analyticsProvider = analyticsProvider;
        assert authManagerProvider != null;
        this.authManagerProvider = authManagerProvider;
        assert cacheProvider != null;
        this.cacheProvider = cacheProvider;
        assert presenceTrackerProvider != null;
        this.presenceTrackerProvider = presenceTrackerProvider;
        assert readStateManagerProvider != null;
        this.readStateManagerProvider = readStateManagerProvider;
        assert featuresProvider != null;
        this.featuresProvider = featuresProvider;
        assert sessionManagerProvider != null;
        this.sessionManagerProvider = sessionManagerProvider;
        assert cryptoProvider != null;
        this.cryptoProvider = cryptoProvider;
        assert threadHelperProvider != null;
        this.threadHelperProvider = threadHelperProvider;
        assert treeProvider != null;
        this.treeProvider = treeProvider;
        assert accountFeatureManagerProvider != null;
        this.accountFeatureManagerProvider = accountFeatureManagerProvider;
        assert audioManagerProvider != null;
        this.audioManagerProvider = audioManagerProvider;
    }

    /**
     * Only forwards to the constructor; the result is typed as MembersInjector, so code holding it
     * sees injectMembers alone.
     */
    public static MembersInjector<RenriVikApplication> create(Provider<RenriVikPrefs> prefsProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<PerfAnalyticsMonitor> perfMonitorProvider, Provider<RenriVikXmppService> apiProvider, Provider<UserRepository> userRepositoryProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<PresenceFilterManager> presenceFilterManagerProvider, Provider<RepositoryManager> repoManagerProvider, Provider<AutoJoinRepository> autoJoinListProvider, Provider<HttpApi> httpApiProvider, Provider<DeviceRegistrar> deviceRegistrarProvider, Provider<UnreadTracker> unreadTrackerProvider, Provider<RenriVikNotificationManager> notificationManagerProvider, Provider<AppStateManager> appStateProvider, Provider<RenriVikAnalytics> analyticsProvider, Provider<AuthenticationManager> authManagerProvider, Provider<Hipstor> cacheProvider, Provider<PresenceTracker> presenceTrackerProvider, Provider<ReadStateManager> readStateManagerProvider, Provider<FeatureManager> featuresProvider, Provider<SessionManager> sessionManagerProvider, Provider<SimpleCrypto> cryptoProvider, Provider<ThreadHelper> threadHelperProvider, Provider<Sawyer.Tree> treeProvider, Provider<AccountFeatureManager> accountFeatureManagerProvider, Provider<AudioManager> audioManagerProvider) {
        return new RenriVikApplication_MembersInjector(prefsProvider, connectivityManagerProvider, perfMonitorProvider, apiProvider, userRepositoryProvider, roomRepositoryProvider, presenceFilterManagerProvider, repoManagerProvider, autoJoinListProvider, httpApiProvider, deviceRegistrarProvider, unreadTrackerProvider, notificationManagerProvider, appStateProvider, analyticsProvider, authManagerProvider, cacheProvider, presenceTrackerProvider, readStateManagerProvider, featuresProvider, sessionManagerProvider, cryptoProvider, threadHelperProvider, treeProvider, accountFeatureManagerProvider, audioManagerProvider);
    }

    @Override
    public void injectMembers(RenriVikApplication instance) {
        // A null target is rejected with a message before any Provider is called, so a failed call
        // here runs no Provider at all.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are filled top to bottom in one pass. If a Provider throws, the fields above it
        // are already set and those below keep their old values. Calling injectMembers again
        // replaces every field with fresh Provider results.
        instance.prefs = prefsProvider.get();
        // Each Provider is called exactly once per injection, so an unscoped Provider yields one
        // new object per call of injectMembers.
        instance.connectivityManager = connectivityManagerProvider.get();
        instance.perfMonitor = perfMonitorProvider.get();
        instance.api = apiProvider.get();
        instance.userRepository = userRepositoryProvider.get();
        instance.roomRepository = roomRepositoryProvider.get();
        instance.presenceFilterManager = presenceFilterManagerProvider.get();
        instance.repoManager = repoManagerProvider.get();
        instance.autoJoinList = autoJoinListProvider.get();
        instance.httpApi = httpApiProvider.get();
        instance.deviceRegistrar = deviceRegistrarProvider.get();
        instance.unreadTracker = unreadTrackerProvider.get();
        instance.notificationManager = notificationManagerProvider.get();
        instance.appState = appStateProvider.get();
        instance.analytics = analyticsProvider.get();
        instance.authManager = authManagerProvider.get();
        instance.cache = cacheProvider.get();
        instance.presenceTracker = presenceTrackerProvider.get();
        instance.readStateManager = readStateManagerProvider.get();
        instance.features = featuresProvider.get();
        instance.sessionManager = sessionManagerProvider.get();
        instance.crypto = cryptoProvider.get();
        instance.threadHelper = threadHelperProvider.get();
        instance.tree = treeProvider.get();
        instance.accountFeatureManager = accountFeatureManagerProvider.get();
        // This is the last write; once it returns, each of the twenty-six fields holds a Provider
        // result.
        instance.audioManager = audioManagerProvider.get();
    }

    /**
     * Unlike injectMembers, the static helpers do not null-check the instance. With a null target
     * the Provider is still called first, and the field write then throws a NullPointerException.
     */
    public static void injectConnectivityManager(RenriVikApplication instance, Provider<ConnectivityManager> connectivityManagerProvider) {
        instance.connectivityManager = connectivityManagerProvider.get();
    }

    /**
     * The static helpers cover thirteen of the twenty-six fields. prefs, api, httpApi,
     * deviceRegistrar, the user, room and auto-join repositories and the other fields without a
     * helper here are set only through injectMembers.
     */
    public static void injectPerfMonitor(RenriVikApplication instance, Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
        instance.perfMonitor = perfMonitorProvider.get();
    }

    public static void injectAppState(RenriVikApplication instance, Provider<AppStateManager> appStateProvider) {
        instance.appState = appStateProvider.get();
    }

    public static void injectAuthManager(RenriVikApplication instance, Provider<AuthenticationManager> authManagerProvider) {
        instance.authManager = authManagerProvider.get();
    }

    public static void injectCache(RenriVikApplication instance, Provider<Hipstor> cacheProvider) {
        instance.cache = cacheProvider.get();
    }

    /**
     * Writes the same field as the readStateManager line in injectMembers, so whichever of the two
     * runs last decides the value.
     */
    public static void injectReadStateManager(RenriVikApplication instance, Provider<ReadStateManager> readStateManagerProvider) {
        instance.readStateManager = readStateManagerProvider.get();
    }

    public static void injectFeatures(RenriVikApplication instance, Provider<FeatureManager> featuresProvider) {
        instance.features = featuresProvider.get();
    }

    public static void injectSessionManager(RenriVikApplication instance, Provider<SessionManager> sessionManagerProvider) {
        instance.sessionManager = sessionManagerProvider.get();
    }

    /**
     * Like the other helpers, this reads the Provider once per call. Repeated calls with an
     * unscoped Provider therefore replace crypto with a new object each time.
     */
    public static void injectCrypto(RenriVikApplication instance, Provider<SimpleCrypto> cryptoProvider) {
        instance.crypto = cryptoProvider.get();
    }

    public static void injectThreadHelper(RenriVikApplication instance, Provider<ThreadHelper> threadHelperProvider) {
        instance.threadHelper = threadHelperProvider.get();
    }

    public static void injectTree(RenriVikApplication instance, Provider<Sawyer.Tree> treeProvider) {
        instance.tree = treeProvider.get();
    }

    public static void injectAccountFeatureManager(RenriVikApplication instance, Provider<AccountFeatureManager> accountFeatureManagerProvider) {
        instance.accountFeatureManager = accountFeatureManagerProvider.get();
    }

    public static void injectAudioManager(RenriVikApplication instance, Provider<AudioManager> audioManagerProvider) {
        instance.audioManager = audioManagerProvider.get();
    }
}
