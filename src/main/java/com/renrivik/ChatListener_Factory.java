/*
 * Builds ChatListener objects for a Dagger graph from eleven Providers, one per constructor
 * argument. The constructor keeps each Provider after an assert that it is non-null. That check
 * only runs when the JVM has assertions enabled, so otherwise a null Provider is stored and fails
 * later inside get(). Each get() call asks every Provider for a value and passes the values by
 * position to the ChatListener constructor. Whether two listeners share a repository or scheduler
 * therefore depends on how those Providers are scoped, not on this class. create() is a static
 * shortcut to the constructor.
 */
package com.renrivik;

import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.api.HttpApi;
import com.renrivik.client.MessageClient;
import com.renrivik.repositories.MessageRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.readstate.ReadStateManager;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class ChatListener_Factory implements Factory<ChatListener> {
    private final Provider<UserRepository> userRepositoryProvider;
    private final Provider<RoomRepository> roomRepositoryProvider;
    private final Provider<MessageRepository> messageRepositoryProvider;
    private final Provider<RenriVikApplication> appProvider;
    private final Provider<PerfAnalyticsMonitor> perfMonitorProvider;
    /**
     * Despite the name, this supplies the RenriVikXmppService, not the HttpApi; the HTTP client
     * has its own Provider below.
     */
    private final Provider<RenriVikXmppService> apiProvider;
    private final Provider<HttpApi> httpApiProvider;
    private final Provider<MessageClient> messageClientProvider;
    private final Provider<ReadStateManager> readStateManagerProvider;
    /**
     * The two Scheduler Providers share a type, so only their position tells them apart. Swapping
     * them in the constructor, in create() or in get() still compiles but hands the listener the
     * wrong scheduler.
     */
    private final Provider<Scheduler> ioSchedulerProvider;
    private final Provider<Scheduler> mainThreadSchedulerProvider;

    public ChatListener_Factory(Provider<UserRepository> userRepositoryProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<MessageRepository> messageRepositoryProvider, Provider<RenriVikApplication> appProvider, Provider<PerfAnalyticsMonitor> perfMonitorProvider, Provider<RenriVikXmppService> apiProvider, Provider<HttpApi> httpApiProvider, Provider<MessageClient> messageClientProvider, Provider<ReadStateManager> readStateManagerProvider, Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> mainThreadSchedulerProvider) {
        assert userRepositoryProvider != null;
        this.userRepositoryProvider = userRepositoryProvider;
        assert roomRepositoryProvider != null;
        this.roomRepositoryProvider = roomRepositoryProvider;
        assert messageRepositoryProvider != null;
        this.messageRepositoryProvider = messageRepositoryProvider;
        assert appProvider != null;
        this.appProvider = appProvider;
        assert perfMonitorProvider != null;
        this.perfMonitorProvider = perfMonitorProvider;
        assert apiProvider != null;
        this.apiProvider = apiProvider;
        assert httpApiProvider != null;
        this.httpApiProvider = httpApiProvider;
        assert messageClientProvider != null;
        this.messageClientProvider = messageClientProvider;
        assert readStateManagerProvider != null;
        this.readStateManagerProvider = readStateManagerProvider;
        assert ioSchedulerProvider != null;
        this.ioSchedulerProvider = ioSchedulerProvider;
        assert mainThreadSchedulerProvider != null;
        this.mainThreadSchedulerProvider = mainThreadSchedulerProvider;
    }

    @Override
    public ChatListener get() {
        // Providers are read left to right on every call, so Providers that create instances
        // lazily are triggered in this order. The argument order must match ChatListener's
        // constructor.
        return new ChatListener(userRepositoryProvider.get(), roomRepositoryProvider.get(), messageRepositoryProvider.get(), appProvider.get(), perfMonitorProvider.get(), apiProvider.get(), httpApiProvider.get(), messageClientProvider.get(), readStateManagerProvider.get(), ioSchedulerProvider.get(), mainThreadSchedulerProvider.get());
    }

    /**
     * Only forwards to the constructor, and returns the Factory interface rather than the concrete
     * class, so callers depend on get() alone.
     */
    public static Factory<ChatListener> create(Provider<UserRepository> userRepositoryProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<MessageRepository> messageRepositoryProvider, Provider<RenriVikApplication> appProvider, Provider<PerfAnalyticsMonitor> perfMonitorProvider, Provider<RenriVikXmppService> apiProvider, Provider<HttpApi> httpApiProvider, Provider<MessageClient> messageClientProvider, Provider<ReadStateManager> readStateManagerProvider, Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> mainThreadSchedulerProvider) {
        return new ChatListener_Factory(userRepositoryProvider, roomRepositoryProvider, messageRepositoryProvider, appProvider, perfMonitorProvider, apiProvider, httpApiProvider, messageClientProvider, readStateManagerProvider, ioSchedulerProvider, mainThreadSchedulerProvider);
    }
}
