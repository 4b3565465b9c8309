/*
 * Hands out a CodeMatcher as a SpanMatcher: it needs only the module, whose provideCodeMatcher
 * builds a new matcher on every get(), and a null result is refused by checkNotNull.
 */
package com.renrivik;

import com.renrivik.renderEngine.matchers.SpanMatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideCodeMatcherFactory implements Factory<SpanMatcher> {
  private final AppModule module;

  public AppModule_ProvideCodeMatcherFactory(AppModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public SpanMatcher get() {  
    return Preconditions.checkNotNull(
        module.provideCodeMatcher(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SpanMatcher> create(AppModule module) {  
    return new AppModule_ProvideCodeMatcherFactory(module);
  }
}
