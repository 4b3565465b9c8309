/*
 * Supplies the SpanMatcher returned by AppModule.provideQuoteMatcher, with no dependency besides
 * the module.
 */
package com.renrivik;

import com.renrivik.renderEngine.matchers.SpanMatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideQuoteMatcherFactory implements Factory<SpanMatcher> {
  private final AppModule module;

  public AppModule_ProvideQuoteMatcherFactory(final AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SpanMatcher get() {
    // Each call re-invokes the module; a null matcher throws NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        module.provideQuoteMatcher(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SpanMatcher> create(final AppModule module) {
    return new AppModule_ProvideQuoteMatcherFactory(module);
  }
}
