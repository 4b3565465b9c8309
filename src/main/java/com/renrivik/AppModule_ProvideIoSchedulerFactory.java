/*
 * Supplies the rx Scheduler returned by AppModule.provideIoScheduler, one of two factories here
 * that produce the Scheduler type.
 */
package com.renrivik;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import rx.Scheduler;

public final class AppModule_ProvideIoSchedulerFactory implements Factory<Scheduler> {
  private final AppModule module;

  public AppModule_ProvideIoSchedulerFactory(final AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Scheduler get() {
    // A null Scheduler from the module raises NullPointerException instead of being handed out.
    return Preconditions.checkNotNull(
        module.provideIoScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Scheduler> create(final AppModule module) {
    return new AppModule_ProvideIoSchedulerFactory(module);
  }
}
