/*
 * Dagger members injector for CreateRoomFragment: it fills the api and rooms fields from their
 * providers. The fragment calls it through the app component during onCreate, before it uses
 * either field.
 */
package com.renrivik.fragment;

import com.renrivik.api.HttpApi;
import com.renrivik.repositories.RoomRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateRoomFragment_MembersInjector implements MembersInjector<CreateRoomFragment> {
  private final Provider<HttpApi> apiProvider;
  private final Provider<RoomRepository> roomsProvider;

  public CreateRoomFragment_MembersInjector(
      Provider<HttpApi> apiProvider, Provider<RoomRepository> roomsProvider) {  
    // Java assertions run only when they are enabled, so normally a null provider is not caught
    // here.
    assert apiProvider != null;
    this.apiProvider = apiProvider;  
    assert roomsProvider != null;
    this.roomsProvider = roomsProvider;
  }

  public static MembersInjector<CreateRoomFragment> create(
      Provider<HttpApi> apiProvider, Provider<RoomRepository> roomsProvider) {
    return new CreateRoomFragment_MembersInjector(apiProvider, roomsProvider);
  }

  @Override
  public void injectMembers(CreateRoomFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, so each call takes whatever instances the providers
    // return at that time.
    instance.api = apiProvider.get();  
    instance.rooms = roomsProvider.get();
  }

  /**
   * Static helpers that set one field each from its provider.
   */
  public static void injectApi(CreateRoomFragment instance, Provider<HttpApi> apiProvider) {
    instance.api = apiProvider.get();
  }

  public static void injectRooms(CreateRoomFragment instance, Provider<RoomRepository> roomsProvider) {
    instance.rooms = roomsProvider.get();
  }
}
