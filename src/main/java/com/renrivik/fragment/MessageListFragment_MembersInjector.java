/*
 * Dagger members injector for MessageListFragment that holds eighteen providers, one per
 * dependency, and in injectMembers copies a value from each into the matching field of a fragment.
 * The providers are passed once, to the constructor or to create in the same order, and are then
 * reused for every later injection. The static inject methods each set one field from a given
 * provider and leave the others alone. httpApi is assigned twice, once through a BaseChatFragment
 * cast and once directly.
 */
package com.renrivik.fragment;

import android.content.ClipboardManager;

import com.renrivik.RenriVikApplication;
import com.renrivik.api.HttpApi;
import com.renrivik.permissions.PermissionRequestManager;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.render.ChatMessageRenderEngine;
import com.renrivik.render.RosterMentionMatcher;
import com.renrivik.repositories.MessageRepository;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AccountFeatureManager;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.services.readstate.ReadStateManager;
import com.renrivik.view.message.MessageListViewFactory;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds only final provider references, so one instance can inject any number of fragments.
 */
public final class MessageListFragment_MembersInjector implements MembersInjector<MessageListFragment> {
  /**
   * One provider per injected dependency; injectMembers reads every one of them, and some are also
   * read by a static inject method.
   */
  private final Provider<RenriVikApplication> applicationProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<UnreadTracker> unreadTrackerProvider;

  private final Provider<HttpApi> httpApiProvider;

  private final Provider<RenriVikXmppService> xmppApiProvider;

  private final Provider<RepositoryManager> repoManagerProvider;

  private final Provider<ChatMessageRenderEngine> renderEngineProvider;

  private final Provider<AppStateManager> appStateProvider;

  private final Provider<AccountFeatureManager> accountFeatureManagerProvider;

  private final Provider<ReadStateManager> readStateManagerProvider;

  private final Provider<MessageListViewFactory> messageListViewFactoryProvider;

  private final Provider<PermissionRequestManager> permissionRequestManagerProvider;

  private final Provider<ClipboardManager> clipboardProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  private final Provider<MessageRepository> messageRepoProvider;

  private final Provider<RosterMentionMatcher> rosterMentionMatcherProvider;

  /**
   * Every argument must be non-null. The asserts below enforce this only when JVM assertions are
   * enabled; otherwise a null provider shows up later as a NullPointerException inside
   * injectMembers.
   */
  public MessageListFragment_MembersInjector(
      Provider<RenriVikApplication> applicationProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<RenriVikXmppService> xmppApiProvider,
      Provider<RepositoryManager> repoManagerProvider,
      Provider<ChatMessageRenderEngine> renderEngineProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<AccountFeatureManager> accountFeatureManagerProvider,
      Provider<ReadStateManager> readStateManagerProvider,
      Provider<MessageListViewFactory> messageListViewFactoryProvider,
      Provider<PermissionRequestManager> permissionRequestManagerProvider,
      Provider<ClipboardManager> clipboardProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<MessageRepository> messageRepoProvider,
      Provider<RosterMentionMatcher> rosterMentionMatcherProvider) {
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert roomRepositoryProvider != null;
    this.roomRepositoryProvider = roomRepositoryProvider;
    assert unreadTrackerProvider != null;
    this.unreadTrackerProvider = unreadTrackerProvider;
    assert httpApiProvider != null;
    this.httpApiProvider = httpApiProvider;
    assert xmppApiProvider != null;
    this.xmppApiProvider = xmppApiProvider;
    assert repoManagerProvider != null;
    this.repoManagerProvider = repoManagerProvider;
    assert renderEngineProvider != null;
    this.renderEngineProvider = renderEngineProvider;
    assert appStateProvider != null;
    this.appStateProvider = appStateProvider;
    assert accountFeatureManagerProvider != null;
    this.accountFeatureManagerProvider = accountFeatureManagerProvider;
    assert readStateManagerProvider != null;
    this.readStateManagerProvider = readStateManagerProvider;
    assert messageListViewFactoryProvider != null;
    this.messageListViewFactoryProvider = messageListViewFactoryProvider;
    assert permissionRequestManagerProvider != null;
    this.permissionRequestManagerProvider = permissionRequestManagerProvider;
    assert clipboardProvider != null;
    this.clipboardProvider = clipboardProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert presenceTrackerProvider != null;
    this.presenceTrackerProvider = presenceTrackerProvider;
    assert messageRepoProvider != null;
    this.messageRepoProvider = messageRepoProvider;
    assert rosterMentionMatcherProvider != null;
    this.rosterMentionMatcherProvider = rosterMentionMatcherProvider;
  }

  /**
   * Static factory equivalent to the constructor that returns the injector typed as
   * MembersInjector<MessageListFragment>.
   */
  public static MembersInjector<MessageListFragment> create(
      Provider<RenriVikApplication> applicationProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<RenriVikXmppService> xmppApiProvider,
      Provider<RepositoryManager> repoManagerProvider,
      Provider<ChatMessageRenderEngine> renderEngineProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<AccountFeatureManager> accountFeatureManagerProvider,
      Provider<ReadStateManager> readStateManagerProvider,
      Provider<MessageListViewFactory> messageListViewFactoryProvider,
      Provider<PermissionRequestManager> permissionRequestManagerProvider,
      Provider<ClipboardManager> clipboardProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<MessageRepository> messageRepoProvider,
      Provider<RosterMentionMatcher> rosterMentionMatcherProvider) {
    // Arguments are forwarded in declaration order, so this factory and the constructor are
    // interchangeable.
    return new MessageListFragment_MembersInjector(applicationProvider, userRepositoryProvider, roomRepositoryProvider, unreadTrackerProvider, httpApiProvider, xmppApiProvider, repoManagerProvider, renderEngineProvider, appStateProvider, accountFeatureManagerProvider, readStateManagerProvider, messageListViewFactoryProvider, permissionRequestManagerProvider, clipboardProvider, prefsProvider, presenceTrackerProvider, messageRepoProvider, rosterMentionMatcherProvider);
  }

  /**
   * Calls get() on every provider each time it runs, calling httpApiProvider twice. The fragment
   * receives whatever each provider returns at that moment, and injecting the same fragment again
   * overwrites every field set before.
   */
  @Override
  public void injectMembers(MessageListFragment instance) {
    // A null fragment is rejected before any provider is called, so no provider is asked for a
    // value that would then be discarded.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignments run in this fixed order. If a provider throws from get(), the fields after it
    // stay unset while the earlier ones keep their new values.
    instance.application = applicationProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.roomRepository = roomRepositoryProvider.get();
    instance.unreadTracker = unreadTrackerProvider.get();
    ((BaseChatFragment) instance).httpApi = httpApiProvider.get();
    instance.xmppApi = xmppApiProvider.get();
    instance.repoManager = repoManagerProvider.get();
    instance.renderEngine = renderEngineProvider.get();
    instance.appState = appStateProvider.get();
    instance.accountFeatureManager = accountFeatureManagerProvider.get();
    instance.readStateManager = readStateManagerProvider.get();
    instance.messageListViewFactory = messageListViewFactoryProvider.get();
    instance.permissionRequestManager = permissionRequestManagerProvider.get();
    instance.clipboard = clipboardProvider.get();
    // Second get() on httpApiProvider for the same fragment; whether it returns the same object as
    // the call above depends on how that provider is scoped.
    instance.httpApi = httpApiProvider.get();
    instance.prefs = prefsProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
    instance.messageRepo = messageRepoProvider.get();
    instance.rosterMentionMatcher = rosterMentionMatcherProvider.get();
  }

  /**
   * Static single-field setters like this one skip the null check of injectMembers and call get()
   * once. They exist for only eleven of the eighteen dependencies; application, userRepository,
   * roomRepository, unreadTracker, xmppApi, repoManager and renderEngine are set only through
   * injectMembers.
   */
  public static void injectAppState(MessageListFragment instance,
      Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }

  public static void injectAccountFeatureManager(MessageListFragment instance,
      Provider<AccountFeatureManager> accountFeatureManagerProvider) {
    instance.accountFeatureManager = accountFeatureManagerProvider.get();
  }

  public static void injectReadStateManager(MessageListFragment instance,
      Provider<ReadStateManager> readStateManagerProvider) {
    instance.readStateManager = readStateManagerProvider.get();
  }

  public static void injectMessageListViewFactory(MessageListFragment instance,
      Provider<MessageListViewFactory> messageListViewFactoryProvider) {
    instance.messageListViewFactory = messageListViewFactoryProvider.get();
  }

  public static void injectPermissionRequestManager(MessageListFragment instance,
      Provider<PermissionRequestManager> permissionRequestManagerProvider) {
    instance.permissionRequestManager = permissionRequestManagerProvider.get();
  }

  /**
   * Replaces only clipboard; every other field keeps its current value.
   */
  public static void injectClipboard(MessageListFragment instance,
      Provider<ClipboardManager> clipboardProvider) {
    instance.clipboard = clipboardProvider.get();
  }

  /**
   * Writes httpApi as resolved through MessageListFragment, without the BaseChatFragment cast that
   * injectMembers uses, and calls the provider once.
   */
  public static void injectHttpApi(MessageListFragment instance, Provider<HttpApi> httpApiProvider) {
    instance.httpApi = httpApiProvider.get();
  }

  public static void injectPrefs(MessageListFragment instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectPresenceTracker(MessageListFragment instance,
      Provider<PresenceTracker> presenceTrackerProvider) {
    instance.presenceTracker = presenceTrackerProvider.get();
  }

  public static void injectMessageRepo(MessageListFragment instance,
      Provider<MessageRepository> messageRepoProvider) {
    instance.messageRepo = messageRepoProvider.get();
  }

  public static void injectRosterMentionMatcher(MessageListFragment instance,
      Provider<RosterMentionMatcher> rosterMentionMatcherProvider) {
    instance.rosterMentionMatcher = rosterMentionMatcherProvider.get();
  }
}
