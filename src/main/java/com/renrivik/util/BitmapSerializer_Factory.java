/*
 * Dagger factory that creates a new BitmapSerializer from the injected Context on every get()
 * call; create is the static entry point.
 */
package com.renrivik.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BitmapSerializer_Factory implements Factory<BitmapSerializer> {
  private final Provider<Context> contextProvider;

  public BitmapSerializer_Factory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public BitmapSerializer get() {
    return new BitmapSerializer(contextProvider.get());
  }

  public static Factory<BitmapSerializer> create(Provider<Context> contextProvider) {
    return new BitmapSerializer_Factory(contextProvider);
  }
}
