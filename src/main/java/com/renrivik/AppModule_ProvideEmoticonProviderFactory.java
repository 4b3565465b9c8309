/*
 * Supplies an EmoticonProvider by asking the injected Provider for an EmoticonDrawableLoader on
 * each get() and passing it to AppModule.provideEmoticonProvider.
 */
package com.renrivik;

import com.renrivik.data.EmoticonDrawableLoader;
import com.renrivik.renderEngine.matchers.EmoticonMatcher.EmoticonProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideEmoticonProviderFactory implements Factory<EmoticonProvider> {
  private final AppModule module;
  private final Provider<EmoticonDrawableLoader> loaderProvider;

  public AppModule_ProvideEmoticonProviderFactory(
      final AppModule module,
      final Provider<EmoticonDrawableLoader> loaderProvider) {
    // The asserts reject null only when JVM assertions are enabled; otherwise a null argument is
    // stored and surfaces later as a NullPointerException from get().
    assert module != null;
    this.module = module;
    assert loaderProvider != null;
    this.loaderProvider = loaderProvider;
  }

  @Override
  public EmoticonProvider get() {
    // Nothing is cached here, so every call re-runs the module method; a null result throws
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideEmoticonProvider(loaderProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EmoticonProvider> create(
      final AppModule module,
      final Provider<EmoticonDrawableLoader> loaderProvider) {
    return new AppModule_ProvideEmoticonProviderFactory(module, loaderProvider);
  }
}
