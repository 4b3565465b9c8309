/*
 * Copies seven dependencies from their providers into a SearchHistoryActivity. First come the four
 * fields shared with the other injectors in this package. Then come the room and user repositories
 * and the InputMethodManager that the activity's editor listener uses to hide the keyboard. Build
 * the injector once through create or the constructor, then call injectMembers for each activity;
 * each static inject method sets a single field.
 */
package com.renrivik.activities;

import android.view.inputmethod.InputMethodManager;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.RenriVikNotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchHistoryActivity_MembersInjector implements MembersInjector<SearchHistoryActivity> {
  /**
   * The field order matches the constructor parameters, create's arguments and the assignment
   * order in injectMembers.
   */
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider;
  private final Provider<RenriVikAnalytics> analyticsProvider;
  private final Provider<RoomRepository> roomRepositoryProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  /**
   * The only platform type among these providers; the activity uses it each time a search is
   * submitted.
   */
  private final Provider<InputMethodManager> inputMethodManagerProvider;

  /**
   * Each parameter type differs, so passing arguments out of order fails to compile instead of
   * filling the wrong field.
   */
  public SearchHistoryActivity_MembersInjector(Provider<RenriVikNotificationManager> notificationManagerProvider, Provider<RenriVikApplication> appProvider, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider, Provider<RenriVikAnalytics> analyticsProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<UserRepository> userRepositoryProvider, Provider<InputMethodManager> inputMethodManagerProvider) {
    // The asserts check only when assertions are enabled. Otherwise a null provider survives until
    // injectMembers calls its get().
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert perfAnalyticsManagerProvider != null;
    this.perfAnalyticsManagerProvider = perfAnalyticsManagerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert roomRepositoryProvider != null;
    this.roomRepositoryProvider = roomRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert inputMethodManagerProvider != null;
    this.inputMethodManagerProvider = inputMethodManagerProvider;
  }

  /**
   * Returns the MembersInjector interface, so callers stay independent of this concrete class.
   */
  public static MembersInjector<SearchHistoryActivity> create(Provider<RenriVikNotificationManager> notificationManagerProvider, Provider<RenriVikApplication> appProvider, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider, Provider<RenriVikAnalytics> analyticsProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<UserRepository> userRepositoryProvider, Provider<InputMethodManager> inputMethodManagerProvider) {
    return new SearchHistoryActivity_MembersInjector(notificationManagerProvider, appProvider, perfAnalyticsManagerProvider, analyticsProvider, roomRepositoryProvider, userRepositoryProvider, inputMethodManagerProvider);
  }

  @Override
  public void injectMembers(SearchHistoryActivity instance) {
    // Null is rejected before any provider is touched, so a failed call leaves every provider
    // unused.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider gives one value per call, so injecting the same activity again overwrites all
    // seven fields with new get() results.
    instance.notificationManager = notificationManagerProvider.get();
    instance.app = appProvider.get();
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.roomRepository = roomRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    // This field must be set before a search is submitted, since the editor listener first calls
    // hideSoftInputFromWindow on it.
    instance.inputMethodManager = inputMethodManagerProvider.get();
  }

  /**
   * Static setters skip the null check. A null instance still triggers get(), and the field write
   * then throws NullPointerException.
   */
  public static void injectNotificationManager(SearchHistoryActivity instance, Provider<RenriVikNotificationManager> notificationManagerProvider) {
    instance.notificationManager = notificationManagerProvider.get();
  }

  public static void injectApp(SearchHistoryActivity instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectPerfAnalyticsManager(SearchHistoryActivity instance, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider) {
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
  }

  public static void injectAnalytics(SearchHistoryActivity instance, Provider<RenriVikAnalytics> analyticsProvider) {
    instance.analytics = analyticsProvider.get();
  }

  public static void injectRoomRepository(SearchHistoryActivity instance, Provider<RoomRepository> roomRepositoryProvider) {
    instance.roomRepository = roomRepositoryProvider.get();
  }

  public static void injectUserRepository(SearchHistoryActivity instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  /**
   * Replaces only the keyboard manager, without calling the other six providers.
   */
  public static void injectInputMethodManager(SearchHistoryActivity instance, Provider<InputMethodManager> inputMethodManagerProvider) {
    instance.inputMethodManager = inputMethodManagerProvider.get();
  }
}
