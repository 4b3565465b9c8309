/*
 * Fills the seven dependency fields of a LoginWebViewActivity from Dagger providers. The
 * constructor, reached through create, keeps one provider per field. injectMembers then calls each
 * provider's get once and writes the result straight into the matching field of the given
 * activity, so those fields must stay visible within this package. The static inject methods set a
 * single field from a passed-in provider without needing an injector instance.
 */
package com.renrivik.login;

import com.renrivik.RenriVikApplication;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.Scheduler;

public final class LoginWebViewActivity_MembersInjector implements MembersInjector<LoginWebViewActivity> {
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<RenriVikXmppService> apiProvider;
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<AuthenticationManager> authManagerProvider;
  /**
   * Both scheduler providers have the same type Provider<Scheduler>. Only their position in the
   * constructor tells them apart, so swapping the io and main arguments still compiles but gives
   * the activity the wrong schedulers.
   */
  private final Provider<Scheduler> ioSchedulerProvider;
  private final Provider<Scheduler> mainSchedulerProvider;
  private final Provider<SimpleCrypto> simpleCryptoProvider;

  public LoginWebViewActivity_MembersInjector(
      Provider<RenriVikApplication> appProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<SimpleCrypto> simpleCryptoProvider) {  
    // These checks run only when the JVM has assertions enabled. Otherwise a null provider is
    // stored here and only fails when injectMembers calls get on it.
    assert appProvider != null;
    this.appProvider = appProvider;  
    assert apiProvider != null;
    this.apiProvider = apiProvider;  
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;  
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;  
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;  
    assert mainSchedulerProvider != null;
    this.mainSchedulerProvider = mainSchedulerProvider;  
    assert simpleCryptoProvider != null;
    this.simpleCryptoProvider = simpleCryptoProvider;
  }

  public static MembersInjector<LoginWebViewActivity> create(
      Provider<RenriVikApplication> appProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<SimpleCrypto> simpleCryptoProvider) {  
    return new LoginWebViewActivity_MembersInjector(appProvider, apiProvider, prefsProvider, authManagerProvider, ioSchedulerProvider, mainSchedulerProvider, simpleCryptoProvider);
  }

  @Override
  public void injectMembers(LoginWebViewActivity instance) {  
    // The activity is checked before any provider is touched, so a null instance triggers no
    // provider work.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether each get returns a new object or a shared one depends on how the provider is bound.
    // The providers are asked in the order the fields are declared.
    instance.app = appProvider.get();  
    instance.api = apiProvider.get();  
    instance.prefs = prefsProvider.get();  
    instance.authManager = authManagerProvider.get();  
    instance.ioScheduler = ioSchedulerProvider.get();  
    instance.mainScheduler = mainSchedulerProvider.get();  
    instance.simpleCrypto = simpleCryptoProvider.get();
  }

  /**
   * Sets just one field. Unlike injectMembers there is no null check on instance, so a null
   * activity fails with a NullPointerException on the assignment.
   */
  public static void injectApp(LoginWebViewActivity instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectApi(LoginWebViewActivity instance, Provider<RenriVikXmppService> apiProvider) {
    instance.api = apiProvider.get();
  }

  public static void injectPrefs(LoginWebViewActivity instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectAuthManager(LoginWebViewActivity instance, Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }

  public static void injectIoScheduler(LoginWebViewActivity instance, Provider<Scheduler> ioSchedulerProvider) {
    instance.ioScheduler = ioSchedulerProvider.get();
  }

  public static void injectMainScheduler(LoginWebViewActivity instance, Provider<Scheduler> mainSchedulerProvider) {
    instance.mainScheduler = mainSchedulerProvider.get();
  }

  public static void injectSimpleCrypto(LoginWebViewActivity instance, Provider<SimpleCrypto> simpleCryptoProvider) {
    instance.simpleCrypto = simpleCryptoProvider.get();
  }
}
