/*
 * Supplies the SQLiteOpenHelper made by AppModule.provideSqliteOpenHelper from a Context; its
 * result type is the input that AppModule_ProvideHipstorFactory asks for.
 */
package com.renrivik;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSqliteOpenHelperFactory
    implements Factory<SQLiteOpenHelper> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideSqliteOpenHelperFactory(
      final AppModule module, final Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public SQLiteOpenHelper get() {
    // Every get() fetches the Context and calls the module again, with no caching here; a null
    // helper throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideSqliteOpenHelper(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SQLiteOpenHelper> create(
      final AppModule module, final Provider<Context> contextProvider) {
    return new AppModule_ProvideSqliteOpenHelperFactory(module, contextProvider);
  }
}
