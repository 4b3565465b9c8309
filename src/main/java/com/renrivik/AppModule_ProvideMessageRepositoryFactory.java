/*
 * Supplies a MessageRepository built by AppModule.provideMessageRepository from the Hipstor
 * returned by the injected Provider, the same type AppModule_ProvideHipstorFactory produces.
 */
package com.renrivik;

import com.renrivik.hipstor.Hipstor;
import com.renrivik.repositories.MessageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideMessageRepositoryFactory
    implements Factory<MessageRepository> {
  private final AppModule module;
  private final Provider<Hipstor> hipstorProvider;

  public AppModule_ProvideMessageRepositoryFactory(
      final AppModule module, final Provider<Hipstor> hipstorProvider) {
    // These asserts only guard construction when assertions are enabled; otherwise nulls are
    // stored and fail once get() runs.
    assert module != null;
    this.module = module;
    assert hipstorProvider != null;
    this.hipstorProvider = hipstorProvider;
  }

  @Override
  public MessageRepository get() {
    // Each get() fetches a Hipstor and calls the module again; a null result throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideMessageRepository(hipstorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MessageRepository> create(
      final AppModule module, final Provider<Hipstor> hipstorProvider) {
    return new AppModule_ProvideMessageRepositoryFactory(module, hipstorProvider);
  }
}
