/*
 * Builds an EmoticonMatcher as a SpanMatcher from the EmoticonProvider fetched on each get(); that
 * binding is the EmoticonDrawableLoader, which the module passes through unchanged.
 */
package com.renrivik;

import com.renrivik.renderEngine.matchers.EmoticonMatcher;
import com.renrivik.renderEngine.matchers.SpanMatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideEmoticonMatcherFactory implements Factory<SpanMatcher> {
  private final AppModule module;
  /**
   * Supplies the emoticon lookup the new matcher uses; the module builds a fresh EmoticonMatcher
   * around whatever this returns, and a null matcher fails checkNotNull.
   */
  private final Provider<EmoticonMatcher.EmoticonProvider> providerProvider;

  public AppModule_ProvideEmoticonMatcherFactory(AppModule module, Provider<EmoticonMatcher.EmoticonProvider> providerProvider) {  
    assert module != null;
    this.module = module;
    assert providerProvider != null;
    this.providerProvider = providerProvider;
  }

  @Override
  public SpanMatcher get() {  
    return Preconditions.checkNotNull(
        module.provideEmoticonMatcher(providerProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SpanMatcher> create(AppModule module, Provider<EmoticonMatcher.EmoticonProvider> providerProvider) {  
    return new AppModule_ProvideEmoticonMatcherFactory(module, providerProvider);
  }
}
