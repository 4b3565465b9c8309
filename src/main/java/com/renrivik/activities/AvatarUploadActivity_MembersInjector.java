/*
 * Fills the @Inject fields of an AvatarUploadActivity from Dagger providers: the four fields
 * declared in BaseSignedInActivity and the five declared in the activity itself. The providers are
 * fixed at construction, and each injectMembers call asks every provider for a value again, so
 * whether an activity gets a shared or a new object depends on how each provider is scoped. The
 * static inject methods set one field each from a provider passed in.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.api.HttpApi;
import com.renrivik.permissions.PermissionRequestManager;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.util.BitmapSerializer;
import com.renrivik.util.BitmapUtils;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AvatarUploadActivity_MembersInjector implements MembersInjector<AvatarUploadActivity> {
  /**
   * Held for the injector's life; one provider per injected field, matched by the field's type.
   */
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider;
  private final Provider<RenriVikAnalytics> analyticsProvider;
  private final Provider<HttpApi> httpApiProvider;
  private final Provider<BitmapSerializer> bitmapSerializerProvider;
  private final Provider<RenriVikXmppService> apiProvider;
  private final Provider<BitmapUtils> bitmapUtilsProvider;
  private final Provider<PermissionRequestManager> permissionRequestManagerProvider;

  /**
   * The assert checks run only when the runtime has assertions enabled; otherwise a null provider
   * is stored and fails on its first get instead of here.
   */
  public AvatarUploadActivity_MembersInjector(Provider<RenriVikNotificationManager> notificationManagerProvider, Provider<RenriVikApplication> appProvider, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider, Provider<RenriVikAnalytics> analyticsProvider, Provider<HttpApi> httpApiProvider, Provider<BitmapSerializer> bitmapSerializerProvider, Provider<RenriVikXmppService> apiProvider, Provider<BitmapUtils> bitmapUtilsProvider, Provider<PermissionRequestManager> permissionRequestManagerProvider) {
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert perfAnalyticsManagerProvider != null;
    this.perfAnalyticsManagerProvider = perfAnalyticsManagerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert httpApiProvider != null;
    this.httpApiProvider = httpApiProvider;
    assert bitmapSerializerProvider != null;
    this.bitmapSerializerProvider = bitmapSerializerProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert bitmapUtilsProvider != null;
    this.bitmapUtilsProvider = bitmapUtilsProvider;
    assert permissionRequestManagerProvider != null;
    this.permissionRequestManagerProvider = permissionRequestManagerProvider;
  }

  /**
   * Takes the providers in the same order as the constructor and returns the injector behind the
   * MembersInjector interface.
   */
  public static MembersInjector<AvatarUploadActivity> create(Provider<RenriVikNotificationManager> notificationManagerProvider, Provider<RenriVikApplication> appProvider, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider, Provider<RenriVikAnalytics> analyticsProvider, Provider<HttpApi> httpApiProvider, Provider<BitmapSerializer> bitmapSerializerProvider, Provider<RenriVikXmppService> apiProvider, Provider<BitmapUtils> bitmapUtilsProvider, Provider<PermissionRequestManager> permissionRequestManagerProvider) {
    return new AvatarUploadActivity_MembersInjector(notificationManagerProvider, appProvider, perfAnalyticsManagerProvider, analyticsProvider, httpApiProvider, bitmapSerializerProvider, apiProvider, bitmapUtilsProvider, permissionRequestManagerProvider);
  }

  @Override
  public void injectMembers(AvatarUploadActivity instance) {
    // A null activity is refused with NullPointerException before any provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are set first and the subclass fields after; these assignments compile
    // only because the fields have no access modifier and this class sits in the same package.
    instance.notificationManager = notificationManagerProvider.get();
    instance.app = appProvider.get();
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    // The five AvatarUploadActivity fields follow; these are the objects the activity reads in
    // onCreate and upload.
    instance.httpApi = httpApiProvider.get();
    instance.bitmapSerializer = bitmapSerializerProvider.get();
    instance.api = apiProvider.get();
    instance.bitmapUtils = bitmapUtilsProvider.get();
    instance.permissionRequestManager = permissionRequestManagerProvider.get();
  }

  /**
   * Each static inject method sets one field from the given provider and, unlike injectMembers,
   * does not check the instance for null, so a null instance fails with NullPointerException on
   * the field write.
   */
  public static void injectNotificationManager(AvatarUploadActivity instance, Provider<RenriVikNotificationManager> notificationManagerProvider) {
    instance.notificationManager = notificationManagerProvider.get();
  }

  public static void injectApp(AvatarUploadActivity instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectPerfAnalyticsManager(AvatarUploadActivity instance, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider) {
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
  }

  public static void injectAnalytics(AvatarUploadActivity instance, Provider<RenriVikAnalytics> analyticsProvider) {
    instance.analytics = analyticsProvider.get();
  }

  public static void injectHttpApi(AvatarUploadActivity instance, Provider<HttpApi> httpApiProvider) {
    instance.httpApi = httpApiProvider.get();
  }

  public static void injectBitmapSerializer(AvatarUploadActivity instance, Provider<BitmapSerializer> bitmapSerializerProvider) {
    instance.bitmapSerializer = bitmapSerializerProvider.get();
  }

  public static void injectApi(AvatarUploadActivity instance, Provider<RenriVikXmppService> apiProvider) {
    instance.api = apiProvider.get();
  }

  public static void injectBitmapUtils(AvatarUploadActivity instance, Provider<BitmapUtils> bitmapUtilsProvider) {
    instance.bitmapUtils = bitmapUtilsProvider.get();
  }

  public static void injectPermissionRequestManager(AvatarUploadActivity instance, Provider<PermissionRequestManager> permissionRequestManagerProvider) {
    instance.permissionRequestManager = permissionRequestManagerProvider.get();
  }
}
