/*
 * Dagger Factory for CacheSyncService. It holds one Provider for each constructor dependency and
 * builds a new service on every get call. The asserts reject null providers only when the JVM runs
 * with assertions enabled; otherwise a null provider is stored and fails later when get calls it.
 */
package com.renrivik.api;

import com.renrivik.RenriVikApplication;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CacheSyncService_Factory implements Factory<CacheSyncService> {
    private final Provider<HttpApi> apiProvider;
    private final Provider<UserRepository> userRepositoryProvider;
    private final Provider<RenriVikApplication> appProvider;
    private final Provider<ThreadHelper> threadHelperProvider;
    private final Provider<RoomRepository> roomRepositoryProvider;
    private final Provider<RenriVikXmppService> xmppServiceProvider;

    public CacheSyncService_Factory(Provider<HttpApi> apiProvider,
                                   Provider<UserRepository> userRepositoryProvider, Provider<RenriVikApplication> appProvider, Provider<ThreadHelper> threadHelperProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<RenriVikXmppService> xmppServiceProvider) {
        assert apiProvider != null;
        this.apiProvider = apiProvider;
        assert userRepositoryProvider != null;
        this.userRepositoryProvider = userRepositoryProvider;
        assert appProvider != null;
        this.appProvider = appProvider;
        assert threadHelperProvider != null;
        this.threadHelperProvider = threadHelperProvider;
        assert roomRepositoryProvider != null;
        this.roomRepositoryProvider = roomRepositoryProvider;
        assert xmppServiceProvider != null;
        this.xmppServiceProvider = xmppServiceProvider;
    }

    @Override
    public CacheSyncService get() {
        // Asks each provider for its value at call time, then passes the values in the
        // constructor's order: api, userRepository, app, threadHelper, roomRepository,
        // xmppService. Each call returns a new instance, so the factory does not share services
        // between callers.
        return new CacheSyncService(apiProvider.get(), userRepositoryProvider.get(), appProvider.get(), threadHelperProvider.get(), roomRepositoryProvider.get(), xmppServiceProvider.get());
    }

    /**
     * Static entry point that only wraps the given providers in a new factory. It checks nothing
     * beyond the constructor's asserts.
     */
    public static Factory<CacheSyncService> create(Provider<HttpApi> apiProvider,
                                             Provider<UserRepository> userRepositoryProvider, Provider<RenriVikApplication> appProvider, Provider<ThreadHelper> threadHelperProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<RenriVikXmppService> xmppServiceProvider) {
        return new CacheSyncService_Factory(apiProvider, userRepositoryProvider, appProvider, threadHelperProvider, roomRepositoryProvider, xmppServiceProvider);
    }
}
