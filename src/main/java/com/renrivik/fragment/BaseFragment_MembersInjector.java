/*
 * Sets BaseFragment's application field from a single provider, either through injectMembers,
 * which rejects a null target, or through the static injectApplication, which does not check for
 * null.
 */
package com.renrivik.fragment;

import com.renrivik.RenriVikApplication;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  private final Provider<RenriVikApplication> applicationProvider;

  public BaseFragment_MembersInjector(Provider<RenriVikApplication> applicationProvider) {  
    // This check runs only when Java assertions are enabled; otherwise a null provider is stored
    // and fails at its first get().
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public static MembersInjector<BaseFragment> create(Provider<RenriVikApplication> applicationProvider) {    
      return new BaseFragment_MembersInjector(applicationProvider);
  }

  @Override
  public void injectMembers(BaseFragment instance) {    
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, and the result is not cached here.
    instance.application = applicationProvider.get();
  }

  public static void injectApplication(
      BaseFragment instance, Provider<RenriVikApplication> applicationProvider) {    
    instance.application = applicationProvider.get();
  }
}
