/*
 * create() returns the one enum constant, and each get() constructs a separate PresenceTracker
 * with no arguments.
 */
package com.renrivik.services;

import dagger.internal.Factory;

public enum PresenceTracker_Factory implements Factory<PresenceTracker> {
  INSTANCE;

  @Override
  public PresenceTracker get() {
    return new PresenceTracker();
  }

  public static Factory<PresenceTracker> create() {
    return INSTANCE;
  }
}
