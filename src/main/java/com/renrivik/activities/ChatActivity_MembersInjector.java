/*
 * Fills the @Inject fields of a ChatActivity from Dagger providers: the four declared in
 * BaseSignedInActivity and appState declared in ChatActivity. Each injectMembers call asks every
 * provider again; the static methods set one field each.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.RenriVikNotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatActivity_MembersInjector implements MembersInjector<ChatActivity> {
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider;
  private final Provider<RenriVikAnalytics> analyticsProvider;
  /**
   * Supplies the AppStateManager that ChatActivity uses to set and clear the latest jid.
   */
  private final Provider<AppStateManager> appStateProvider;

  /**
   * Null providers are caught here only when assertions are enabled at runtime.
   */
  public ChatActivity_MembersInjector(Provider<RenriVikNotificationManager> notificationManagerProvider, Provider<RenriVikApplication> appProvider, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider, Provider<RenriVikAnalytics> analyticsProvider, Provider<AppStateManager> appStateProvider) {
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert perfAnalyticsManagerProvider != null;
    this.perfAnalyticsManagerProvider = perfAnalyticsManagerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert appStateProvider != null;
    this.appStateProvider = appStateProvider;
  }

  /**
   * Returns a fresh injector holding the given providers in constructor order.
   */
  public static MembersInjector<ChatActivity> create(Provider<RenriVikNotificationManager> notificationManagerProvider, Provider<RenriVikApplication> appProvider, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider, Provider<RenriVikAnalytics> analyticsProvider, Provider<AppStateManager> appStateProvider) {
    return new ChatActivity_MembersInjector(notificationManagerProvider, appProvider, perfAnalyticsManagerProvider, analyticsProvider, appStateProvider);
  }

  @Override
  public void injectMembers(ChatActivity instance) {
    // A null instance throws before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // These field writes compile because the fields have no access modifier and this class shares
    // their package.
    instance.notificationManager = notificationManagerProvider.get();
    instance.app = appProvider.get();
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    // appState is set last; ChatActivity.onCreate calls setLatestJid on it right after its own
    // inject call, so it must not be null.
    instance.appState = appStateProvider.get();
  }

  public static void injectNotificationManager(ChatActivity instance, Provider<RenriVikNotificationManager> notificationManagerProvider) {
    instance.notificationManager = notificationManagerProvider.get();
  }

  public static void injectApp(ChatActivity instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectPerfAnalyticsManager(ChatActivity instance, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider) {
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
  }

  public static void injectAnalytics(ChatActivity instance, Provider<RenriVikAnalytics> analyticsProvider) {
    instance.analytics = analyticsProvider.get();
  }

  /**
   * Like the other static methods, this one sets a single field and skips the null check on the
   * instance.
   */
  public static void injectAppState(ChatActivity instance, Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }
}
