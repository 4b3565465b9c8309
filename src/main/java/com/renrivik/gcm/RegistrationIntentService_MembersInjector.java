/*
 * Fills the four injected fields of RegistrationIntentService from providers stored at
 * construction. injectMembers rejects a null service, then resolves each provider once in
 * declaration order and writes the results directly into the service's protected fields, which is
 * possible because both classes share a package. The static inject methods each set one field from
 * a provider the caller supplies.
 */
package com.renrivik.gcm;

import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegistrationIntentService_MembersInjector
    implements MembersInjector<RegistrationIntentService> {
  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<RenriVikXmppService> apiProvider;

  private final Provider<ThreadHelper> threadHelperProvider;

  private final Provider<GCMInstanceIDWrapper> gcmInstanceIDWrapperProvider;

  public RegistrationIntentService_MembersInjector(
      Provider<RenriVikPrefs> prefsProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<ThreadHelper> threadHelperProvider,
      Provider<GCMInstanceIDWrapper> gcmInstanceIDWrapperProvider) {
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert threadHelperProvider != null;
    this.threadHelperProvider = threadHelperProvider;
    assert gcmInstanceIDWrapperProvider != null;
    this.gcmInstanceIDWrapperProvider = gcmInstanceIDWrapperProvider;
  }

  public static MembersInjector<RegistrationIntentService> create(
      Provider<RenriVikPrefs> prefsProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<ThreadHelper> threadHelperProvider,
      Provider<GCMInstanceIDWrapper> gcmInstanceIDWrapperProvider) {
    return new RegistrationIntentService_MembersInjector(
        prefsProvider, apiProvider, threadHelperProvider, gcmInstanceIDWrapperProvider);
  }

  @Override
  public void injectMembers(RegistrationIntentService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The service requests injection at the start of handlePushRegistration and then reads prefs,
    // api and gcmInstanceIDWrapper, so these must be set before its token flow runs.
    instance.prefs = prefsProvider.get();
    instance.api = apiProvider.get();
    instance.threadHelper = threadHelperProvider.get();
    // If a provider throws partway through, the fields already set keep their new values and the
    // rest stay as they were.
    instance.gcmInstanceIDWrapper = gcmInstanceIDWrapperProvider.get();
  }

  public static void injectPrefs(
      RegistrationIntentService instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectApi(
      RegistrationIntentService instance, Provider<RenriVikXmppService> apiProvider) {
    instance.api = apiProvider.get();
  }

  public static void injectThreadHelper(
      RegistrationIntentService instance, Provider<ThreadHelper> threadHelperProvider) {
    instance.threadHelper = threadHelperProvider.get();
  }

  /**
   * Resolves the provider at call time, so a later call replaces whatever wrapper the service
   * held.
   */
  public static void injectGcmInstanceIDWrapper(
      RegistrationIntentService instance,
      Provider<GCMInstanceIDWrapper> gcmInstanceIDWrapperProvider) {
    instance.gcmInstanceIDWrapper = gcmInstanceIDWrapperProvider.get();
  }
}
