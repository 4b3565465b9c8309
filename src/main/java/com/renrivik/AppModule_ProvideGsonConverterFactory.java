/*
 * Supplies Retrofit's GsonConverter from AppModule.provideGsonConverter, fed with the Gson
 * instance that the injected Provider returns at the moment get() runs.
 */
package com.renrivik;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit.converter.GsonConverter;

public final class AppModule_ProvideGsonConverterFactory implements Factory<GsonConverter> {
  private final AppModule module;
  private final Provider<Gson> gsonProvider;

  public AppModule_ProvideGsonConverterFactory(
      final AppModule module, final Provider<Gson> gsonProvider) {
    assert module != null;
    this.module = module;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public GsonConverter get() {
    // Each call asks gsonProvider again, so whether the same Gson is reused depends on how that
    // Provider behaves; a null converter throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideGsonConverter(gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GsonConverter> create(
      final AppModule module, final Provider<Gson> gsonProvider) {
    return new AppModule_ProvideGsonConverterFactory(module, gsonProvider);
  }
}
