/*
 * Fills NavigationDrawerFragment's injected fields from Dagger Providers. The constructor, or the
 * static create factory that calls it, takes one Provider per dependency and stores each after a
 * non-null assertion. injectMembers rejects a null fragment and then pulls a value from every
 * provider into the matching field. The static inject methods each set a single field from a
 * provider passed in by the caller.
 */
package com.renrivik.fragment;

import com.renrivik.RenriVikApplication;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.BitmapSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NavigationDrawerFragment_MembersInjector implements MembersInjector<NavigationDrawerFragment> {
  /**
   * Serves both the application and app fields in injectMembers.
   */
  private final Provider<RenriVikApplication> appAndApplicationProvider;
  private final Provider<AuthenticationManager> authManagerProvider;
  private final Provider<AppStateManager> appStateProvider;
  private final Provider<BitmapSerializer> bmpSerializerProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<AvatarProvider> avatarProvider;

  public NavigationDrawerFragment_MembersInjector(
      Provider<RenriVikApplication> appAndApplicationProvider, 
      Provider<AuthenticationManager> authManagerProvider, 
      Provider<AppStateManager> appStateProvider, 
      Provider<BitmapSerializer> bmpSerializerProvider, 
      Provider<UserRepository> userRepositoryProvider, 
      Provider<RenriVikPrefs> prefsProvider, 
      Provider<AvatarProvider> avatarProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null provider fails later,
    // when injectMembers calls get on it.
    assert appAndApplicationProvider != null;
    this.appAndApplicationProvider = appAndApplicationProvider;
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
    assert appStateProvider != null;
    this.appStateProvider = appStateProvider;
    assert bmpSerializerProvider != null;
    this.bmpSerializerProvider = bmpSerializerProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert avatarProvider != null;
    this.avatarProvider = avatarProvider;
  }

  public static MembersInjector<NavigationDrawerFragment> create(
      Provider<RenriVikApplication> appAndApplicationProvider, 
      Provider<AuthenticationManager> authManagerProvider, 
      Provider<AppStateManager> appStateProvider, 
      Provider<BitmapSerializer> bmpSerializerProvider, 
      Provider<UserRepository> userRepositoryProvider, 
      Provider<RenriVikPrefs> prefsProvider, 
      Provider<AvatarProvider> avatarProvider) {  
      return new NavigationDrawerFragment_MembersInjector(
      appAndApplicationProvider,
      authManagerProvider,
      appStateProvider,
      bmpSerializerProvider,
      userRepositoryProvider,
      prefsProvider,
      avatarProvider);
  }

  @Override
  public void injectMembers(NavigationDrawerFragment instance) {
    // Fails before any provider is called, so a null instance consumes no dependencies.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called twice on this provider, once for application and once for app; whether both
    // fields receive the same object depends on how the provider is scoped.
    instance.application = appAndApplicationProvider.get();
    instance.authManager = authManagerProvider.get();
    instance.app = appAndApplicationProvider.get();
    instance.appState = appStateProvider.get();
    instance.bmpSerializer = bmpSerializerProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.prefs = prefsProvider.get();
    instance.avatarProvider = avatarProvider.get();
  }

  /**
   * Each of these static helpers sets one field from its provider, for callers that inject fields
   * one at a time instead of through injectMembers.
   */
  public static void injectAuthManager(
      NavigationDrawerFragment instance, Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }

  public static void injectApp(
      NavigationDrawerFragment instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectAppState(
      NavigationDrawerFragment instance, Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }

  public static void injectBmpSerializer(
      NavigationDrawerFragment instance, Provider<BitmapSerializer> bmpSerializerProvider) {
    instance.bmpSerializer = bmpSerializerProvider.get();
  }

  public static void injectUserRepository(
      NavigationDrawerFragment instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectPrefs(
      NavigationDrawerFragment instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectAvatarProvider(
      NavigationDrawerFragment instance, Provider<AvatarProvider> avatarProvider) {
    instance.avatarProvider = avatarProvider.get();
  }
}
