/*
 * Fills a CoreMessageView's prefs, userRepo and urlResolver fields from three providers; the view
 * requests this in init before inflating. injectMembers sets all three, while each static helper
 * sets one field. Null providers are caught only by assertions, which are off unless enabled. A
 * null view passed to injectMembers throws NullPointerException.
 */
package com.renrivik.view.message;

import com.renrivik.net.FileUrlResolver;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.UserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CoreMessageView_MembersInjector implements MembersInjector<CoreMessageView> {
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<UserRepository> userRepoProvider;
  private final Provider<FileUrlResolver> urlResolverProvider;

  public CoreMessageView_MembersInjector(
      Provider<RenriVikPrefs> prefsProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<FileUrlResolver> urlResolverProvider) {  
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert userRepoProvider != null;
    this.userRepoProvider = userRepoProvider;
    assert urlResolverProvider != null;
    this.urlResolverProvider = urlResolverProvider;
  }

  public static MembersInjector<CoreMessageView> create(
      Provider<RenriVikPrefs> prefsProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<FileUrlResolver> urlResolverProvider) {  
    return new CoreMessageView_MembersInjector(prefsProvider, userRepoProvider, urlResolverProvider);
  }

  @Override
  public void injectMembers(CoreMessageView instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called once per injection, so what each view receives depends on how each provider
    // supplies its objects.
    instance.prefs = prefsProvider.get();
    instance.userRepo = userRepoProvider.get();
    instance.urlResolver = urlResolverProvider.get();
  }

  /**
   * Unlike injectMembers, these helpers make no null check, so a null instance throws when the
   * field is written.
   */
  public static void injectPrefs(CoreMessageView instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectUserRepo(CoreMessageView instance, Provider<UserRepository> userRepoProvider) {
    instance.userRepo = userRepoProvider.get();
  }

  public static void injectUrlResolver(CoreMessageView instance, Provider<FileUrlResolver> urlResolverProvider) {
    instance.urlResolver = urlResolverProvider.get();
  }
}
