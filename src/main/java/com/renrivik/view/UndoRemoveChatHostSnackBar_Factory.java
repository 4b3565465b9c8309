/*
 * Dagger factory that builds a new UndoRemoveChatHostSnackBar on each get, taking the application
 * and both repositories from their providers at that moment. Nothing is cached here, so every get
 * creates another instance that registers itself on the event bus.
 */
package com.renrivik.view;

import com.renrivik.RenriVikApplication;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UndoRemoveChatHostSnackBar_Factory implements Factory<UndoRemoveChatHostSnackBar> {
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<RoomRepository> roomRepositoryProvider;

  public UndoRemoveChatHostSnackBar_Factory(
      Provider<RenriVikApplication> appProvider, 
      Provider<UserRepository> userRepositoryProvider, 
      Provider<RoomRepository> roomRepositoryProvider) {
    // Java assert checks only when assertions are enabled; otherwise a null provider surfaces
    // later as a NullPointerException inside get.
    assert appProvider != null;
    this.appProvider = appProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert roomRepositoryProvider != null;
    this.roomRepositoryProvider = roomRepositoryProvider;
  }

  @Override
  public UndoRemoveChatHostSnackBar get() {    
    return new UndoRemoveChatHostSnackBar(
        appProvider.get(), userRepositoryProvider.get(), roomRepositoryProvider.get());
  }

  /**
   * Static shortcut for the constructor, returned as the Factory interface.
   */
  public static Factory<UndoRemoveChatHostSnackBar> create(
      Provider<RenriVikApplication> appProvider, 
      Provider<UserRepository> userRepositoryProvider, 
      Provider<RoomRepository> roomRepositoryProvider) {  
    return new UndoRemoveChatHostSnackBar_Factory(appProvider, userRepositoryProvider, roomRepositoryProvider);
  }
}
