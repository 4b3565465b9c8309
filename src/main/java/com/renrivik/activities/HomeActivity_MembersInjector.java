/*
 * Fills HomeActivity's injected fields through Dagger's MembersInjector contract. It holds one
 * Provider per dependency and, in injectMembers, takes a value from each and assigns it to the
 * matching field, including fields the activity inherits. The create factory and the constructor
 * only capture the providers. The static inject methods each set one HomeActivity field from a
 * given provider.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.gcm.GCMManager;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.RenriVikNotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  /**
   * One provider per dependency; each get() result is assigned to a field during injectMembers.
   */
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider;
  private final Provider<RenriVikAnalytics> analyticsProvider;
  private final Provider<GCMManager> gcmManagerProvider;
  private final Provider<RepositoryManager> repoManagerProvider;
  private final Provider<AppStateManager> appStateProvider;
  private final Provider<AuthenticationManager> authManagerProvider;
  private final Provider<RenriVikPrefs> prefsProvider;

  /**
   * The asserts run only when Java assertions are enabled; otherwise a null provider is stored and
   * fails at its first get() call.
   */
  public HomeActivity_MembersInjector(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<GCMManager> gcmManagerProvider,
      Provider<RepositoryManager> repoManagerProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<RenriVikPrefs> prefsProvider) {  
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;  
    assert appProvider != null;
    this.appProvider = appProvider;  
    assert perfAnalyticsManagerProvider != null;
    this.perfAnalyticsManagerProvider = perfAnalyticsManagerProvider;  
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;  
    assert gcmManagerProvider != null;
    this.gcmManagerProvider = gcmManagerProvider;  
    assert repoManagerProvider != null;
    this.repoManagerProvider = repoManagerProvider;  
    assert appStateProvider != null;
    this.appStateProvider = appStateProvider;  
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;  
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  /**
   * Static factory with the same parameter order as the constructor; it adds no checks of its own.
   */
  public static MembersInjector<HomeActivity> create(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<GCMManager> gcmManagerProvider,
      Provider<RepositoryManager> repoManagerProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<RenriVikPrefs> prefsProvider) {  
    return new HomeActivity_MembersInjector(notificationManagerProvider, appProvider, perfAnalyticsManagerProvider, analyticsProvider, gcmManagerProvider, repoManagerProvider, appStateProvider, authManagerProvider, prefsProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    // A null target fails immediately with a NullPointerException that carries a descriptive
    // message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited fields are set alongside HomeActivity's own. appProvider.get() is called twice:
    // once through a cast so that BaseSignedInActivity's app field is filled, and once for the app
    // field HomeActivity declares, which hides the inherited one.
    instance.notificationManager = notificationManagerProvider.get();
    ((BaseSignedInActivity) instance).app = appProvider.get();
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.gcmManager = gcmManagerProvider.get();
    instance.app = appProvider.get();
    instance.repoManager = repoManagerProvider.get();
    instance.appState = appStateProvider.get();
    instance.authManager = authManagerProvider.get();
    instance.prefs = prefsProvider.get();
  }

  /**
   * Each static helper sets one HomeActivity field from its provider and does not check the
   * instance for null.
   */
  public static void injectGcmManager(HomeActivity instance, Provider<GCMManager> gcmManagerProvider) {
    instance.gcmManager = gcmManagerProvider.get();
  }

  /**
   * Sets only HomeActivity's own app field, not the BaseSignedInActivity field of the same name.
   */
  public static void injectApp(HomeActivity instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectAppState(HomeActivity instance, Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }

  public static void injectAuthManager(HomeActivity instance, Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }

  public static void injectPrefs(HomeActivity instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
