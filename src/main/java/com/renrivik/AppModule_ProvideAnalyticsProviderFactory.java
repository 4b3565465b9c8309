/*
 * Supplies the analytics provider on demand by fetching the event factory from its Provider and
 * passing it to AppModule.provideAnalyticsProvider. The module and Provider are fixed at
 * construction; get() repeats the work on every call and refuses a null result.
 */
package com.renrivik;

import com.atlassian.android.core.analytics.AtlassianAnalyticsProvider;
import com.renrivik.analytics.RenriVikAnalyticsContext;
import com.renrivik.analytics.RenriVikAnalyticsEventFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAnalyticsProviderFactory implements Factory<AtlassianAnalyticsProvider<RenriVikAnalyticsContext, RenriVikAnalyticsEventFactory>> {
  private final AppModule module;
  private final Provider<RenriVikAnalyticsEventFactory> eventFactoryProvider;

  /**
   * The assert checks run only when JVM assertions are enabled; otherwise a null argument is
   * stored and surfaces later as a NullPointerException inside get().
   */
  public AppModule_ProvideAnalyticsProviderFactory(AppModule module, Provider<RenriVikAnalyticsEventFactory> eventFactoryProvider) {  
    assert module != null;
    this.module = module;
    assert eventFactoryProvider != null;
    this.eventFactoryProvider = eventFactoryProvider;
  }

  @Override
  public AtlassianAnalyticsProvider<RenriVikAnalyticsContext, RenriVikAnalyticsEventFactory> get() {  
    return Preconditions.checkNotNull(
        module.provideAnalyticsProvider(eventFactoryProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AtlassianAnalyticsProvider<RenriVikAnalyticsContext, RenriVikAnalyticsEventFactory>> create(AppModule module, Provider<RenriVikAnalyticsEventFactory> eventFactoryProvider) {  
    return new AppModule_ProvideAnalyticsProviderFactory(module, eventFactoryProvider);
  }
}
