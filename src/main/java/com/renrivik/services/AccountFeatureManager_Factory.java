/*
 * Stateless single-instance factory: create() always returns INSTANCE, and each get() builds a new
 * AccountFeatureManager.
 */
package com.renrivik.services;

import dagger.internal.Factory;

public enum AccountFeatureManager_Factory implements Factory<AccountFeatureManager> {
  INSTANCE;

  @Override
  public AccountFeatureManager get() {
    return new AccountFeatureManager();
  }

  public static Factory<AccountFeatureManager> create() {
    return INSTANCE;
  }
}
