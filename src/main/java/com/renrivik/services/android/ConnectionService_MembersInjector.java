/*
 * Dagger members injector for ConnectionService. It is given thirteen providers, one for each
 * field it writes, and injectMembers takes a value from every provider and assigns it directly to
 * the service's fields. Providers are stored at construction but not called until injection, so
 * each injectMembers call reads whatever the providers return at that moment. Each static inject
 * method does what one line of injectMembers does, without the null check on the instance. Field
 * names do not always match their types: api holds the RenriVikXmppService and cache holds the
 * Hipstor.
 */
package com.renrivik.services.android;

import android.app.NotificationManager;
import android.telephony.TelephonyManager;
import com.renrivik.DeviceRegistrar;
import com.renrivik.FeatureManager;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.api.HttpApi;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConnectionService_MembersInjector implements MembersInjector<ConnectionService> {
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<AppStateManager> appStateProvider;
  private final Provider<RenriVikPrefs> prefsProvider;
  /**
   * Supplies the RenriVikXmppService that injectMembers stores in the field named api.
   */
  private final Provider<RenriVikXmppService> apiProvider;
  private final Provider<HttpApi> httpApiProvider;
  private final Provider<AuthenticationManager> authManagerProvider;
  private final Provider<FeatureManager> featuresProvider;
  private final Provider<ThreadHelper> threadHelperProvider;
  /**
   * Supplies the Hipstor that injectMembers stores in the field named cache.
   */
  private final Provider<Hipstor> cacheProvider;
  private final Provider<RenriVikAnalytics> analyticsProvider;
  private final Provider<DeviceRegistrar> deviceRegistrarProvider;
  private final Provider<TelephonyManager> telephonyManagerProvider;
  /**
   * Android's system NotificationManager, the same type that ReplyIntentService is given.
   */
  private final Provider<NotificationManager> notificationManagerProvider;

  public ConnectionService_MembersInjector(Provider<RenriVikApplication> appProvider, Provider<AppStateManager> appStateProvider, Provider<RenriVikPrefs> prefsProvider, Provider<RenriVikXmppService> apiProvider, Provider<HttpApi> httpApiProvider, Provider<AuthenticationManager> authManagerProvider, Provider<FeatureManager> featuresProvider, Provider<ThreadHelper> threadHelperProvider, Provider<Hipstor> cacheProvider, Provider<RenriVikAnalytics> analyticsProvider, Provider<DeviceRegistrar> deviceRegistrarProvider, Provider<TelephonyManager> telephonyManagerProvider, Provider<NotificationManager> notificationManagerProvider) {
    // Each assert guards one provider but runs only when assertions are enabled. With them off, a
    // null provider is stored and the NullPointerException appears later, when injectMembers calls
    // its get().
    assert appProvider != null;
    this.appProvider = appProvider;
    assert appStateProvider != null;
    this.appStateProvider = appStateProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert httpApiProvider != null;
    this.httpApiProvider = httpApiProvider;
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
    assert featuresProvider != null;
    this.featuresProvider = featuresProvider;
    assert threadHelperProvider != null;
    this.threadHelperProvider = threadHelperProvider;
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert deviceRegistrarProvider != null;
    this.deviceRegistrarProvider = deviceRegistrarProvider;
    assert telephonyManagerProvider != null;
    this.telephonyManagerProvider = telephonyManagerProvider;
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  /**
   * Forwards all thirteen providers to the constructor unchanged and in the same order, adding no
   * checks of its own.
   */
  public static MembersInjector<ConnectionService> create(Provider<RenriVikApplication> appProvider, Provider<AppStateManager> appStateProvider, Provider<RenriVikPrefs> prefsProvider, Provider<RenriVikXmppService> apiProvider, Provider<HttpApi> httpApiProvider, Provider<AuthenticationManager> authManagerProvider, Provider<FeatureManager> featuresProvider, Provider<ThreadHelper> threadHelperProvider, Provider<Hipstor> cacheProvider, Provider<RenriVikAnalytics> analyticsProvider, Provider<DeviceRegistrar> deviceRegistrarProvider, Provider<TelephonyManager> telephonyManagerProvider, Provider<NotificationManager> notificationManagerProvider) {
    return new ConnectionService_MembersInjector(appProvider, appStateProvider, prefsProvider, apiProvider, httpApiProvider, authManagerProvider, featuresProvider, threadHelperProvider, cacheProvider, analyticsProvider, deviceRegistrarProvider, telephonyManagerProvider, notificationManagerProvider);
  }

  @Override
  public void injectMembers(ConnectionService instance) {
    // A null instance is rejected before any provider is called, so a rejected call triggers no
    // get() at all.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignments run in field declaration order. If one provider's get() throws, the fields
    // before it are already set and the rest stay unset.
    instance.app = appProvider.get();
    instance.appState = appStateProvider.get();
    instance.prefs = prefsProvider.get();
    // api receives the RenriVikXmppService, not the HttpApi, which goes into httpApi on the next
    // line.
    instance.api = apiProvider.get();
    instance.httpApi = httpApiProvider.get();
    instance.authManager = authManagerProvider.get();
    instance.features = featuresProvider.get();
    instance.threadHelper = threadHelperProvider.get();
    // cache receives the Hipstor instance.
    instance.cache = cacheProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.deviceRegistrar = deviceRegistrarProvider.get();
    instance.telephonyManager = telephonyManagerProvider.get();
    instance.notificationManager = notificationManagerProvider.get();
  }

  /**
   * Sets only app and does not check instance for null. With a null instance, appProvider.get()
   * still runs first, and the assignment then throws a NullPointerException.
   */
  public static void injectApp(ConnectionService instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectAppState(ConnectionService instance, Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }

  public static void injectPrefs(ConnectionService instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  /**
   * Works like the other single-field setters, but for the field named api, which holds the
   * RenriVikXmppService.
   */
  public static void injectApi(ConnectionService instance, Provider<RenriVikXmppService> apiProvider) {
    instance.api = apiProvider.get();
  }

  public static void injectHttpApi(ConnectionService instance, Provider<HttpApi> httpApiProvider) {
    instance.httpApi = httpApiProvider.get();
  }

  public static void injectAuthManager(ConnectionService instance, Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }

  public static void injectFeatures(ConnectionService instance, Provider<FeatureManager> featuresProvider) {
    instance.features = featuresProvider.get();
  }

  public static void injectThreadHelper(ConnectionService instance, Provider<ThreadHelper> threadHelperProvider) {
    instance.threadHelper = threadHelperProvider.get();
  }

  /**
   * Sets cache from the Hipstor provider.
   */
  public static void injectCache(ConnectionService instance, Provider<Hipstor> cacheProvider) {
    instance.cache = cacheProvider.get();
  }

  public static void injectAnalytics(ConnectionService instance, Provider<RenriVikAnalytics> analyticsProvider) {
    instance.analytics = analyticsProvider.get();
  }

  public static void injectDeviceRegistrar(ConnectionService instance, Provider<DeviceRegistrar> deviceRegistrarProvider) {
    instance.deviceRegistrar = deviceRegistrarProvider.get();
  }

  public static void injectTelephonyManager(ConnectionService instance, Provider<TelephonyManager> telephonyManagerProvider) {
    instance.telephonyManager = telephonyManagerProvider.get();
  }

  /**
   * Sets only notificationManager and leaves the other twelve fields as they were.
   */
  public static void injectNotificationManager(ConnectionService instance, Provider<NotificationManager> notificationManagerProvider) {
    instance.notificationManager = notificationManagerProvider.get();
  }
}
