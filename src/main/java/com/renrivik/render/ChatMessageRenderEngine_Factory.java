/*
 * Builds ChatMessageRenderEngine for Dagger. It holds one Provider per constructor argument plus a
 * members injector. On each get(), it pulls a value from every provider in constructor order,
 * constructs the engine, and then runs member injection on the new instance. Whether those values
 * are shared or new depends on how each Provider is bound. create() is a static entry point that
 * only forwards to the constructor.
 */
package com.renrivik.render;

import android.content.Context;

import com.renrivik.renderEngine.ImageProvider;
import com.renrivik.renderEngine.matchers.EmoticonMatcher;
import com.renrivik.renderEngine.matchers.SpanMatcher;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import java.util.Set;

import javax.inject.Provider;

public final class ChatMessageRenderEngine_Factory implements Factory<ChatMessageRenderEngine> {
  private final MembersInjector<ChatMessageRenderEngine> chatMessageRenderEngineMembersInjector;
  private final Provider<ImageProvider> syncImageProvider;
  private final Provider<ImageProvider> asyncImageProvider;
  private final Provider<Context> contextProvider;
  /**
   * This supplies the roster matcher that the engine wraps in a MentionMatcher, with the engine
   * itself as click listener.
   */
  private final Provider<RosterMentionMatcher> mentionMatcherProvider;
  /**
   * The Set supplied here is registered on the engine before the mention and emoticon matchers.
   */
  private final Provider<Set<SpanMatcher>> matchersProvider;
  /**
   * The same emoticon provider is given to every static emoticon matcher the engine builds.
   */
  private final Provider<EmoticonMatcher.EmoticonProvider> emoticonProvider;
  private final Provider<UserRepository> userRepoProvider;
  private final Provider<AppStateManager> appStateProvider;

  public ChatMessageRenderEngine_Factory(
      MembersInjector<ChatMessageRenderEngine> chatMessageRenderEngineMembersInjector,
      Provider<ImageProvider> syncImageProvider,
      Provider<ImageProvider> asyncImageProvider,
      Provider<Context> contextProvider,
      Provider<RosterMentionMatcher> mentionMatcherProvider,
      Provider<Set<SpanMatcher>> matchersProvider,
      Provider<EmoticonMatcher.EmoticonProvider> emoticonProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<AppStateManager> appStateProvider) {
    // These asserts take effect only when Java assertions are enabled. Otherwise, a null provider
    // is stored and fails later when get() calls it.
    assert chatMessageRenderEngineMembersInjector != null;
    this.chatMessageRenderEngineMembersInjector = chatMessageRenderEngineMembersInjector;
    assert syncImageProvider != null;
    this.syncImageProvider = syncImageProvider;
    assert asyncImageProvider != null;
    this.asyncImageProvider = asyncImageProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert mentionMatcherProvider != null;
    this.mentionMatcherProvider = mentionMatcherProvider;
    assert matchersProvider != null;
    this.matchersProvider = matchersProvider;
    assert emoticonProvider != null;
    this.emoticonProvider = emoticonProvider;
    assert userRepoProvider != null;
    this.userRepoProvider = userRepoProvider;
    assert appStateProvider != null;
    this.appStateProvider = appStateProvider;
  }

  @Override
  public ChatMessageRenderEngine get() {
    // Member injection runs after the constructor, so nothing injected this way is available
    // during the matcher and tag-handler setup in the constructor.
    return MembersInjectors.injectMembers(
        chatMessageRenderEngineMembersInjector,
        new ChatMessageRenderEngine(
            syncImageProvider.get(),
            asyncImageProvider.get(),
            contextProvider.get(),
            mentionMatcherProvider.get(),
            matchersProvider.get(),
            emoticonProvider.get(),
            userRepoProvider.get(),
            appStateProvider.get()));
  }

  /**
   * The arguments must be passed in the same order as the constructor's, because the two
   * ImageProvider providers share a type and the compiler cannot catch a swap.
   */
  public static Factory<ChatMessageRenderEngine> create(
      MembersInjector<ChatMessageRenderEngine> chatMessageRenderEngineMembersInjector,
      Provider<ImageProvider> syncImageProvider,
      Provider<ImageProvider> asyncImageProvider,
      Provider<Context> contextProvider,
      Provider<RosterMentionMatcher> mentionMatcherProvider,
      Provider<Set<SpanMatcher>> matchersProvider,
      Provider<EmoticonMatcher.EmoticonProvider> emoticonProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<AppStateManager> appStateProvider) {
    return new ChatMessageRenderEngine_Factory(
        chatMessageRenderEngineMembersInjector,
        syncImageProvider,
        asyncImageProvider,
        contextProvider,
        mentionMatcherProvider,
        matchersProvider,
        emoticonProvider,
        userRepoProvider,
        appStateProvider);
  }
}
