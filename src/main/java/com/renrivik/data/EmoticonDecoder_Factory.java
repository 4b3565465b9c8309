/*
 * Makes a new EmoticonDecoder on every get() call, using the context the provider returns. That
 * context's resources back every bitmap drawable the decoder creates.
 */
package com.renrivik.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmoticonDecoder_Factory implements Factory<EmoticonDecoder> {
  private final Provider<Context> contextProvider;

  public EmoticonDecoder_Factory(Provider<Context> contextProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public EmoticonDecoder get() {  
    return new EmoticonDecoder(contextProvider.get());
  }

  public static Factory<EmoticonDecoder> create(Provider<Context> contextProvider) {  
    return new EmoticonDecoder_Factory(contextProvider);
  }
}
