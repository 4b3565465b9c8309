/*
 * Sets RoomTopicChangeDialogFragment's httpApi and appContext fields from two stored providers
 * under Dagger's MembersInjector contract, and offers static helpers that set either field alone
 * from a provider passed in.
 */
package com.renrivik.fragment;

import android.content.Context;

import com.renrivik.api.HttpApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RoomTopicChangeDialogFragment_MembersInjector
    implements MembersInjector<RoomTopicChangeDialogFragment> {
  private final Provider<HttpApi> httpApiProvider;

  private final Provider<Context> appContextProvider;

  public RoomTopicChangeDialogFragment_MembersInjector(
      Provider<HttpApi> httpApiProvider, Provider<Context> appContextProvider) {  
    // Checked only when Java assertions are enabled; otherwise a null provider fails later inside
    // injectMembers.
    assert httpApiProvider != null;
    this.httpApiProvider = httpApiProvider;
    assert appContextProvider != null;
    this.appContextProvider = appContextProvider;
  }

  public static MembersInjector<RoomTopicChangeDialogFragment> create(
      Provider<HttpApi> httpApiProvider, Provider<Context> appContextProvider) {  
      return new RoomTopicChangeDialogFragment_MembersInjector(httpApiProvider, appContextProvider);
  }

  @Override
  public void injectMembers(RoomTopicChangeDialogFragment instance) {
    // A null fragment fails at once with an explicit message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call takes a fresh get() from both providers, in field order.
    instance.httpApi = httpApiProvider.get();
    instance.appContext = appContextProvider.get();
  }

  public static void injectHttpApi(RoomTopicChangeDialogFragment instance, Provider<HttpApi> httpApiProvider) {
    instance.httpApi = httpApiProvider.get();
  }

  public static void injectAppContext(RoomTopicChangeDialogFragment instance, Provider<Context> appContextProvider) {
    instance.appContext = appContextProvider.get();
  }
}
