/*
 * Injects the RenriVikApplication into UserInfoFragment's app field from a single stored provider.
 * injectMembers resolves it on each call, and the static injectApp helper does the same for a
 * provider the caller supplies.
 */
package com.renrivik.fragment;

import com.renrivik.RenriVikApplication;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserInfoFragment_MembersInjector
    implements MembersInjector<UserInfoFragment> {
  private final Provider<RenriVikApplication> appProvider;

  public UserInfoFragment_MembersInjector(Provider<RenriVikApplication> appProvider) {
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  public static MembersInjector<UserInfoFragment> create(
      Provider<RenriVikApplication> appProvider) {
    return new UserInfoFragment_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(UserInfoFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is resolved anew on each call rather than cached in the injector.
    instance.app = appProvider.get();
  }

  public static void injectApp(
      UserInfoFragment instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }
}
