/*
 * Supplies a SpanMatcher from AppModule.provideScumbagifyMatcher, fed with the EmoticonProvider
 * the injected Provider returns, the type that AppModule_ProvideEmoticonProviderFactory builds
 * from an EmoticonDrawableLoader.
 */
package com.renrivik;

import com.renrivik.renderEngine.matchers.EmoticonMatcher.EmoticonProvider;
import com.renrivik.renderEngine.matchers.SpanMatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideScumbagifyMatcherFactory implements Factory<SpanMatcher> {
  private final AppModule module;
  private final Provider<EmoticonProvider> providerProvider;

  public AppModule_ProvideScumbagifyMatcherFactory(
      final AppModule module, final Provider<EmoticonProvider> providerProvider) {
    assert module != null;
    this.module = module;
    // providerProvider is a Provider of EmoticonProvider, so the EmoticonProvider itself is only
    // resolved when get() runs.
    assert providerProvider != null;
    this.providerProvider = providerProvider;
  }

  @Override
  public SpanMatcher get() {
    // A null matcher from the module throws NullPointerException rather than being returned.
    return Preconditions.checkNotNull(
        module.provideScumbagifyMatcher(providerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SpanMatcher> create(
      final AppModule module, final Provider<EmoticonProvider> providerProvider) {
    return new AppModule_ProvideScumbagifyMatcherFactory(module, providerProvider);
  }
}
