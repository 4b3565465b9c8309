/*
 * Builds the AuthClient on each get() from the prefs and OkHttpClient Providers, passing both to
 * AppModule.provideAuthClient, which reads the API host from the prefs at that moment.
 */
package com.renrivik;

import com.renrivik.http.AuthClient;
import com.renrivik.pref.RenriVikPrefs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideAuthClientFactory implements Factory<AuthClient> {
  private final AppModule module;
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<OkHttpClient> okClientProvider;

  public AppModule_ProvideAuthClientFactory(AppModule module, Provider<RenriVikPrefs> prefsProvider, Provider<OkHttpClient> okClientProvider) {  
    assert module != null;
    this.module = module;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert okClientProvider != null;
    this.okClientProvider = okClientProvider;
  }

  @Override
  public AuthClient get() {  
    // Prefs are fetched before the client, matching the module's parameter order; a null
    // AuthClient is turned into a NullPointerException by checkNotNull.
    return Preconditions.checkNotNull(
        module.provideAuthClient(prefsProvider.get(), okClientProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AuthClient> create(AppModule module, Provider<RenriVikPrefs> prefsProvider, Provider<OkHttpClient> okClientProvider) {  
    return new AppModule_ProvideAuthClientFactory(module, prefsProvider, okClientProvider);
  }
}
