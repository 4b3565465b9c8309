/*
 * Fills the six dependency fields of a LaunchActivity from Dagger providers. An injector is built
 * once with one provider per field, through the constructor or the static create factory. Each
 * injectMembers call then asks every provider for a value with get() and writes it straight into
 * the activity's package-visible fields. Whether repeated calls hand back the same objects depends
 * on how each provider is scoped. The static inject methods each set a single field from a
 * provider the caller passes in, for code that injects fields one at a time.
 */
package com.renrivik.login;

import com.renrivik.DeviceRegistrar;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.RenriVikNotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LaunchActivity_MembersInjector implements MembersInjector<LaunchActivity> {
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<AuthenticationManager> authManagerProvider;
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;
  private final Provider<PerfAnalyticsMonitor> perfMonitorProvider;
  private final Provider<DeviceRegistrar> deviceRegistrarProvider;

  public LaunchActivity_MembersInjector(
      Provider<RenriVikApplication> appProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider,
      Provider<DeviceRegistrar> deviceRegistrarProvider) {
    // Java assertions only run when enabled, so with them off a null provider is stored silently
    // and fails later, at its first get() inside injectMembers.
    assert appProvider != null;
    this.appProvider = appProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
    assert perfMonitorProvider != null;
    this.perfMonitorProvider = perfMonitorProvider;
    assert deviceRegistrarProvider != null;
    this.deviceRegistrarProvider = deviceRegistrarProvider;
  }

  /**
   * Takes the providers in the same order as the constructor and returns the injector typed as the
   * MembersInjector interface.
   */
  public static MembersInjector<LaunchActivity> create(
      Provider<RenriVikApplication> appProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider,
      Provider<DeviceRegistrar> deviceRegistrarProvider) {
    return new LaunchActivity_MembersInjector(
        appProvider,
        prefsProvider,
        authManagerProvider,
        notificationManagerProvider,
        perfMonitorProvider,
        deviceRegistrarProvider);
  }

  @Override
  public void injectMembers(LaunchActivity instance) {
    // Rejects a null activity with a clear message before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are written in declaration order, and each get() may run provider code. If, say, the
    // third provider throws, app and prefs are already set while the last four fields stay
    // untouched.
    instance.app = appProvider.get();
    instance.prefs = prefsProvider.get();
    instance.authManager = authManagerProvider.get();
    instance.notificationManager = notificationManagerProvider.get();
    instance.perfMonitor = perfMonitorProvider.get();
    instance.deviceRegistrar = deviceRegistrarProvider.get();
  }

  /**
   * Unlike injectMembers there is no null check here, so a null instance fails with a
   * NullPointerException at the field write, after the provider has already run.
   */
  public static void injectApp(LaunchActivity instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectPrefs(LaunchActivity instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectAuthManager(
      LaunchActivity instance, Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }

  public static void injectNotificationManager(
      LaunchActivity instance, Provider<RenriVikNotificationManager> notificationManagerProvider) {
    instance.notificationManager = notificationManagerProvider.get();
  }

  public static void injectPerfMonitor(
      LaunchActivity instance, Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
    instance.perfMonitor = perfMonitorProvider.get();
  }

  public static void injectDeviceRegistrar(
      LaunchActivity instance, Provider<DeviceRegistrar> deviceRegistrarProvider) {
    instance.deviceRegistrar = deviceRegistrarProvider.get();
  }
}
