/*
 * Dagger factory that builds a new StringResolver on each get call, and asks the provider for the
 * context every time. Two calls therefore give two resolvers.
 */
package com.renrivik;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StringResolver_Factory implements Factory<StringResolver> {
  private final Provider<Context> applicationContextProvider;

  public StringResolver_Factory(Provider<Context> applicationContextProvider) {
    // The assert is checked only when assertions are enabled. Otherwise a null provider fails
    // later, inside get.
    assert applicationContextProvider != null;
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public StringResolver get() {
    return new StringResolver(applicationContextProvider.get());
  }

  public static Factory<StringResolver> create(Provider<Context> applicationContextProvider) {
    return new StringResolver_Factory(applicationContextProvider);
  }
}
