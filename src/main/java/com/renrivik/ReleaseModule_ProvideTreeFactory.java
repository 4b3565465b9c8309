/*
 * Dagger factory for the logging tree. Each get calls ReleaseModule.provideTree again, and a null
 * result makes checkNotNull throw NullPointerException.
 */
package com.renrivik;

import com.atlassian.android.core.logging.Sawyer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ReleaseModule_ProvideTreeFactory implements Factory<Sawyer.Tree> {
  private final ReleaseModule module;

  public ReleaseModule_ProvideTreeFactory(ReleaseModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Sawyer.Tree get() {
    return Preconditions.checkNotNull(
        module.provideTree(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Sawyer.Tree> create(ReleaseModule module) {
    return new ReleaseModule_ProvideTreeFactory(module);
  }
}
