/*
 * Dagger members injector that fills the three package-private fields of ServerDomainView, namely
 * prefs, serverFeaturesService and httpApi, from their providers. injectMembers sets all three in
 * one call after rejecting a null instance, while the static inject methods set one field each.
 * ServerDomainView.init reads prefs right after its component inject call, so those fields need to
 * be filled by then.
 */
package com.renrivik.view.login;

import com.renrivik.api.HttpApi;
import com.renrivik.client.FeaturesClient;
import com.renrivik.pref.RenriVikPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ServerDomainView_MembersInjector implements MembersInjector<ServerDomainView> {
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<FeaturesClient> serverFeaturesServiceProvider;
  private final Provider<HttpApi> httpApiProvider;

  public ServerDomainView_MembersInjector(
      Provider<RenriVikPrefs> prefsProvider,
      Provider<FeaturesClient> serverFeaturesServiceProvider,
      Provider<HttpApi> httpApiProvider) {
    // Java assert checks only when assertions are enabled; with them off, a null provider fails
    // later when injectMembers calls get.
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert serverFeaturesServiceProvider != null;
    this.serverFeaturesServiceProvider = serverFeaturesServiceProvider;
    assert httpApiProvider != null;
    this.httpApiProvider = httpApiProvider;
  }

  public static MembersInjector<ServerDomainView> create(
      Provider<RenriVikPrefs> prefsProvider,
      Provider<FeaturesClient> serverFeaturesServiceProvider,
      Provider<HttpApi> httpApiProvider) {
    return new ServerDomainView_MembersInjector(
        prefsProvider, serverFeaturesServiceProvider, httpApiProvider);
  }

  @Override
  public void injectMembers(ServerDomainView instance) {
    // Fails with an explicit message rather than on the first field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is asked once per injection; whether it returns a shared or a new instance
    // depends on its binding.
    instance.prefs = prefsProvider.get();
    instance.serverFeaturesService = serverFeaturesServiceProvider.get();
    instance.httpApi = httpApiProvider.get();
  }

  /**
   * Static single-field variants read their provider once per call and do not check the instance
   * for null.
   */
  public static void injectPrefs(ServerDomainView instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectServerFeaturesService(
      ServerDomainView instance, Provider<FeaturesClient> serverFeaturesServiceProvider) {
    instance.serverFeaturesService = serverFeaturesServiceProvider.get();
  }

  public static void injectHttpApi(ServerDomainView instance, Provider<HttpApi> httpApiProvider) {
    instance.httpApi = httpApiProvider.get();
  }
}
