/*
 * Fills the unread and presence tracker fields of a ChatHostToolbar from two Providers. The
 * constructor or create() stores the providers; their non-null check is only an assert, so it runs
 * only when assertions are enabled. injectMembers() sets both fields, and each static inject
 * method sets one field from the provider passed in.
 */
package com.renrivik.view;

import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatHostToolbar_MembersInjector implements MembersInjector<ChatHostToolbar> {
  private final Provider<UnreadTracker> unreadTrackerProvider;
  private final Provider<PresenceTracker> presenceTrackerProvider;

  public ChatHostToolbar_MembersInjector(Provider<UnreadTracker> unreadTrackerProvider, Provider<PresenceTracker> presenceTrackerProvider) {
    assert unreadTrackerProvider != null;
    this.unreadTrackerProvider = unreadTrackerProvider;
    assert presenceTrackerProvider != null;
    this.presenceTrackerProvider = presenceTrackerProvider;
  }

  public static MembersInjector<ChatHostToolbar> create(Provider<UnreadTracker> unreadTrackerProvider, Provider<PresenceTracker> presenceTrackerProvider) {
    return new ChatHostToolbar_MembersInjector(unreadTrackerProvider, presenceTrackerProvider);
  }

  @Override
  public void injectMembers(ChatHostToolbar instance) {
    // A null target fails with a NullPointerException before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the providers again, so whether toolbars share tracker instances depends on
    // what the providers return.
    instance.unreadTracker = unreadTrackerProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
  }

  public static void injectUnreadTracker(ChatHostToolbar instance, Provider<UnreadTracker> unreadTrackerProvider) {
    instance.unreadTracker = unreadTrackerProvider.get();
  }

  public static void injectPresenceTracker(ChatHostToolbar instance, Provider<PresenceTracker> presenceTrackerProvider) {
    instance.presenceTracker = presenceTrackerProvider.get();
  }
}
