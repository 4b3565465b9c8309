/*
 * Builds RenriVikXmppService instances for Dagger from eleven providers, one for each constructor
 * argument. create wraps the providers in a factory. Each get pulls one value from every provider
 * in the order the service constructor expects, so whether the service receives shared or fresh
 * dependencies depends on how each provider behaves, not on this class.
 */
package com.renrivik.xmpp;

import com.renrivik.FeatureManager;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.api.HttpApi;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.EmoticonRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.SessionManager;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.ThreadHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for RenriVikXmppService. It caches nothing: every get() builds a new service.
 */
public final class RenriVikXmppService_Factory implements Factory<RenriVikXmppService> {
  /**
   * Each provider is held unresolved; no dependency is fetched until get runs.
   */
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<HttpApi> httpProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<ThreadHelper> threadHelperProvider;
  private final Provider<RoomRepository> roomRepositoryProvider;
  private final Provider<EmoticonRepository> emoticonRepositoryProvider;
  private final Provider<AuthenticationManager> authManagerProvider;
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<PerfAnalyticsMonitor> perfMonitorProvider;
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<FeatureManager> featureManagerProvider;

  /**
   * The constructor only keeps references to the providers. The only checks are the null asserts
   * below, and no provider is called here.
   */
  public RenriVikXmppService_Factory(
      Provider<RenriVikApplication> appProvider,
      Provider<HttpApi> httpProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ThreadHelper> threadHelperProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<EmoticonRepository> emoticonRepositoryProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<FeatureManager> featureManagerProvider) {
    // These asserts run only when the JVM has assertions enabled. Otherwise a null provider is
    // stored silently and fails with a NullPointerException the first time get calls it.
    assert appProvider != null;
    this.appProvider = appProvider;
    assert httpProvider != null;
    this.httpProvider = httpProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert threadHelperProvider != null;
    this.threadHelperProvider = threadHelperProvider;
    assert roomRepositoryProvider != null;
    this.roomRepositoryProvider = roomRepositoryProvider;
    assert emoticonRepositoryProvider != null;
    this.emoticonRepositoryProvider = emoticonRepositoryProvider;
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert perfMonitorProvider != null;
    this.perfMonitorProvider = perfMonitorProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert featureManagerProvider != null;
    this.featureManagerProvider = featureManagerProvider;
  }

  /**
   * All eleven providers are resolved on every call, left to right in argument order. If one
   * throws, the later providers are not called and no service is built.
   */
  @Override
  public RenriVikXmppService get() {
    return new RenriVikXmppService(
        appProvider.get(),
        httpProvider.get(),
        userRepositoryProvider.get(),
        threadHelperProvider.get(),
        roomRepositoryProvider.get(),
        emoticonRepositoryProvider.get(),
        authManagerProvider.get(),
        sessionManagerProvider.get(),
        perfMonitorProvider.get(),
        prefsProvider.get(),
        featureManagerProvider.get());
  }

  /**
   * Static counterpart of the constructor that returns the Factory interface type. It adds no
   * checks of its own beyond the constructor's asserts.
   */
  public static Factory<RenriVikXmppService> create(
      Provider<RenriVikApplication> appProvider,
      Provider<HttpApi> httpProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ThreadHelper> threadHelperProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<EmoticonRepository> emoticonRepositoryProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<FeatureManager> featureManagerProvider) {
    return new RenriVikXmppService_Factory(
        appProvider,
        httpProvider,
        userRepositoryProvider,
        threadHelperProvider,
        roomRepositoryProvider,
        emoticonRepositoryProvider,
        authManagerProvider,
        sessionManagerProvider,
        perfMonitorProvider,
        prefsProvider,
        featureManagerProvider);
  }
}
