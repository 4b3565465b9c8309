/*
 * Supplies the SpanMatcher returned by AppModule.provideHexColorMatcher; the quote and scumbagify
 * factories in this package produce the same SpanMatcher type.
 */
package com.renrivik;

import com.renrivik.renderEngine.matchers.SpanMatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideHexColorMatcherFactory implements Factory<SpanMatcher> {
  private final AppModule module;

  public AppModule_ProvideHexColorMatcherFactory(final AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SpanMatcher get() {
    // A null matcher from the module throws NullPointerException here instead of being returned.
    return Preconditions.checkNotNull(
        module.provideHexColorMatcher(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SpanMatcher> create(final AppModule module) {
    return new AppModule_ProvideHexColorMatcherFactory(module);
  }
}
