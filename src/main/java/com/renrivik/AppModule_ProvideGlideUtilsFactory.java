/*
 * Supplies GlideUtils built by AppModule.provideGlideUtils from an HttpApi fetched from the
 * injected Provider on each get().
 */
package com.renrivik;

import com.renrivik.api.HttpApi;
import com.renrivik.util.GlideUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideGlideUtilsFactory implements Factory<GlideUtils> {
  private final AppModule module;
  private final Provider<HttpApi> apiProvider;

  public AppModule_ProvideGlideUtilsFactory(
      final AppModule module, final Provider<HttpApi> apiProvider) {
    // Assertions run only with -ea, so without them a null module or provider is stored and fails
    // at the first get().
    assert module != null;
    this.module = module;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  @Override
  public GlideUtils get() {
    // The HttpApi is fetched before the module call; a null GlideUtils result throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideGlideUtils(apiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GlideUtils> create(
      final AppModule module, final Provider<HttpApi> apiProvider) {
    return new AppModule_ProvideGlideUtilsFactory(module, apiProvider);
  }
}
