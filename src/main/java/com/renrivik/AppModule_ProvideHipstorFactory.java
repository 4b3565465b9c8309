/*
 * Supplies a Hipstor made by AppModule.provideHipstor from a SQLiteOpenHelper obtained through the
 * injected Provider; Hipstor is in turn the input type that
 * AppModule_ProvideMessageRepositoryFactory asks for.
 */
package com.renrivik;

import android.database.sqlite.SQLiteOpenHelper;

import com.renrivik.hipstor.Hipstor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideHipstorFactory implements Factory<Hipstor> {
  private final AppModule module;
  private final Provider<SQLiteOpenHelper> helperProvider;

  public AppModule_ProvideHipstorFactory(
      final AppModule module, final Provider<SQLiteOpenHelper> helperProvider) {
    assert module != null;
    this.module = module;
    assert helperProvider != null;
    this.helperProvider = helperProvider;
  }

  @Override
  public Hipstor get() {
    // The helper is requested from helperProvider on every get(), before provideHipstor runs; a
    // null Hipstor throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideHipstor(helperProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Hipstor> create(
      final AppModule module, final Provider<SQLiteOpenHelper> helperProvider) {
    return new AppModule_ProvideHipstorFactory(module, helperProvider);
  }
}
