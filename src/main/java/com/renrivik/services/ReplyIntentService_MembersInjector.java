/*
 * Dagger members injector for ReplyIntentService. It holds one provider per injected field, and
 * injectMembers takes a value from each provider and writes it straight into the service's
 * package-visible httpApi and notificationManager fields.
 */
package com.renrivik.services;

import android.app.NotificationManager;
import com.renrivik.api.HttpApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReplyIntentService_MembersInjector implements MembersInjector<ReplyIntentService> {
  private final Provider<HttpApi> httpApiProvider;
  private final Provider<NotificationManager> notificationManagerProvider;

  public ReplyIntentService_MembersInjector(Provider<HttpApi> httpApiProvider, Provider<NotificationManager> notificationManagerProvider) {
    // assert checks run only when assertions are enabled. Otherwise a null provider is stored and
    // causes a NullPointerException when get() is called on it during injection.
    assert httpApiProvider != null;
    this.httpApiProvider = httpApiProvider;
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  public static MembersInjector<ReplyIntentService> create(Provider<HttpApi> httpApiProvider, Provider<NotificationManager> notificationManagerProvider) {
    return new ReplyIntentService_MembersInjector(httpApiProvider, notificationManagerProvider);
  }

  @Override
  public void injectMembers(ReplyIntentService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.httpApi = httpApiProvider.get();
    instance.notificationManager = notificationManagerProvider.get();
  }

  /**
   * Each static helper sets a single field from its provider, without the null check on instance
   * that injectMembers makes.
   */
  public static void injectHttpApi(ReplyIntentService instance, Provider<HttpApi> httpApiProvider) {
    instance.httpApi = httpApiProvider.get();
  }

  public static void injectNotificationManager(ReplyIntentService instance, Provider<NotificationManager> notificationManagerProvider) {
    instance.notificationManager = notificationManagerProvider.get();
  }
}
