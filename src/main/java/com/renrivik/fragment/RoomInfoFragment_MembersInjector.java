/*
 * Sets RoomInfoFragment's two @Inject fields, app and presenceTracker, from stored providers under
 * Dagger's MembersInjector contract, and offers static helpers that set either field alone from a
 * provider passed in.
 */
package com.renrivik.fragment;

import com.renrivik.RenriVikApplication;
import com.renrivik.services.PresenceTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RoomInfoFragment_MembersInjector
    implements MembersInjector<RoomInfoFragment> {
  private final Provider<RenriVikApplication> appProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  public RoomInfoFragment_MembersInjector(
      Provider<RenriVikApplication> appProvider, Provider<PresenceTracker> presenceTrackerProvider) {  
    // Checked only when Java assertions are enabled; otherwise a null provider shows up later as a
    // NullPointerException in injectMembers.
    assert appProvider != null;
    this.appProvider = appProvider;
    assert presenceTrackerProvider != null;
    this.presenceTrackerProvider = presenceTrackerProvider;
  }

  public static MembersInjector<RoomInfoFragment> create(
      Provider<RenriVikApplication> appProvider, Provider<PresenceTracker> presenceTrackerProvider) {  
      return new RoomInfoFragment_MembersInjector(appProvider, presenceTrackerProvider);
  }

  @Override
  public void injectMembers(RoomInfoFragment instance) {
    // A null fragment fails at once with an explicit message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call takes a fresh get() from each provider, in field order.
    instance.app = appProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
  }

  public static void injectApp(RoomInfoFragment instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectPresenceTracker(RoomInfoFragment instance, Provider<PresenceTracker> presenceTrackerProvider) {
    instance.presenceTracker = presenceTrackerProvider.get();
  }
}
