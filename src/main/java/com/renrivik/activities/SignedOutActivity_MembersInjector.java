/*
 * Sets the seven injected fields of a SignedOutActivity from Dagger providers. All seven are
 * declared on SignedOutActivity itself, because it extends AppCompatActivity directly. The
 * constructor keeps one provider per field, and create wraps it. injectMembers calls get on each
 * provider in field order. The static methods set one field each from a provider the caller
 * supplies. Providers are asked again on every injection.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.api.HttpApi;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignedOutActivity_MembersInjector implements MembersInjector<SignedOutActivity> {
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<RenriVikXmppService> apiProvider;
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<AuthenticationManager> authManagerProvider;
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;
  private final Provider<PerfAnalyticsMonitor> perfAnalyticsMonitorProvider;
  private final Provider<HttpApi> httpApiProvider;

  public SignedOutActivity_MembersInjector(Provider<RenriVikApplication> appProvider, Provider<RenriVikXmppService> apiProvider, Provider<RenriVikPrefs> prefsProvider, Provider<AuthenticationManager> authManagerProvider, Provider<RenriVikNotificationManager> notificationManagerProvider, Provider<PerfAnalyticsMonitor> perfAnalyticsMonitorProvider, Provider<HttpApi> httpApiProvider) {
    // The checks hold only with assertions enabled; a null provider otherwise fails at injection
    // time.
    assert appProvider != null;
    this.appProvider = appProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
    assert perfAnalyticsMonitorProvider != null;
    this.perfAnalyticsMonitorProvider = perfAnalyticsMonitorProvider;
    assert httpApiProvider != null;
    this.httpApiProvider = httpApiProvider;
  }

  public static MembersInjector<SignedOutActivity> create(Provider<RenriVikApplication> appProvider, Provider<RenriVikXmppService> apiProvider, Provider<RenriVikPrefs> prefsProvider, Provider<AuthenticationManager> authManagerProvider, Provider<RenriVikNotificationManager> notificationManagerProvider, Provider<PerfAnalyticsMonitor> perfAnalyticsMonitorProvider, Provider<HttpApi> httpApiProvider) {
    return new SignedOutActivity_MembersInjector(appProvider, apiProvider, prefsProvider, authManagerProvider, notificationManagerProvider, perfAnalyticsMonitorProvider, httpApiProvider);
  }

  @Override
  public void injectMembers(SignedOutActivity instance) {
    // A null activity is rejected before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in order; if a provider's get throws, the fields after it remain unset.
    instance.app = appProvider.get();
    instance.api = apiProvider.get();
    instance.prefs = prefsProvider.get();
    instance.authManager = authManagerProvider.get();
    instance.notificationManager = notificationManagerProvider.get();
    // SignedOutActivity.onCreate calls setColdStart on this field right after injection, so a
    // provider returning null here surfaces there as a NullPointerException.
    instance.perfAnalyticsMonitor = perfAnalyticsMonitorProvider.get();
    instance.httpApi = httpApiProvider.get();
  }

  /**
   * Each static setter fills one field from the given provider, calling get once, without an
   * injector instance.
   */
  public static void injectApp(SignedOutActivity instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectApi(SignedOutActivity instance, Provider<RenriVikXmppService> apiProvider) {
    instance.api = apiProvider.get();
  }

  public static void injectPrefs(SignedOutActivity instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectAuthManager(SignedOutActivity instance, Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }

  public static void injectNotificationManager(SignedOutActivity instance, Provider<RenriVikNotificationManager> notificationManagerProvider) {
    instance.notificationManager = notificationManagerProvider.get();
  }

  public static void injectPerfAnalyticsMonitor(SignedOutActivity instance, Provider<PerfAnalyticsMonitor> perfAnalyticsMonitorProvider) {
    instance.perfAnalyticsMonitor = perfAnalyticsMonitorProvider.get();
  }

  public static void injectHttpApi(SignedOutActivity instance, Provider<HttpApi> httpApiProvider) {
    instance.httpApi = httpApiProvider.get();
  }
}
