/*
 * Supplies the rx Scheduler returned by AppModule.provideMainScheduler; it shares the Scheduler
 * type with AppModule_ProvideIoSchedulerFactory.
 */
package com.renrivik;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import rx.Scheduler;

public final class AppModule_ProvideMainSchedulerFactory implements Factory<Scheduler> {
  private final AppModule module;

  public AppModule_ProvideMainSchedulerFactory(final AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Scheduler get() {
    // As with the IO scheduler, a null Scheduler throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideMainScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Scheduler> create(final AppModule module) {
    return new AppModule_ProvideMainSchedulerFactory(module);
  }
}
