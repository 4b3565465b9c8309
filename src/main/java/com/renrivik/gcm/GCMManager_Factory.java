/*
 * Supplies GCMManager instances by resolving the application and GCMInstanceIDWrapper providers on
 * every get() call, so each call constructs a new manager; create is a static shortcut for the
 * constructor.
 */
package com.renrivik.gcm;

import com.renrivik.RenriVikApplication;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GCMManager_Factory implements Factory<GCMManager> {
  private final Provider<RenriVikApplication> applicationProvider;

  private final Provider<GCMInstanceIDWrapper> gcmInstanceIDWrapperProvider;

  public GCMManager_Factory(
      Provider<RenriVikApplication> applicationProvider,
      Provider<GCMInstanceIDWrapper> gcmInstanceIDWrapperProvider) {
    // These asserts are checked only with assertions enabled; otherwise a null provider surfaces
    // as a NullPointerException from get().
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert gcmInstanceIDWrapperProvider != null;
    this.gcmInstanceIDWrapperProvider = gcmInstanceIDWrapperProvider;
  }

  @Override
  public GCMManager get() {
    return new GCMManager(applicationProvider.get(), gcmInstanceIDWrapperProvider.get());
  }

  public static Factory<GCMManager> create(
      Provider<RenriVikApplication> applicationProvider,
      Provider<GCMInstanceIDWrapper> gcmInstanceIDWrapperProvider) {
    return new GCMManager_Factory(applicationProvider, gcmInstanceIDWrapperProvider);
  }
}
