/*
 * Supplies the PermissionRequestManager that AppModule.providePermissionRequestManager returns,
 * calling that method again for every get().
 */
package com.renrivik;

import com.renrivik.permissions.PermissionRequestManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidePermissionRequestManagerFactory
    implements Factory<PermissionRequestManager> {
  private final AppModule module;

  public AppModule_ProvidePermissionRequestManagerFactory(final AppModule module) {
    // Without -ea the null check is skipped and a null module fails on the first get() instead.
    assert module != null;
    this.module = module;
  }

  @Override
  public PermissionRequestManager get() {
    // A null manager throws NullPointerException here and never reaches the caller.
    return Preconditions.checkNotNull(
        module.providePermissionRequestManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PermissionRequestManager> create(final AppModule module) {
    return new AppModule_ProvidePermissionRequestManagerFactory(module);
  }
}
