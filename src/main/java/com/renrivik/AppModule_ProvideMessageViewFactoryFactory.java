/*
 * Supplies a MessageListViewFactory from AppModule.provideMessageViewFactory, which takes no
 * arguments, so get() needs nothing but the module.
 */
package com.renrivik;

import com.renrivik.view.message.MessageListViewFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideMessageViewFactoryFactory
    implements Factory<MessageListViewFactory> {
  private final AppModule module;

  public AppModule_ProvideMessageViewFactoryFactory(final AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public MessageListViewFactory get() {
    // The module is called on every get() with no caching; a null return throws
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideMessageViewFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MessageListViewFactory> create(final AppModule module) {
    return new AppModule_ProvideMessageViewFactoryFactory(module);
  }
}
