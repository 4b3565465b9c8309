/*
 * Injects a ChatMessageRenderEngine into the renderEngine field of a MessageTextView by calling
 * the provider held since construction. injectMembers rejects a null view with a
 * NullPointerException; the static injectRenderEngine does the same assignment with a given
 * provider and no null check.
 */
package com.renrivik.view.message;

import com.renrivik.render.ChatMessageRenderEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MessageTextView_MembersInjector implements MembersInjector<MessageTextView> {
  private final Provider<ChatMessageRenderEngine> renderEngineProvider;

  public MessageTextView_MembersInjector(Provider<ChatMessageRenderEngine> renderEngineProvider) {
    // The assert runs only when the JVM has assertions enabled; otherwise a null provider surfaces
    // at the first injection.
    assert renderEngineProvider != null;
    this.renderEngineProvider = renderEngineProvider;
  }

  @Override
  public void injectMembers(MessageTextView instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.renderEngine = renderEngineProvider.get();
  }

  public static MembersInjector<MessageTextView> create(
      Provider<ChatMessageRenderEngine> renderEngineProvider) {
    return new MessageTextView_MembersInjector(renderEngineProvider);
  }

  public static void injectRenderEngine(MessageTextView instance,
      Provider<ChatMessageRenderEngine> renderEngineProvider) {
    instance.renderEngine = renderEngineProvider.get();
  }
}
