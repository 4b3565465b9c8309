/*
 * Fills the eleven @Inject fields of a ChatInputWidget from matching Dagger providers. The
 * constructor, reached through create, stores one provider per field. injectMembers then calls get
 * on each provider and writes the result straight into the widget's fields. This works because
 * those fields are package-private and this class shares their package. Static inject methods do
 * the same for a single field, and each injection asks its provider again.
 */
package com.renrivik.view;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.api.FileUploader;
import com.renrivik.data.EmoticonAutocompleteLoader;
import com.renrivik.repositories.EmoticonRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.AvatarProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds no state beyond the providers, so one injector can serve any number of widgets.
 */
public final class ChatInputWidget_MembersInjector implements MembersInjector<ChatInputWidget> {
  /**
   * Providers are kept rather than instances, so each injectMembers call obtains its values at
   * injection time.
   */
  private final Provider<RenriVikApplication> appProvider;

  private final Provider<EmoticonRepository> emoticonRepoProvider;

  private final Provider<EmoticonAutocompleteLoader> emoticonLoaderProvider;

  private final Provider<UserRepository> userRepoProvider;

  private final Provider<FileUploader> fileUploaderProvider;

  private final Provider<AppStateManager> appStateProvider;

  private final Provider<UnreadTracker> unreadTrackerProvider;

  /**
   * Named avatarProvider like the widget field it fills, though it holds a Provider of
   * AvatarProvider. In injectMembers, the avatarProvider on the right-hand side is this field.
   */
  private final Provider<AvatarProvider> avatarProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  private final Provider<PerfAnalyticsMonitor> perfMonitorProvider;

  private final Provider<RoomRepository> roomRepoProvider;

  /**
   * Parameters must come in this order because create passes them by position.
   */
  public ChatInputWidget_MembersInjector(
      Provider<RenriVikApplication> appProvider,
      Provider<EmoticonRepository> emoticonRepoProvider,
      Provider<EmoticonAutocompleteLoader> emoticonLoaderProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<FileUploader> fileUploaderProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider,
      Provider<RoomRepository> roomRepoProvider) {  
    // These checks run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and a NullPointerException arises at injection instead.
    assert appProvider != null;
    this.appProvider = appProvider;  
    assert emoticonRepoProvider != null;
    this.emoticonRepoProvider = emoticonRepoProvider;  
    assert emoticonLoaderProvider != null;
    this.emoticonLoaderProvider = emoticonLoaderProvider;  
    assert userRepoProvider != null;
    this.userRepoProvider = userRepoProvider;  
    assert fileUploaderProvider != null;
    this.fileUploaderProvider = fileUploaderProvider;  
    assert appStateProvider != null;
    this.appStateProvider = appStateProvider;  
    assert unreadTrackerProvider != null;
    this.unreadTrackerProvider = unreadTrackerProvider;  
    assert avatarProvider != null;
    this.avatarProvider = avatarProvider;  
    assert presenceTrackerProvider != null;
    this.presenceTrackerProvider = presenceTrackerProvider;  
    assert perfMonitorProvider != null;
    this.perfMonitorProvider = perfMonitorProvider;  
    assert roomRepoProvider != null;
    this.roomRepoProvider = roomRepoProvider;
  }

  /**
   * Static entry point that forwards to the constructor with the arguments in the same order.
   */
  public static MembersInjector<ChatInputWidget> create(
      Provider<RenriVikApplication> appProvider,
      Provider<EmoticonRepository> emoticonRepoProvider,
      Provider<EmoticonAutocompleteLoader> emoticonLoaderProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<FileUploader> fileUploaderProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider,
      Provider<RoomRepository> roomRepoProvider) {  
    return new ChatInputWidget_MembersInjector(
        appProvider, 
        emoticonRepoProvider, 
        emoticonLoaderProvider, 
        userRepoProvider, 
        fileUploaderProvider, 
        appStateProvider, 
        unreadTrackerProvider, 
        avatarProvider, 
        presenceTrackerProvider, 
        perfMonitorProvider, 
        roomRepoProvider);
  }

  /**
   * Rejects a null widget up front with a NullPointerException, then assigns every field in
   * declaration order from its provider.
   */
  @Override
  public void injectMembers(ChatInputWidget instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.app = appProvider.get();
    instance.emoticonRepo = emoticonRepoProvider.get();
    instance.emoticonLoader = emoticonLoaderProvider.get();
    instance.userRepo = userRepoProvider.get();
    instance.fileUploader = fileUploaderProvider.get();
    instance.appState = appStateProvider.get();
    instance.unreadTracker = unreadTrackerProvider.get();
    instance.avatarProvider = avatarProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
    instance.perfMonitor = perfMonitorProvider.get();
    instance.roomRepo = roomRepoProvider.get();
  }

  /**
   * Sets only the app field and leaves the others as they are; each static method below follows
   * the same one-field pattern for another dependency.
   */
  public static void injectApp(
      ChatInputWidget instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectEmoticonRepo(
      ChatInputWidget instance, Provider<EmoticonRepository> emoticonRepoProvider) {
    instance.emoticonRepo = emoticonRepoProvider.get();
  }

  public static void injectEmoticonLoader(
      ChatInputWidget instance, Provider<EmoticonAutocompleteLoader> emoticonLoaderProvider) {
    instance.emoticonLoader = emoticonLoaderProvider.get();
  }

  public static void injectUserRepo(
      ChatInputWidget instance, Provider<UserRepository> userRepoProvider) {
    instance.userRepo = userRepoProvider.get();
  }

  public static void injectFileUploader(
      ChatInputWidget instance, Provider<FileUploader> fileUploaderProvider) {
    instance.fileUploader = fileUploaderProvider.get();
  }

  public static void injectAppState(
      ChatInputWidget instance, Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }

  public static void injectUnreadTracker(
      ChatInputWidget instance, Provider<UnreadTracker> unreadTrackerProvider) {
    instance.unreadTracker = unreadTrackerProvider.get();
  }

  public static void injectAvatarProvider(
      ChatInputWidget instance, Provider<AvatarProvider> avatarProvider) {
    instance.avatarProvider = avatarProvider.get();
  }

  public static void injectPresenceTracker(
      ChatInputWidget instance, Provider<PresenceTracker> presenceTrackerProvider) {
    instance.presenceTracker = presenceTrackerProvider.get();
  }

  public static void injectPerfMonitor(
      ChatInputWidget instance, Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
    instance.perfMonitor = perfMonitorProvider.get();
  }

  /**
   * Like the other setters, calls get at the moment of injection, so with an unscoped binding a
   * later call may yield a different instance.
   */
  public static void injectRoomRepo(
      ChatInputWidget instance, Provider<RoomRepository> roomRepoProvider) {
    instance.roomRepo = roomRepoProvider.get();
  }
}
