/*
 * Fills the four @Inject fields declared by BaseSignedInActivity, the notification manager, the
 * application, the performance monitor and analytics, each from its own Dagger provider.
 * injectMembers reads all four providers on every call; the static inject methods set a single
 * field.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.services.RenriVikNotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseSignedInActivity_MembersInjector implements MembersInjector<BaseSignedInActivity> {
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider;
  private final Provider<RenriVikAnalytics> analyticsProvider;

  /**
   * Assertions guard against null providers only when the runtime runs with assertions enabled.
   */
  public BaseSignedInActivity_MembersInjector(Provider<RenriVikNotificationManager> notificationManagerProvider, Provider<RenriVikApplication> appProvider, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider, Provider<RenriVikAnalytics> analyticsProvider) {
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert perfAnalyticsManagerProvider != null;
    this.perfAnalyticsManagerProvider = perfAnalyticsManagerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Returns a new injector on each call; nothing is cached here.
   */
  public static MembersInjector<BaseSignedInActivity> create(Provider<RenriVikNotificationManager> notificationManagerProvider, Provider<RenriVikApplication> appProvider, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider, Provider<RenriVikAnalytics> analyticsProvider) {
    return new BaseSignedInActivity_MembersInjector(notificationManagerProvider, appProvider, perfAnalyticsManagerProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(BaseSignedInActivity instance) {
    // Refuses a null instance before touching any provider.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A subclass activity receives only these four fields from this injector; its own @Inject
    // fields stay null until its own injector runs.
    instance.notificationManager = notificationManagerProvider.get();
    // BaseSignedInActivity.onCreate reads app.isFullyConnected and app.authManager right after
    // injecting, so this value must be non-null.
    instance.app = appProvider.get();
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
    instance.analytics = analyticsProvider.get();
  }

  /**
   * Sets one field with no null check on the instance; a null instance ends in
   * NullPointerException.
   */
  public static void injectNotificationManager(BaseSignedInActivity instance, Provider<RenriVikNotificationManager> notificationManagerProvider) {
    instance.notificationManager = notificationManagerProvider.get();
  }

  public static void injectApp(BaseSignedInActivity instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectPerfAnalyticsManager(BaseSignedInActivity instance, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider) {
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
  }

  public static void injectAnalytics(BaseSignedInActivity instance, Provider<RenriVikAnalytics> analyticsProvider) {
    instance.analytics = analyticsProvider.get();
  }
}
