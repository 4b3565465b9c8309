/*
 * Copies six dependencies from their providers into the matching fields of an
 * InviteConfirmActivity. A caller builds one injector through create or the constructor, which
 * keeps the six providers. It then calls injectMembers on each activity instance. Each call takes
 * one value from every provider, so the provider alone decides whether two activities share an
 * object. Each static inject method sets a single field from a given provider and can stand in for
 * injectMembers when only that field is needed.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.util.AvatarProvider;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InviteConfirmActivity_MembersInjector implements MembersInjector<InviteConfirmActivity> {
  /**
   * The first four providers fill notificationManager, app, perfAnalyticsManager and analytics,
   * the same fields the other injectors in this package also set first. The last two are specific
   * to this activity.
   */
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider;
  private final Provider<RenriVikAnalytics> analyticsProvider;
  private final Provider<RenriVikXmppService> apiProvider;
  private final Provider<AvatarProvider> avatarProviderProvider;

  public InviteConfirmActivity_MembersInjector(Provider<RenriVikNotificationManager> notificationManagerProvider, Provider<RenriVikApplication> appProvider, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider, Provider<RenriVikAnalytics> analyticsProvider, Provider<RenriVikXmppService> apiProvider, Provider<AvatarProvider> avatarProviderProvider) {
    // These asserts check only when assertions are enabled. Otherwise a null provider is stored
    // and fails later with a NullPointerException at its get() call.
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert perfAnalyticsManagerProvider != null;
    this.perfAnalyticsManagerProvider = perfAnalyticsManagerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert avatarProviderProvider != null;
    this.avatarProviderProvider = avatarProviderProvider;
  }

  public static MembersInjector<InviteConfirmActivity> create(Provider<RenriVikNotificationManager> notificationManagerProvider, Provider<RenriVikApplication> appProvider, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider, Provider<RenriVikAnalytics> analyticsProvider, Provider<RenriVikXmppService> apiProvider, Provider<AvatarProvider> avatarProviderProvider) {
    return new InviteConfirmActivity_MembersInjector(notificationManagerProvider, appProvider, perfAnalyticsManagerProvider, analyticsProvider, apiProvider, avatarProviderProvider);
  }

  @Override
  public void injectMembers(InviteConfirmActivity instance) {
    // A null instance is rejected before any provider is asked for a value, so no provider does
    // work for a call that cannot complete.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.notificationManager = notificationManagerProvider.get();
    instance.app = appProvider.get();
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.api = apiProvider.get();
    instance.avatarProvider = avatarProviderProvider.get();
  }

  /**
   * Unlike injectMembers, these static setters do not check the instance. With a null instance the
   * provider's get() still runs first, and the field write then throws NullPointerException.
   */
  public static void injectNotificationManager(InviteConfirmActivity instance, Provider<RenriVikNotificationManager> notificationManagerProvider) {
    instance.notificationManager = notificationManagerProvider.get();
  }

  public static void injectApp(InviteConfirmActivity instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectPerfAnalyticsManager(InviteConfirmActivity instance, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider) {
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
  }

  public static void injectAnalytics(InviteConfirmActivity instance, Provider<RenriVikAnalytics> analyticsProvider) {
    instance.analytics = analyticsProvider.get();
  }

  public static void injectApi(InviteConfirmActivity instance, Provider<RenriVikXmppService> apiProvider) {
    instance.api = apiProvider.get();
  }

  public static void injectAvatarProvider(InviteConfirmActivity instance, Provider<AvatarProvider> avatarProviderProvider) {
    instance.avatarProvider = avatarProviderProvider.get();
  }
}
