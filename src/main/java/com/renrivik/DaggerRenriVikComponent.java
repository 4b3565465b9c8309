/*
 * Builds and holds the app's object graph, handing its objects to activities, fragments, views and
 * services through the inject overloads and the two getters. The constructor only wires objects
 * together. It stores a Provider for each dependency and a MembersInjector for each injectable
 * class, and it creates no service itself. Providers wrapped in DoubleCheck build their object on
 * the first get() and return that same object for the life of this component. The other providers
 * build a new object, or call the AppModule method again, on every get(). The wiring must follow
 * dependency order, because each factory captures provider fields as they stand when it is
 * created, and initialize2 reads fields that initialize sets. Builder is the only way to get a
 * component: AppModule is required, and a new ReleaseModule is used when none is given.
 */
package com.renrivik;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

import com.atlassian.android.core.analytics.AtlassianAnalyticsProvider;
import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.activities.AvatarUploadActivity;
import com.renrivik.activities.AvatarUploadActivity_MembersInjector;
import com.renrivik.activities.BaseSignedInActivity;
import com.renrivik.activities.BaseSignedInActivity_MembersInjector;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.ChatActivity_MembersInjector;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.HomeActivity_MembersInjector;
import com.renrivik.activities.InviteConfirmActivity;
import com.renrivik.activities.InviteConfirmActivity_MembersInjector;
import com.renrivik.activities.InviteUsersActivity;
import com.renrivik.activities.InviteUsersActivity_MembersInjector;
import com.renrivik.activities.QuickReplyActivity;
import com.renrivik.activities.QuickReplyActivity_MembersInjector;
import com.renrivik.activities.SearchActivity;
import com.renrivik.activities.SearchActivity_MembersInjector;
import com.renrivik.activities.SearchHistoryActivity;
import com.renrivik.activities.SearchHistoryActivity_MembersInjector;
import com.renrivik.activities.SearchHistoryFragment;
import com.renrivik.activities.SearchHistoryFragment_MembersInjector;
import com.renrivik.activities.SettingsActivity;
import com.renrivik.activities.SettingsActivity_MembersInjector;
import com.renrivik.activities.ShareMediaActivity;
import com.renrivik.activities.ShareMediaActivity_MembersInjector;
import com.renrivik.activities.SignedOutActivity;
import com.renrivik.activities.SignedOutActivity_MembersInjector;
import com.renrivik.activities.UriHandlerActivity;
import com.renrivik.activities.UriHandlerActivity_MembersInjector;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.analytics.RenriVikAnalyticsContext;
import com.renrivik.analytics.RenriVikAnalyticsEventFactory;
import com.renrivik.analytics.RenriVikAnalyticsEventFactory_Factory;
import com.renrivik.analytics.RenriVikAnalytics_Factory;
import com.renrivik.analytics.MessageConfirmationMonitor;
import com.renrivik.analytics.MessageConfirmationMonitor_Factory;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.PerfAnalyticsMonitor_Factory;
import com.renrivik.api.FileUploader;
import com.renrivik.api.FileUploader_Factory;
import com.renrivik.api.HttpApi;
import com.renrivik.api.HttpApi_Factory;
import com.renrivik.client.FeaturesClient;
import com.renrivik.client.MessageClient;
import com.renrivik.client.MessageClient_Factory;
import com.renrivik.codeview.CodeFragment;
import com.renrivik.codeview.CodePresenter;
import com.renrivik.codeview.CodePresenter_MembersInjector;
import com.renrivik.controls.FilesList;
import com.renrivik.controls.FilesList_MembersInjector;
import com.renrivik.controls.RoomInfoView;
import com.renrivik.controls.RoomInfoView_MembersInjector;
import com.renrivik.controls.UserInfoView;
import com.renrivik.controls.UserInfoView_MembersInjector;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.crypto.SimpleCrypto_Factory;
import com.renrivik.data.BinaryDownloader;
import com.renrivik.data.Cache;
import com.renrivik.data.EmoticonAutocompleteLoader;
import com.renrivik.data.EmoticonAutocompleteLoader_Factory;
import com.renrivik.data.EmoticonDecoder;
import com.renrivik.data.EmoticonDecoder_Factory;
import com.renrivik.data.EmoticonDrawableLoader;
import com.renrivik.data.EmoticonDrawableLoader_Factory;
import com.renrivik.data.EmoticonUrlResolver;
import com.renrivik.data.EmoticonUrlResolver_Factory;
import com.renrivik.data.ImageDiskCache;
import com.renrivik.data.ImageDiskCache_Factory;
import com.renrivik.fragment.BaseChatFragment;
import com.renrivik.fragment.BaseChatFragment_MembersInjector;
import com.renrivik.fragment.ChatFragment;
import com.renrivik.fragment.ChatFragment_MembersInjector;
import com.renrivik.fragment.ChatListFragment;
import com.renrivik.fragment.ChatListFragment_MembersInjector;
import com.renrivik.fragment.CreateRoomFragment;
import com.renrivik.fragment.CreateRoomFragment_MembersInjector;
import com.renrivik.fragment.EditMessageDialogFragment;
import com.renrivik.fragment.EditMessageDialogFragment_MembersInjector;
import com.renrivik.fragment.FilesFragment;
import com.renrivik.fragment.FilesFragment_MembersInjector;
import com.renrivik.fragment.LinksFragment;
import com.renrivik.fragment.LinksFragment_MembersInjector;
import com.renrivik.fragment.MessageListFragment;
import com.renrivik.fragment.MessageListFragment_MembersInjector;
import com.renrivik.fragment.NavigationDrawerFragment;
import com.renrivik.fragment.NavigationDrawerFragment_MembersInjector;
import com.renrivik.fragment.OpenChatsFragment;
import com.renrivik.fragment.OpenChatsFragment_MembersInjector;
import com.renrivik.fragment.RoomInfoFragment;
import com.renrivik.fragment.RoomInfoFragment_MembersInjector;
import com.renrivik.fragment.RoomTopicChangeDialogFragment;
import com.renrivik.fragment.RoomTopicChangeDialogFragment_MembersInjector;
import com.renrivik.fragment.SettingsFragment;
import com.renrivik.fragment.SettingsFragment_MembersInjector;
import com.renrivik.fragment.ShareTargetSelectionDialog;
import com.renrivik.fragment.ShareTargetSelectionDialog_MembersInjector;
import com.renrivik.fragment.UserInfoDialog;
import com.renrivik.fragment.UserInfoDialog_MembersInjector;
import com.renrivik.gcm.GCMInstanceIDWrapper;
import com.renrivik.gcm.GCMInstanceIDWrapper_Factory;
import com.renrivik.gcm.GCMManager;
import com.renrivik.gcm.GCMManager_Factory;
import com.renrivik.gcm.RegistrationIntentService;
import com.renrivik.gcm.RegistrationIntentService_MembersInjector;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.http.model.auth.Scopes;
import com.renrivik.login.EmailSAMLActivity;
import com.renrivik.login.EmailSAMLPresenter;
import com.renrivik.login.EmailSAMLPresenter_MembersInjector;
import com.renrivik.login.LaunchActivity;
import com.renrivik.login.LaunchActivity_MembersInjector;
import com.renrivik.login.LoginActivity;
import com.renrivik.login.LoginActivity_MembersInjector;
import com.renrivik.login.LoginWebViewActivity;
import com.renrivik.login.LoginWebViewActivity_MembersInjector;
import com.renrivik.login.ServerDomainActivity;
import com.renrivik.login.ServerDomainActivity_MembersInjector;
import com.renrivik.login.SigningInActivity;
import com.renrivik.login.SigningInActivity_MembersInjector;
import com.renrivik.model.MessageDataMapper;
import com.renrivik.model.MessageDataMapper_Factory;
import com.renrivik.model.SessionDataMapper;
import com.renrivik.model.SessionDataMapper_Factory;
import com.renrivik.net.BitmapDownloader;
import com.renrivik.net.FileUrlResolver;
import com.renrivik.net.FileUrlResolver_Factory;
import com.renrivik.permissions.PermissionRequestManager;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.render.ChatMessageRenderEngine;
import com.renrivik.render.ChatMessageRenderEngine_Factory;
import com.renrivik.render.FileViewerSpan;
import com.renrivik.render.FileViewerSpan_MembersInjector;
import com.renrivik.render.RosterMentionMatcher;
import com.renrivik.render.RosterMentionMatcher_Factory;
import com.renrivik.render.RosterMentionMatcher_MembersInjector;
import com.renrivik.renderEngine.ImageProvider;
import com.renrivik.renderEngine.matchers.EmoticonMatcher;
import com.renrivik.renderEngine.matchers.SpanMatcher;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.AutoJoinRepository_Factory;
import com.renrivik.repositories.EmoticonRepository;
import com.renrivik.repositories.EmoticonRepository_Factory;
import com.renrivik.repositories.MessageRepository;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.repositories.RepositoryManager_Factory;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.RoomRepository_Factory;
import com.renrivik.repositories.SessionManager;
import com.renrivik.repositories.SessionManager_Factory;
import com.renrivik.repositories.SessionRepository;
import com.renrivik.repositories.SessionRepository_Factory;
import com.renrivik.repositories.UserRepository;
import com.renrivik.repositories.UserRepository_Factory;
import com.renrivik.services.AccountFeatureManager;
import com.renrivik.services.AccountFeatureManager_Factory;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AppStateManager_Factory;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.DismissService;
import com.renrivik.services.DismissService_MembersInjector;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.services.RenriVikNotificationManager_Factory;
import com.renrivik.services.NotificationHandlerService;
import com.renrivik.services.NotificationHandlerService_MembersInjector;
import com.renrivik.services.NotificationRoutingService;
import com.renrivik.services.NotificationRoutingService_MembersInjector;
import com.renrivik.services.PresenceFilterManager;
import com.renrivik.services.PresenceFilterManager_Factory;
import com.renrivik.services.PresenceRequestor;
import com.renrivik.services.PresenceRequestor_Factory;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.PresenceTracker_Factory;
import com.renrivik.services.ReplyIntentService;
import com.renrivik.services.ReplyIntentService_MembersInjector;
import com.renrivik.services.UnreadTracker;
import com.renrivik.services.UnreadTracker_Factory;
import com.renrivik.services.UploadRetryHandler;
import com.renrivik.services.UploadRetryHandler_MembersInjector;
import com.renrivik.services.android.ConnectionService;
import com.renrivik.services.android.ConnectionService_MembersInjector;
import com.renrivik.services.readstate.FetchManager;
import com.renrivik.services.readstate.FetchManager_Factory;
import com.renrivik.services.readstate.MessageHistoryUtility;
import com.renrivik.services.readstate.MessageHistoryUtility_Factory;
import com.renrivik.services.readstate.ReadStateManager;
import com.renrivik.services.readstate.ReadStateManager_Factory;
import com.renrivik.services.readstate.UpdateManager;
import com.renrivik.services.readstate.UpdateManager_Factory;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.AvatarProvider_Factory;
import com.renrivik.util.BitmapSerializer;
import com.renrivik.util.BitmapSerializer_Factory;
import com.renrivik.util.BitmapUtils;
import com.renrivik.util.BitmapUtils_Factory;
import com.renrivik.util.GlideUtils;
import com.renrivik.util.ThreadHelper_Factory;
import com.renrivik.util.WearableConnectionManager;
import com.renrivik.util.WearableConnectionManager_Factory;
import com.renrivik.util.WearableHttpUtils;
import com.renrivik.util.WearableHttpUtils_Factory;
import com.renrivik.view.ChatHostToolbar;
import com.renrivik.view.ChatHostToolbar_MembersInjector;
import com.renrivik.view.ChatInputWidget;
import com.renrivik.view.ChatInputWidget_MembersInjector;
import com.renrivik.view.ComboAvatarViewCoordinator;
import com.renrivik.view.ComboAvatarViewCoordinator_Factory;
import com.renrivik.view.FileAttachmentPreview;
import com.renrivik.view.FileAttachmentPreview_MembersInjector;
import com.renrivik.view.ImagePickerView;
import com.renrivik.view.ImagePickerView_MembersInjector;
import com.renrivik.view.LoginChooserView;
import com.renrivik.view.LoginChooserView_MembersInjector;
import com.renrivik.view.LoginView;
import com.renrivik.view.LoginView_MembersInjector;
import com.renrivik.view.UndoRemoveChatHostSnackBar;
import com.renrivik.view.UndoRemoveChatHostSnackBar_Factory;
import com.renrivik.view.login.AIDWebViewWrapper;
import com.renrivik.view.login.AIDWebViewWrapper_MembersInjector;
import com.renrivik.view.login.ServerDomainView;
import com.renrivik.view.login.ServerDomainView_MembersInjector;
import com.renrivik.view.message.AbstractMessageRelativeLayout;
import com.renrivik.view.message.AbstractMessageRelativeLayout_MembersInjector;
import com.renrivik.view.message.CodeSnippetMessageView;
import com.renrivik.view.message.CodeSnippetMessageView_MembersInjector;
import com.renrivik.view.message.CoreMessageView;
import com.renrivik.view.message.CoreMessageView_MembersInjector;
import com.renrivik.view.message.HeaderMessageView;
import com.renrivik.view.message.HeaderMessageView_MembersInjector;
import com.renrivik.view.message.IntegrationMessageView;
import com.renrivik.view.message.IntegrationMessageView_MembersInjector;
import com.renrivik.view.message.LinkMessageView;
import com.renrivik.view.message.LinkMessageView_MembersInjector;
import com.renrivik.view.message.MessageAttachmentPreview;
import com.renrivik.view.message.MessageAttachmentPreview_MembersInjector;
import com.renrivik.view.message.MessageAttachmentView;
import com.renrivik.view.message.MessageAttachmentView_MembersInjector;
import com.renrivik.view.message.MessageListViewFactory;
import com.renrivik.view.message.MessageTextView;
import com.renrivik.view.message.MessageTextView_MembersInjector;
import com.renrivik.view.message.MessageVideoView;
import com.renrivik.view.message.MessageVideoView_MembersInjector;
import com.renrivik.view.message.RegularMessageView;
import com.renrivik.view.message.RegularMessageView_MembersInjector;
import com.renrivik.view.message.TwitterMessageView;
import com.renrivik.view.message.TwitterMessageView_MembersInjector;
import com.renrivik.xmpp.RenriVikXmppService;
import com.renrivik.xmpp.RenriVikXmppService_Factory;
import com.renrivik.xmpp.clients.XmppMessageClient;
import com.renrivik.xmpp.clients.XmppMessageClient_Factory;
import com.renrivik.xmpp.gateways.ChatStateGateway;
import com.renrivik.xmpp.gateways.ChatStateGateway_Factory;
import com.renrivik.xmpp.gateways.MessageGateway;
import com.renrivik.xmpp.gateways.MessageGateway_Factory;
import com.renrivik.xmpp.gateways.PacketGateway;
import com.renrivik.xmpp.gateways.PresenceGateway;
import com.renrivik.xmpp.gateways.PresenceGateway_Factory;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;
import dagger.internal.SetFactory;

import java.util.Set;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import rx.Scheduler;

/**
 * Implements RenriVikComponent by handing each inject overload to a MembersInjector field and each
 * getter to a Provider field. The component owns its DoubleCheck caches, so two components built
 * from the same Builder hold separate copies of every cached object while sharing the module
 * objects.
 */
public final class DaggerRenriVikComponent implements RenriVikComponent {
  /**
   * Unscoped: each get() asks AppModule for the context again. It is the root that the
   * system-service providers, prefs, crypto, the image caches and the emoticon loaders are built
   * on.
   */
  private Provider<Context> provideContextProvider;

  /**
   * Cached preferences object passed to more consumers than almost any other provider; it is
   * created from the context on the first get() and shared afterwards.
   */
  private Provider<RenriVikPrefs> providePrefsProvider;

  /**
   * Unscoped, so each get() asks AppModule again for the ConnectivityManager; only the application
   * injector takes it.
   */
  private Provider<ConnectivityManager> provideConnectivityManagerProvider;

  private Provider<PerfAnalyticsMonitor> perfAnalyticsMonitorProvider;

  /**
   * Unscoped application provider; cached services such as RoomRepository and EmoticonRepository
   * keep whatever it returned when they were first built.
   */
  private Provider<RenriVikApplication> provideAppProvider;

  /**
   * Cached database helper. The single Hipstor below is built over it, and every repository wired
   * here that persists data goes through that Hipstor.
   */
  private Provider<SQLiteOpenHelper> provideSqliteOpenHelperProvider;

  private Provider<Hipstor> provideHipstorProvider;

  /**
   * Cached; SessionDataMapper, SessionManager, HttpApi, LoginView and LoginWebViewActivity all
   * receive this one crypto provider, so they share one SimpleCrypto.
   */
  private Provider<SimpleCrypto> simpleCryptoProvider;

  private Provider<SessionDataMapper> sessionDataMapperProvider;

  private Provider<SessionRepository> sessionRepositoryProvider;

  /**
   * Cached session holder built from the session repository, crypto, mapper and prefs; HttpApi,
   * FileUrlResolver, MessageGateway and the message views all depend on it.
   */
  private Provider<SessionManager> sessionManagerProvider;

  private Provider<Scopes> provideScopesProvider;

  /**
   * Cached HTTP wrapper shared by the auth manager, GlideUtils, FileUrlResolver, the fetch and
   * update managers and many injectors; it needs SessionManager, so it is wired after it.
   */
  private Provider<HttpApi> httpApiProvider;

  private Provider<UserRepository> userRepositoryProvider;

  private Provider<RoomRepository> roomRepositoryProvider;

  private Provider<EmoticonRepository> emoticonRepositoryProvider;

  private Provider<AuthenticationManager> provideAuthManagerProvider;

  private Provider<FeatureManager> featureManagerProvider;

  /**
   * Cached XMPP service taking eleven providers; the ThreadHelper factory it gets is unscoped, so
   * its ThreadHelper is not the one other consumers receive.
   */
  private Provider<RenriVikXmppService> renriVikXmppServiceProvider;

  private Provider<PresenceRequestor> presenceRequestorProvider;

  private Provider<PresenceTracker> presenceTrackerProvider;

  private Provider<PresenceFilterManager> presenceFilterManagerProvider;

  private Provider<RepositoryManager> repositoryManagerProvider;

  private Provider<AutoJoinRepository> autoJoinRepositoryProvider;

  private Provider<TelephonyManager> provideTelephonyManagerProvider;

  /**
   * Unscoped: GCMManager holds the wrapper it got when it was cached, while each
   * RegistrationIntentService injection gets a wrapper of its own.
   */
  private Provider<GCMInstanceIDWrapper> gCMInstanceIDWrapperProvider;

  private Provider<GCMManager> gCMManagerProvider;

  private Provider<PermissionRequestManager> providePermissionRequestManagerProvider;

  private Provider<DeviceRegistrar> deviceRegistrarProvider;

  private Provider<AppStateManager> appStateManagerProvider;

  private Provider<NotificationManager> provideNotificationManagerProvider;

  private Provider<AvatarProvider> avatarProvider;

  private Provider<WearableConnectionManager> wearableConnectionManagerProvider;

  private Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider;

  private Provider<UnreadTracker> unreadTrackerProvider;

  private Provider<AtlassianAnalyticsProvider<RenriVikAnalyticsContext, RenriVikAnalyticsEventFactory>>
      provideAnalyticsProvider;

  private Provider<RenriVikAnalytics> renriVikAnalyticsProvider;

  private Provider<MessageHistoryUtility> messageHistoryUtilityProvider;

  private Provider<FetchManager> fetchManagerProvider;

  private Provider<UpdateManager> updateManagerProvider;

  private Provider<ReadStateManager> readStateManagerProvider;

  /**
   * Comes from ReleaseModule rather than AppModule; build() guarantees that module exists, and
   * each get() asks it again.
   */
  private Provider<Sawyer.Tree> provideTreeProvider;

  private Provider<AccountFeatureManager> accountFeatureManagerProvider;

  private Provider<AudioManager> provideAudioManagerProvider;

  /**
   * Fills the application's fields from 26 providers, more than any other injector here, among
   * them the XMPP service, repositories, trackers and read-state manager.
   */
  private MembersInjector<RenriVikApplication> renriVikApplicationMembersInjector;

  private MembersInjector<AvatarUploadActivity> avatarUploadActivityMembersInjector;

  private Provider<BitmapSerializer> bitmapSerializerProvider;

  private Provider<BitmapUtils> bitmapUtilsProvider;

  private MembersInjector<ShareMediaActivity> shareMediaActivityMembersInjector;

  /**
   * The io and main Scheduler providers share a type and differ only in the AppModule method
   * behind them; every consumer here that takes one takes both, io first and then main.
   */
  private Provider<Scheduler> provideIoSchedulerProvider;

  private Provider<Scheduler> provideMainSchedulerProvider;

  private MembersInjector<EmailSAMLPresenter> emailSAMLPresenterMembersInjector;

  private MembersInjector<UserInfoDialog> userInfoDialogMembersInjector;

  private MembersInjector<ShareTargetSelectionDialog> shareTargetSelectionDialogMembersInjector;

  private MembersInjector<SearchHistoryFragment> searchHistoryFragmentMembersInjector;

  private MembersInjector<HomeActivity> homeActivityMembersInjector;

  private MembersInjector<InviteUsersActivity> inviteUsersActivityMembersInjector;

  private MembersInjector<QuickReplyActivity> quickReplyActivityMembersInjector;

  private MembersInjector<SearchActivity> searchActivityMembersInjector;

  private Provider<InputMethodManager> provideInputMethodManagerProvider;

  private MembersInjector<SearchHistoryActivity> searchHistoryActivityMembersInjector;

  private MembersInjector<SignedOutActivity> signedOutActivityMembersInjector;

  private Provider<UriHandler> uriHandlerProvider;

  private MembersInjector<UriHandlerActivity> uriHandlerActivityMembersInjector;

  private MembersInjector<RoomInfoView> roomInfoViewMembersInjector;

  private MembersInjector<ChatFragment> chatFragmentMembersInjector;

  private MembersInjector<BaseChatFragment> baseChatFragmentMembersInjector;

  /**
   * Cached in-memory Drawable cache keyed by String; the sync and async image providers and
   * EmoticonDrawableLoader all receive this one instance.
   */
  private Provider<Cache.Memory<String, Drawable>> provideImageMemoryCacheProvider;

  /**
   * Sync and async ImageProvider share a type and the memory cache; only the async one also
   * receives the BitmapDownloader, which depends on GlideUtils and through it on HttpApi.
   */
  private Provider<ImageProvider> provideSyncImageProvider;

  private Provider<GlideUtils> provideGlideUtilsProvider;

  private Provider<BitmapDownloader> provideBitmapDownloaderProvider;

  private Provider<ImageProvider> provideAsyncImageProvider;

  /**
   * Consumed only by the RosterMentionMatcher factory, which runs it on each matcher that factory
   * constructs.
   */
  private MembersInjector<RosterMentionMatcher> rosterMentionMatcherMembersInjector;

  private Provider<RosterMentionMatcher> rosterMentionMatcherProvider;

  private Provider<EmoticonDecoder> emoticonDecoderProvider;

  private Provider<OkHttpClient> provideOkClientProvider;

  private Provider<BinaryDownloader> provideBinaryDownloaderProvider;

  private Provider<ImageDiskCache> imageDiskCacheProvider;

  private Provider<EmoticonUrlResolver> emoticonUrlResolverProvider;

  private Provider<EmoticonDrawableLoader> emoticonDrawableLoaderProvider;

  /**
   * Cached; the emoticon matcher, the scumbagify matcher and the render engine all receive this
   * one EmoticonProvider.
   */
  private Provider<EmoticonMatcher.EmoticonProvider> provideEmoticonProvider;

  private Provider<SpanMatcher> provideEmoticonMatcherProvider;

  private Provider<SpanMatcher> provideCodeMatcherProvider;

  private Provider<SpanMatcher> provideScumbagifyMatcherProvider;

  private Provider<SpanMatcher> provideQuoteMatcherProvider;

  private Provider<SpanMatcher> provideHexColorMatcherProvider;

  /**
   * Set of the five span matchers. None of the five matcher providers is cached, so each get() of
   * this set asks AppModule for every matcher again.
   */
  private Provider<Set<SpanMatcher>> setOfSpanMatcherProvider;

  private Provider<ChatMessageRenderEngine> chatMessageRenderEngineProvider;

  private Provider<MessageListViewFactory> provideMessageViewFactoryProvider;

  private Provider<ClipboardManager> provideClipboardManagerProvider;

  /**
   * Cached message repository over Hipstor, shared by the message list, ChatListener and
   * CodePresenter.
   */
  private Provider<MessageRepository> provideMessageRepositoryProvider;

  private MembersInjector<MessageListFragment> messageListFragmentMembersInjector;

  private MembersInjector<ImagePickerView> imagePickerViewMembersInjector;

  private MembersInjector<ChatListFragment> chatListFragmentMembersInjector;

  private Provider<FileUrlResolver> fileUrlResolverProvider;

  private MembersInjector<FilesList> filesListMembersInjector;

  private Provider<UndoRemoveChatHostSnackBar> undoRemoveChatHostSnackBarProvider;

  private MembersInjector<OpenChatsFragment> openChatsFragmentMembersInjector;

  private MembersInjector<CreateRoomFragment> createRoomFragmentMembersInjector;

  private MembersInjector<EditMessageDialogFragment> editMessageDialogFragmentMembersInjector;

  private MembersInjector<RoomTopicChangeDialogFragment> roomTopicChangeDialogFragmentMembersInjector;

  private MembersInjector<FilesFragment> filesFragmentMembersInjector;

  private MembersInjector<LinksFragment> linksFragmentMembersInjector;

  private MembersInjector<NavigationDrawerFragment> navigationDrawerFragmentMembersInjector;

  private MembersInjector<InviteConfirmActivity> inviteConfirmActivityMembersInjector;

  private MembersInjector<SettingsActivity> settingsActivityMembersInjector;

  private MembersInjector<UserInfoView> userInfoViewMembersInjector;

  private MembersInjector<RoomInfoFragment> roomInfoFragmentMembersInjector;

  private MembersInjector<DismissService> dismissServiceMembersInjector;

  private Provider<WearableHttpUtils> wearableHttpUtilsProvider;

  private MembersInjector<NotificationRoutingService> notificationRoutingServiceMembersInjector;

  private MembersInjector<NotificationHandlerService>
      notificationHandlerServiceMembersInjector;

  private MembersInjector<ReplyIntentService> replyIntentServiceMembersInjector;

  private MembersInjector<ConnectionService> connectionServiceMembersInjector;

  private Provider<EmoticonAutocompleteLoader> emoticonAutocompleteLoaderProvider;

  private Provider<FileUploader> fileUploaderProvider;

  private MembersInjector<ChatInputWidget> chatInputWidgetMembersInjector;

  private MembersInjector<LoginView> loginViewMembersInjector;

  private Provider<FeaturesClient> provideFeaturesClientProvider;

  private MembersInjector<ServerDomainView> serverDomainViewMembersInjector;

  private Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider;

  private MembersInjector<CodeSnippetMessageView> codeSnippetMessageViewMembersInjector;

  private MembersInjector<CoreMessageView> coreMessageViewMembersInjector;

  private MembersInjector<HeaderMessageView> headerMessageViewMembersInjector;

  private MembersInjector<IntegrationMessageView> integrationMessageViewMembersInjector;

  private MembersInjector<MessageAttachmentPreview> messageAttachmentPreviewMembersInjector;

  private MembersInjector<LinkMessageView> linkMessageViewMembersInjector;

  private MembersInjector<TwitterMessageView> twitterMessageViewMembersInjector;

  private MembersInjector<MessageAttachmentView> messageAttachmentViewMembersInjector;

  private MembersInjector<MessageTextView> messageTextViewMembersInjector;

  private MembersInjector<MessageVideoView> messageVideoViewMembersInjector;

  private MembersInjector<RegularMessageView> regularMessageViewMembersInjector;

  private MembersInjector<ChatHostToolbar> chatHostToolbarMembersInjector;

  private MembersInjector<BaseSignedInActivity> baseSignedInActivityMembersInjector;

  private MembersInjector<ChatActivity> chatActivityMembersInjector;

  private MembersInjector<LoginChooserView> loginChooserViewMembersInjector;

  private Provider<MessageDataMapper> messageDataMapperProvider;

  private Provider<XmppMessageClient> xmppMessageClientProvider;

  private Provider<MessageConfirmationMonitor> messageConfirmationMonitorProvider;

  private Provider<MessageClient> messageClientProvider;

  /**
   * Unscoped, so getChatListener returns a new ChatListener on each call; whatever those listeners
   * share lives in the cached repositories, HttpApi, MessageClient and ReadStateManager they
   * receive.
   */
  private Provider<ChatListener> chatListenerProvider;

  private Provider<StringResolver> stringResolverProvider;

  private Provider<MessageGateway> messageGatewayProvider;

  /**
   * The three PacketGateway providers share a type; each passes one concrete gateway through an
   * AppModule method, and all three go into setOfPacketGatewayProvider.
   */
  private Provider<PacketGateway> provideMessageGatewayProvider;

  private Provider<ChatStateGateway> chatStateGatewayProvider;

  private Provider<PacketGateway> provideChatStateGatewayProvider;

  private Provider<PresenceGateway> presenceGatewayProvider;

  private Provider<PacketGateway> providePresenceGatewayProvider;

  private Provider<Set<PacketGateway>> setOfPacketGatewayProvider;

  private MembersInjector<LaunchActivity> launchActivityMembersInjector;

  private MembersInjector<SigningInActivity> signingInActivityMembersInjector;

  private MembersInjector<LoginActivity> loginActivityMembersInjector;

  private MembersInjector<LoginWebViewActivity> loginWebViewActivityMembersInjector;

  private MembersInjector<AIDWebViewWrapper> aIDWebViewWrapperMembersInjector;

  private MembersInjector<ServerDomainActivity> serverDomainActivityMembersInjector;

  /**
   * Takes only SessionManager; the concrete message view classes each have their own injector, and
   * all of those except CoreMessageView and MessageTextView also take SessionManager.
   */
  private MembersInjector<AbstractMessageRelativeLayout> abstractMessageRelativeLayoutMembersInjector;

  private MembersInjector<SettingsFragment> settingsFragmentMembersInjector;

  private MembersInjector<UploadRetryHandler> uploadRetryHandlerMembersInjector;

  private MembersInjector<FileViewerSpan> fileViewerSpanMembersInjector;

  private MembersInjector<CodePresenter> codePresenterMembersInjector;

  private MembersInjector<FileAttachmentPreview> fileAttachmentPreviewMembersInjector;

  private MembersInjector<RegistrationIntentService> registrationIntentServiceMembersInjector;

  /**
   * Only Builder.build() reaches this constructor, and by then appModule is non-null; the assert
   * runs only when assertions are enabled.
   */
  private DaggerRenriVikComponent(Builder builder) {
    assert builder != null;
    // initialize assigns the providers that initialize2 reads, such as HttpApi, prefs, the
    // repositories and ReadStateManager. Swapping the two calls would pass null fields into the
    // factories in initialize2.
    initialize(builder);
    initialize2(builder);
  }

  /**
   * Entry point for making a component; the returned Builder has no modules set yet.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assigns the first half of the fields in dependency order: context, prefs and database; then
   * crypto and session; HttpApi, the repositories and the XMPP service; then the notification,
   * read-state and analytics services; and last the injectors, image loaders and render pipeline
   * that use them. Each factory stores the provider objects it is given, so a field passed here
   * before its own assignment would be captured as null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Root provider: it reads straight from the AppModule instance and takes no other provider, so
    // it has to come first.
    this.provideContextProvider =
        AppModule_ProvideContextFactory.create(builder.appModule);

    // DoubleCheck defers building prefs to the first get() and then returns that object; without
    // it each consumer would get prefs of its own.
    this.providePrefsProvider =
        DoubleCheck.provider(
            AppModule_ProvidePrefsFactory.create(
                builder.appModule, provideContextProvider));

    this.provideConnectivityManagerProvider =
        AppModule_ProvideConnectivityManagerFactory.create(
            builder.appModule, provideContextProvider);

    // Cached, so the application, activities, RoomRepository, AppStateManager and PresenceGateway
    // all receive the same performance monitor.
    this.perfAnalyticsMonitorProvider =
        DoubleCheck.provider(PerfAnalyticsMonitor_Factory.create(providePrefsProvider));

    this.provideAppProvider =
        AppModule_ProvideAppFactory.create(builder.appModule);

    // The database helper must be assigned before Hipstor, which is built over it.
    this.provideSqliteOpenHelperProvider =
        DoubleCheck.provider(
            AppModule_ProvideSqliteOpenHelperFactory.create(
                builder.appModule, provideContextProvider));

    this.provideHipstorProvider =
        DoubleCheck.provider(
            AppModule_ProvideHipstorFactory.create(
                builder.appModule, provideSqliteOpenHelperProvider));

    // SimpleCrypto, SessionDataMapper, SessionRepository and SessionManager form a chain in which
    // each step needs the one before. SessionManager also takes crypto and the mapper directly, so
    // it holds the same objects the repository uses.
    this.simpleCryptoProvider =
        DoubleCheck.provider(SimpleCrypto_Factory.create(provideContextProvider));

    this.sessionDataMapperProvider =
        DoubleCheck.provider(SessionDataMapper_Factory.create(simpleCryptoProvider));

    this.sessionRepositoryProvider =
        DoubleCheck.provider(
            SessionRepository_Factory.create(
                provideHipstorProvider, providePrefsProvider, sessionDataMapperProvider));

    this.sessionManagerProvider =
        DoubleCheck.provider(
            SessionManager_Factory.create(
                sessionRepositoryProvider,
                simpleCryptoProvider,
                sessionDataMapperProvider,
                providePrefsProvider));

    // Unscoped: HttpApi holds the scopes it received when it was created, while AIDWebViewWrapper
    // asks the module again on each injection.
    this.provideScopesProvider = AppModule_ProvideScopesFactory.create(builder.appModule);

    // HttpApi needs SessionManager and crypto, so it cannot move above them; everything below that
    // takes httpApiProvider gets this one cached instance.
    this.httpApiProvider =
        DoubleCheck.provider(
            HttpApi_Factory.create(
                providePrefsProvider,
                sessionManagerProvider,
                provideAppProvider,
                simpleCryptoProvider,
                provideScopesProvider));

    // The user, room and emoticon repositories share the single Hipstor; RoomRepository also takes
    // the performance monitor.
    this.userRepositoryProvider =
        DoubleCheck.provider(
            UserRepository_Factory.create(provideContextProvider, provideHipstorProvider));

    this.roomRepositoryProvider =
        DoubleCheck.provider(
            RoomRepository_Factory.create(
                provideAppProvider, provideHipstorProvider, perfAnalyticsMonitorProvider));

    this.emoticonRepositoryProvider =
        DoubleCheck.provider(
            EmoticonRepository_Factory.create(provideAppProvider, provideHipstorProvider));

    // The auth manager comes from AppModule and is built from HttpApi; caching gives the login
    // screens and the signed-in UI the same one.
    this.provideAuthManagerProvider =
        DoubleCheck.provider(
            AppModule_ProvideAuthManagerFactory.create(builder.appModule, httpApiProvider));

    // FeatureManager needs no dependencies but is still cached, so the XMPP service,
    // FileUrlResolver, ConnectionService and FileAttachmentPreview share it.
    this.featureManagerProvider = DoubleCheck.provider(FeatureManager_Factory.create());

    // Each ThreadHelper_Factory.create() here and below yields an unscoped factory, so the XMPP
    // service, PresenceRequestor, PresenceFilterManager, the application and the other takers each
    // get a separate ThreadHelper.
    this.renriVikXmppServiceProvider =
        DoubleCheck.provider(
            RenriVikXmppService_Factory.create(
                provideAppProvider,
                httpApiProvider,
                userRepositoryProvider,
                ThreadHelper_Factory.create(),
                roomRepositoryProvider,
                emoticonRepositoryProvider,
                provideAuthManagerProvider,
                sessionManagerProvider,
                perfAnalyticsMonitorProvider,
                providePrefsProvider,
                featureManagerProvider));

    // PresenceRequestor and PresenceTracker must exist before PresenceFilterManager, which
    // combines them with both repositories.
    this.presenceRequestorProvider =
        DoubleCheck.provider(PresenceRequestor_Factory.create(ThreadHelper_Factory.create()));

    this.presenceTrackerProvider =
        DoubleCheck.provider(PresenceTracker_Factory.create());

    this.presenceFilterManagerProvider =
        DoubleCheck.provider(
            PresenceFilterManager_Factory.create(
                provideAppProvider,
                presenceRequestorProvider,
                ThreadHelper_Factory.create(),
                roomRepositoryProvider,
                userRepositoryProvider,
                presenceTrackerProvider));

    // RepositoryManager groups the cached emoticon, user and room repositories rather than
    // building new ones.
    this.repositoryManagerProvider =
        DoubleCheck.provider(
            RepositoryManager_Factory.create(
                emoticonRepositoryProvider, userRepositoryProvider, roomRepositoryProvider));

    this.autoJoinRepositoryProvider =
        DoubleCheck.provider(
            AutoJoinRepository_Factory.create(provideHipstorProvider, provideAppProvider));

    // System services from AppModule are unscoped: each get() asks the module again.
    this.provideTelephonyManagerProvider =
        AppModule_ProvideTelephonyManagerFactory.create(builder.appModule, provideContextProvider);

    // GCMManager is cached but its wrapper provider is not, so the wrapper provider is wired first
    // and handed over as a provider.
    this.gCMInstanceIDWrapperProvider =
        GCMInstanceIDWrapper_Factory.create(provideAppProvider, providePrefsProvider);

    this.gCMManagerProvider =
        DoubleCheck.provider(GCMManager_Factory.create(provideAppProvider, gCMInstanceIDWrapperProvider));

    // Unscoped: DeviceRegistrar, AvatarUploadActivity, the message list and ImagePickerView each
    // get theirs through separate get() calls on AppModule.
    this.providePermissionRequestManagerProvider =
        AppModule_ProvidePermissionRequestManagerFactory.create(builder.appModule);

    // DeviceRegistrar pulls in the XMPP service, GCMManager and the telephony manager.
    // RenriVikApplication, ConnectionService and LaunchActivity all receive this one cached
    // instance.
    this.deviceRegistrarProvider =
        DoubleCheck.provider(
            DeviceRegistrar_Factory.create(
                renriVikXmppServiceProvider,
                providePrefsProvider,
                provideAppProvider,
                provideTelephonyManagerProvider,
                gCMManagerProvider,
                providePermissionRequestManagerProvider));

    // AppStateManager shares prefs and the performance monitor with the rest of the graph and is
    // needed by UnreadTracker, the notification router and many screens.
    this.appStateManagerProvider =
        DoubleCheck.provider(
            AppStateManager_Factory.create(
                provideAppProvider, providePrefsProvider, perfAnalyticsMonitorProvider));

    this.provideNotificationManagerProvider =
        AppModule_ProvideNotificationManagerFactory.create(builder.appModule, provideContextProvider);

    // AvatarProvider is built from both repositories and is needed by RenriVikNotificationManager,
    // so it is assigned before it.
    this.avatarProvider =
        DoubleCheck.provider(
            AvatarProvider_Factory.create(
                provideAppProvider, roomRepositoryProvider, userRepositoryProvider));

    // Unscoped, but its only consumer is the cached RenriVikNotificationManager.
    this.wearableConnectionManagerProvider =
        WearableConnectionManager_Factory.create(provideContextProvider);

    this.renriVikNotificationManagerProvider =
        DoubleCheck.provider(
            RenriVikNotificationManager_Factory.create(
                provideNotificationManagerProvider,
                providePrefsProvider,
                avatarProvider,
                provideContextProvider,
                wearableConnectionManagerProvider));

    // UnreadTracker needs AppStateManager and RenriVikNotificationManager, so both are assigned
    // above it. ReadStateManager below needs UnreadTracker in turn.
    this.unreadTrackerProvider =
        DoubleCheck.provider(
            UnreadTracker_Factory.create(
                appStateManagerProvider, renriVikNotificationManagerProvider));

    // The analytics provider itself is unscoped. Only RenriVikAnalytics on the next line is cached.
    this.provideAnalyticsProvider =
        AppModule_ProvideAnalyticsProviderFactory.create(
            builder.appModule, RenriVikAnalyticsEventFactory_Factory.create());

    // provideAnalyticsProvider has no consumer in this component other than this cached
    // RenriVikAnalytics.
    this.renriVikAnalyticsProvider =
        DoubleCheck.provider(
            RenriVikAnalytics_Factory.create(provideAppProvider, provideAnalyticsProvider));

    // MessageHistoryUtility must come before FetchManager, which also takes HttpApi, the auto-join
    // repository and the application.
    this.messageHistoryUtilityProvider =
        DoubleCheck.provider(
            MessageHistoryUtility_Factory.create(
                httpApiProvider, userRepositoryProvider, roomRepositoryProvider));

    this.fetchManagerProvider =
        DoubleCheck.provider(
            FetchManager_Factory.create(
                httpApiProvider,
                autoJoinRepositoryProvider,
                messageHistoryUtilityProvider,
                provideAppProvider));

    // UpdateManager needs only HttpApi; it is one of the three pieces ReadStateManager requires.
    this.updateManagerProvider =
        DoubleCheck.provider(UpdateManager_Factory.create(httpApiProvider));

    // Needs UnreadTracker, FetchManager and UpdateManager assigned first. RenriVikApplication, the
    // message list, ChatListener and MessageGateway all share this instance.
    this.readStateManagerProvider =
        DoubleCheck.provider(
            ReadStateManager_Factory.create(
                unreadTrackerProvider, fetchManagerProvider, updateManagerProvider));

    // The tree is read from builder.releaseModule, which build() has filled in even when the
    // caller set none.
    this.provideTreeProvider = ReleaseModule_ProvideTreeFactory.create(builder.releaseModule);

    // Cached with no dependencies; the application, the message list, OpenChatsFragment and the
    // other takers share one AccountFeatureManager.
    this.accountFeatureManagerProvider = DoubleCheck.provider(AccountFeatureManager_Factory.create());

    this.provideAudioManagerProvider =
        AppModule_ProvideAudioManagerFactory.create(builder.appModule, provideContextProvider);

    // Captures the providers now; the application's fields are set only later, from
    // inject(RenriVikApplication).
    this.renriVikApplicationMembersInjector =
        RenriVikApplication_MembersInjector.create(
            providePrefsProvider,
            provideConnectivityManagerProvider,
            perfAnalyticsMonitorProvider,
            renriVikXmppServiceProvider,
            userRepositoryProvider,
            roomRepositoryProvider,
            presenceFilterManagerProvider,
            repositoryManagerProvider,
            autoJoinRepositoryProvider,
            httpApiProvider,
            deviceRegistrarProvider,
            unreadTrackerProvider,
            renriVikNotificationManagerProvider,
            appStateManagerProvider,
            renriVikAnalyticsProvider,
            provideAuthManagerProvider,
            provideHipstorProvider,
            presenceTrackerProvider,
            readStateManagerProvider,
            featureManagerProvider,
            sessionManagerProvider,
            simpleCryptoProvider,
            ThreadHelper_Factory.create(),
            provideTreeProvider,
            accountFeatureManagerProvider,
            provideAudioManagerProvider);

    // BitmapSerializer is unscoped, so AvatarUploadActivity and NavigationDrawerFragment each get
    // their own; BitmapUtils just below is cached and shared.
    this.bitmapSerializerProvider = BitmapSerializer_Factory.create(provideContextProvider);

    this.bitmapUtilsProvider = DoubleCheck.provider(BitmapUtils_Factory.create());

    // Many activity injectors here begin with the same four providers that BaseSignedInActivity's
    // injector takes, notification manager, application, performance monitor and analytics, and
    // then add their own.
    this.avatarUploadActivityMembersInjector =
        AvatarUploadActivity_MembersInjector.create(
            renriVikNotificationManagerProvider,
            provideAppProvider,
            perfAnalyticsMonitorProvider,
            renriVikAnalyticsProvider,
            httpApiProvider,
            bitmapSerializerProvider,
            renriVikXmppServiceProvider,
            bitmapUtilsProvider,
            providePermissionRequestManagerProvider);

    this.shareMediaActivityMembersInjector =
        ShareMediaActivity_MembersInjector.create(
            renriVikNotificationManagerProvider,
            provideAppProvider,
            perfAnalyticsMonitorProvider,
            renriVikAnalyticsProvider,
            providePrefsProvider);

    this.provideIoSchedulerProvider =
        AppModule_ProvideIoSchedulerFactory.create(builder.appModule);

    this.provideMainSchedulerProvider =
        AppModule_ProvideMainSchedulerFactory.create(builder.appModule);

    // The presenter gets both schedulers, prefs and the monitor; EmailSAMLActivity itself receives
    // nothing, as inject(EmailSAMLActivity) shows.
    this.emailSAMLPresenterMembersInjector =
        EmailSAMLPresenter_MembersInjector.create(
            provideIoSchedulerProvider,
            provideMainSchedulerProvider,
            providePrefsProvider,
            perfAnalyticsMonitorProvider);

    this.userInfoDialogMembersInjector =
        UserInfoDialog_MembersInjector.create(
            userRepositoryProvider,
            avatarProvider,
            presenceTrackerProvider,
            renriVikXmppServiceProvider,
            appStateManagerProvider);

    this.shareTargetSelectionDialogMembersInjector =
        ShareTargetSelectionDialog_MembersInjector.create(appStateManagerProvider);

    this.searchHistoryFragmentMembersInjector =
        SearchHistoryFragment_MembersInjector.create(
            provideAppProvider, roomRepositoryProvider, userRepositoryProvider, provideAuthManagerProvider);

    this.homeActivityMembersInjector =
        HomeActivity_MembersInjector.create(
            renriVikNotificationManagerProvider,
            provideAppProvider,
            perfAnalyticsMonitorProvider,
            renriVikAnalyticsProvider,
            gCMManagerProvider,
            repositoryManagerProvider,
            appStateManagerProvider,
            provideAuthManagerProvider,
            providePrefsProvider);

    this.inviteUsersActivityMembersInjector =
        InviteUsersActivity_MembersInjector.create(
            renriVikNotificationManagerProvider,
            provideAppProvider,
            perfAnalyticsMonitorProvider,
            renriVikAnalyticsProvider,
            roomRepositoryProvider,
            userRepositoryProvider,
            autoJoinRepositoryProvider,
            appStateManagerProvider,
            sessionManagerProvider,
            avatarProvider,
            presenceTrackerProvider);

    // QuickReplyActivity does not take the common four activity providers; it takes only avatars,
    // the repository manager and the notification manager.
    this.quickReplyActivityMembersInjector =
        QuickReplyActivity_MembersInjector.create(
            avatarProvider, repositoryManagerProvider, renriVikNotificationManagerProvider);

    this.searchActivityMembersInjector =
        SearchActivity_MembersInjector.create(
            renriVikNotificationManagerProvider,
            provideAppProvider,
            perfAnalyticsMonitorProvider,
            renriVikAnalyticsProvider,
            roomRepositoryProvider,
            userRepositoryProvider,
            autoJoinRepositoryProvider,
            avatarProvider,
            appStateManagerProvider,
            presenceTrackerProvider);

    this.provideInputMethodManagerProvider =
        AppModule_ProvideInputMethodManagerFactory.create(builder.appModule, provideContextProvider);

    this.searchHistoryActivityMembersInjector =
        SearchHistoryActivity_MembersInjector.create(
            renriVikNotificationManagerProvider,
            provideAppProvider,
            perfAnalyticsMonitorProvider,
            renriVikAnalyticsProvider,
            roomRepositoryProvider,
            userRepositoryProvider,
            provideInputMethodManagerProvider);

    // SignedOutActivity takes the XMPP service, auth manager and HttpApi alongside prefs, but not
    // analytics.
    this.signedOutActivityMembersInjector =
        SignedOutActivity_MembersInjector.create(
            provideAppProvider,
            renriVikXmppServiceProvider,
            providePrefsProvider,
            provideAuthManagerProvider,
            renriVikNotificationManagerProvider,
            perfAnalyticsMonitorProvider,
            httpApiProvider);

    // Cached, so every UriHandlerActivity injected by this component shares one UriHandler.
    this.uriHandlerProvider =
        DoubleCheck.provider(
            UriHandler_Factory.create(
                provideAppProvider, roomRepositoryProvider, userRepositoryProvider, provideContextProvider));

    this.uriHandlerActivityMembersInjector =
        UriHandlerActivity_MembersInjector.create(
            appStateManagerProvider, uriHandlerProvider, providePrefsProvider, provideAppProvider);

    this.roomInfoViewMembersInjector =
        RoomInfoView_MembersInjector.create(
            appStateManagerProvider,
            avatarProvider,
            presenceTrackerProvider,
            unreadTrackerProvider,
            userRepositoryProvider,
            httpApiProvider);

    // ChatFragment's injector repeats the six providers of BaseChatFragment's and adds
    // AppStateManager and RepositoryManager. Java picks the inject overload by the argument's
    // declared type, so a ChatFragment passed as a BaseChatFragment gets only the six.
    this.chatFragmentMembersInjector =
        ChatFragment_MembersInjector.create(
            provideAppProvider,
            userRepositoryProvider,
            roomRepositoryProvider,
            unreadTrackerProvider,
            httpApiProvider,
            renriVikXmppServiceProvider,
            appStateManagerProvider,
            repositoryManagerProvider);

    this.baseChatFragmentMembersInjector =
        BaseChatFragment_MembersInjector.create(
            provideAppProvider,
            userRepositoryProvider,
            roomRepositoryProvider,
            unreadTrackerProvider,
            httpApiProvider,
            renriVikXmppServiceProvider);

    // The memory cache must be assigned before both image providers and EmoticonDrawableLoader,
    // which share it.
    this.provideImageMemoryCacheProvider =
        DoubleCheck.provider(
            AppModule_ProvideImageMemoryCacheFactory.create(
                builder.appModule, provideContextProvider));

    this.provideSyncImageProvider =
        DoubleCheck.provider(
            AppModule_ProvideSyncImageProviderFactory.create(
                builder.appModule, provideContextProvider, provideImageMemoryCacheProvider));

    // GlideUtils depends on HttpApi and feeds the BitmapDownloader, which only the async image
    // provider uses.
    this.provideGlideUtilsProvider =
        DoubleCheck.provider(
            AppModule_ProvideGlideUtilsFactory.create(builder.appModule, httpApiProvider));

    this.provideBitmapDownloaderProvider =
        DoubleCheck.provider(
            AppModule_ProvideBitmapDownloaderFactory.create(
                builder.appModule, provideContextProvider, provideGlideUtilsProvider));

    this.provideAsyncImageProvider =
        DoubleCheck.provider(
            AppModule_ProvideAsyncImageProviderFactory.create(
                builder.appModule,
                provideContextProvider,
                provideImageMemoryCacheProvider,
                provideBitmapDownloaderProvider));

    // The matcher's factory builds the matcher from the application and user repository and then
    // runs this injector on it, so both dependencies arrive through the constructor and again
    // through the injected members.
    this.rosterMentionMatcherMembersInjector =
        RosterMentionMatcher_MembersInjector.create(provideAppProvider, userRepositoryProvider);

    this.rosterMentionMatcherProvider =
        DoubleCheck.provider(
            RosterMentionMatcher_Factory.create(
                rosterMentionMatcherMembersInjector, provideAppProvider, userRepositoryProvider));

    // Cached decoder shared by ImageDiskCache and EmoticonDrawableLoader.
    this.emoticonDecoderProvider =
        DoubleCheck.provider(EmoticonDecoder_Factory.create(provideContextProvider));

    // Cached OkHttpClient from AppModule; BinaryDownloader is its only consumer in this component.
    this.provideOkClientProvider =
        DoubleCheck.provider(AppModule_ProvideOkClientFactory.create(builder.appModule));

    this.provideBinaryDownloaderProvider =
        DoubleCheck.provider(
            AppModule_ProvideBinaryDownloaderFactory.create(
                builder.appModule, provideOkClientProvider, provideContextProvider));

    this.imageDiskCacheProvider =
        DoubleCheck.provider(
            ImageDiskCache_Factory.create(provideContextProvider, emoticonDecoderProvider));

    this.emoticonUrlResolverProvider =
        EmoticonUrlResolver_Factory.create(provideContextProvider, providePrefsProvider);

    // EmoticonDrawableLoader draws together downloading, the memory and disk caches, URL
    // resolution and the emoticon repository. The EmoticonProvider and the autocomplete loader in
    // initialize2 both go through this cached loader.
    this.emoticonDrawableLoaderProvider =
        DoubleCheck.provider(
            EmoticonDrawableLoader_Factory.create(
                emoticonDecoderProvider,
                provideContextProvider,
                provideBinaryDownloaderProvider,
                provideImageMemoryCacheProvider,
                imageDiskCacheProvider,
                emoticonUrlResolverProvider,
                emoticonRepositoryProvider));

    this.provideEmoticonProvider =
        DoubleCheck.provider(
            AppModule_ProvideEmoticonProviderFactory.create(
                builder.appModule, emoticonDrawableLoaderProvider));

    // The emoticon and scumbagify matchers both take the cached EmoticonProvider; the code, quote
    // and hex color matchers need only the module.
    this.provideEmoticonMatcherProvider =
        AppModule_ProvideEmoticonMatcherFactory.create(
            builder.appModule, provideEmoticonProvider);

    this.provideCodeMatcherProvider =
        AppModule_ProvideCodeMatcherFactory.create(builder.appModule);

    this.provideScumbagifyMatcherProvider =
        AppModule_ProvideScumbagifyMatcherFactory.create(
            builder.appModule, provideEmoticonProvider);

    this.provideQuoteMatcherProvider =
        AppModule_ProvideQuoteMatcherFactory.create(builder.appModule);

    this.provideHexColorMatcherProvider =
        AppModule_ProvideHexColorMatcherFactory.create(builder.appModule);

    // builder(5, 0) sizes the set builder for five single-value providers and no set-valued ones.
    // Adding a matcher means adding its provider here and raising the first count with it.
    this.setOfSpanMatcherProvider =
        SetFactory.<SpanMatcher>builder(5, 0)
            .addProvider(provideEmoticonMatcherProvider)
            .addProvider(provideCodeMatcherProvider)
            .addProvider(provideScumbagifyMatcherProvider)
            .addProvider(provideQuoteMatcherProvider)
            .addProvider(provideHexColorMatcherProvider)
            .build();

    // With the noOp members injector, the engine gets all eight of its dependencies through its
    // constructor and nothing after it; inject(ChatMessageRenderEngine) uses the same noOp.
    this.chatMessageRenderEngineProvider =
        DoubleCheck.provider(
            ChatMessageRenderEngine_Factory.create(MembersInjectors.<ChatMessageRenderEngine>noOp(),
                provideSyncImageProvider,
                provideAsyncImageProvider,
                provideContextProvider,
                rosterMentionMatcherProvider,
                setOfSpanMatcherProvider,
                provideEmoticonProvider,
                userRepositoryProvider,
                appStateManagerProvider));

    // Cached view factory that takes nothing but the module.
    this.provideMessageViewFactoryProvider =
        DoubleCheck.provider(
            AppModule_ProvideMessageViewFactoryFactory.create(builder.appModule));

    this.provideClipboardManagerProvider =
        AppModule_ProvideClipboardManagerFactory.create(builder.appModule, provideContextProvider);

    // The message repository is built over the same cached Hipstor as the other repositories.
    this.provideMessageRepositoryProvider =
        DoubleCheck.provider(
            AppModule_ProvideMessageRepositoryFactory.create(builder.appModule, provideHipstorProvider));

    // The message list takes eighteen providers, and the first six match BaseChatFragment's
    // injector. The render engine, read state, message repository and roster matcher are cached;
    // the clipboard and permission providers are not.
    this.messageListFragmentMembersInjector =
        MessageListFragment_MembersInjector.create(
            provideAppProvider,
            userRepositoryProvider,
            roomRepositoryProvider,
            unreadTrackerProvider,
            httpApiProvider,
            renriVikXmppServiceProvider,
            repositoryManagerProvider,
            chatMessageRenderEngineProvider,
            appStateManagerProvider,
            accountFeatureManagerProvider,
            readStateManagerProvider,
            provideMessageViewFactoryProvider,
            providePermissionRequestManagerProvider,
            provideClipboardManagerProvider,
            providePrefsProvider,
            presenceTrackerProvider,
            provideMessageRepositoryProvider,
            rosterMentionMatcherProvider);

    this.imagePickerViewMembersInjector =
        ImagePickerView_MembersInjector.create(providePermissionRequestManagerProvider);

    // ChatListFragment's ten providers are the same ten, in the same order, that start
    // OpenChatsFragment's injector below.
    this.chatListFragmentMembersInjector =
        ChatListFragment_MembersInjector.create(
            userRepositoryProvider,
            httpApiProvider,
            roomRepositoryProvider,
            unreadTrackerProvider,
            avatarProvider,
            provideAuthManagerProvider,
            autoJoinRepositoryProvider,
            providePrefsProvider,
            appStateManagerProvider,
            presenceTrackerProvider);

    // Cached resolver shared by FilesList, CoreMessageView, MessageAttachmentPreview and
    // FileViewerSpan.
    this.fileUrlResolverProvider =
        DoubleCheck.provider(
            FileUrlResolver_Factory.create(
                featureManagerProvider,
                httpApiProvider,
                sessionManagerProvider,
                providePrefsProvider));

    this.filesListMembersInjector =
        FilesList_MembersInjector.create(
            provideIoSchedulerProvider,
            provideMainSchedulerProvider,
            fileUrlResolverProvider);

    // Unscoped: each get() builds a fresh snackbar helper from the application and both
    // repositories.
    this.undoRemoveChatHostSnackBarProvider =
        UndoRemoveChatHostSnackBar_Factory.create(
            provideAppProvider, userRepositoryProvider, roomRepositoryProvider);

    // The same ten providers as ChatListFragment's injector, plus the account feature manager, the
    // performance monitor and the snackbar helper.
    this.openChatsFragmentMembersInjector =
        OpenChatsFragment_MembersInjector.create(
            userRepositoryProvider,
            httpApiProvider,
            roomRepositoryProvider,
            unreadTrackerProvider,
            avatarProvider,
            provideAuthManagerProvider,
            autoJoinRepositoryProvider,
            providePrefsProvider,
            appStateManagerProvider,
            presenceTrackerProvider,
            accountFeatureManagerProvider,
            perfAnalyticsMonitorProvider,
            undoRemoveChatHostSnackBarProvider);

    this.createRoomFragmentMembersInjector =
        CreateRoomFragment_MembersInjector.create(httpApiProvider, roomRepositoryProvider);

    this.editMessageDialogFragmentMembersInjector =
        EditMessageDialogFragment_MembersInjector.create(avatarProvider);
  }

  /**
   * Second half of the wiring, run after initialize: the remaining fragment, service, view and
   * login injectors and the XMPP message and gateway chain. It reads providers assigned in
   * initialize, such as HttpApi, prefs, the repositories and ReadStateManager, so it must not run
   * first.
   */
  private void initialize2(final Builder builder) {

    this.roomTopicChangeDialogFragmentMembersInjector =
        RoomTopicChangeDialogFragment_MembersInjector.create(httpApiProvider, provideContextProvider);

    // FilesFragment and LinksFragment take the same two providers in opposite order, following
    // each injector's create signature.
    this.filesFragmentMembersInjector =
        FilesFragment_MembersInjector.create(provideClipboardManagerProvider, repositoryManagerProvider);

    this.linksFragmentMembersInjector =
        LinksFragment_MembersInjector.create(repositoryManagerProvider, provideClipboardManagerProvider);

    this.navigationDrawerFragmentMembersInjector =
        NavigationDrawerFragment_MembersInjector.create(
            provideAppProvider,
            provideAuthManagerProvider,
            appStateManagerProvider,
            bitmapSerializerProvider,
            userRepositoryProvider,
            providePrefsProvider,
            avatarProvider);

    this.inviteConfirmActivityMembersInjector =
        InviteConfirmActivity_MembersInjector.create(
            renriVikNotificationManagerProvider,
            provideAppProvider,
            perfAnalyticsMonitorProvider,
            renriVikAnalyticsProvider,
            renriVikXmppServiceProvider,
            avatarProvider);

    this.settingsActivityMembersInjector =
        SettingsActivity_MembersInjector.create(
            renriVikNotificationManagerProvider,
            provideAppProvider,
            perfAnalyticsMonitorProvider,
            renriVikAnalyticsProvider,
            providePrefsProvider,
            renriVikXmppServiceProvider);

    this.userInfoViewMembersInjector =
        UserInfoView_MembersInjector.create(
            provideAppProvider,
            renriVikXmppServiceProvider,
            ThreadHelper_Factory.create(),
            avatarProvider,
            presenceTrackerProvider,
            userRepositoryProvider);

    this.roomInfoFragmentMembersInjector =
        RoomInfoFragment_MembersInjector.create(provideAppProvider, presenceTrackerProvider);

    this.dismissServiceMembersInjector =
        DismissService_MembersInjector.create(
            renriVikNotificationManagerProvider, providePrefsProvider);

    // Cached helper shared by the notification routing and handling services; it needs the auth
    // manager, HttpApi and the notification manager.
    this.wearableHttpUtilsProvider =
        DoubleCheck.provider(
            WearableHttpUtils_Factory.create(
                provideAuthManagerProvider, httpApiProvider, renriVikNotificationManagerProvider));

    this.notificationRoutingServiceMembersInjector =
        NotificationRoutingService_MembersInjector.create(
            appStateManagerProvider,
            providePrefsProvider,
            userRepositoryProvider,
            roomRepositoryProvider,
            provideNotificationManagerProvider,
            renriVikNotificationManagerProvider,
            wearableHttpUtilsProvider);

    this.notificationHandlerServiceMembersInjector =
        NotificationHandlerService_MembersInjector.create(
            unreadTrackerProvider,
            providePrefsProvider,
            provideNotificationManagerProvider,
            wearableHttpUtilsProvider);

    this.replyIntentServiceMembersInjector =
        ReplyIntentService_MembersInjector.create(
            httpApiProvider, provideNotificationManagerProvider);

    // Gets its own ThreadHelper from a fresh unscoped factory; the XMPP service, HttpApi, Hipstor
    // and auth manager it receives are the cached ones.
    this.connectionServiceMembersInjector =
        ConnectionService_MembersInjector.create(
            provideAppProvider,
            appStateManagerProvider,
            providePrefsProvider,
            renriVikXmppServiceProvider,
            httpApiProvider,
            provideAuthManagerProvider,
            featureManagerProvider,
            ThreadHelper_Factory.create(),
            provideHipstorProvider,
            renriVikAnalyticsProvider,
            deviceRegistrarProvider,
            provideTelephonyManagerProvider,
            provideNotificationManagerProvider);

    // The autocomplete loader works through the same cached EmoticonDrawableLoader as the render
    // path.
    this.emoticonAutocompleteLoaderProvider =
        DoubleCheck.provider(
            EmoticonAutocompleteLoader_Factory.create(emoticonDrawableLoaderProvider));

    // Cached FileUploader shared by ChatInputWidget and UploadRetryHandler.
    this.fileUploaderProvider =
        DoubleCheck.provider(
            FileUploader_Factory.create(
                provideNotificationManagerProvider,
                provideAppProvider,
                repositoryManagerProvider,
                httpApiProvider,
                appStateManagerProvider));

    this.chatInputWidgetMembersInjector =
        ChatInputWidget_MembersInjector.create(
            provideAppProvider,
            emoticonRepositoryProvider,
            emoticonAutocompleteLoaderProvider,
            userRepositoryProvider,
            fileUploaderProvider,
            appStateManagerProvider,
            unreadTrackerProvider,
            avatarProvider,
            presenceTrackerProvider,
            perfAnalyticsMonitorProvider,
            roomRepositoryProvider);

    this.loginViewMembersInjector =
        LoginView_MembersInjector.create(
            providePrefsProvider, provideAuthManagerProvider, simpleCryptoProvider);

    // Cached features client whose only consumer here is ServerDomainView.
    this.provideFeaturesClientProvider =
        DoubleCheck.provider(
            AppModule_ProvideFeaturesClientFactory.create(builder.appModule));

    this.serverDomainViewMembersInjector =
        ServerDomainView_MembersInjector.create(
            providePrefsProvider, provideFeaturesClientProvider, httpApiProvider);

    // Unscoped: each get() builds a new coordinator over the shared AvatarProvider.
    this.comboAvatarViewCoordinatorProvider =
        ComboAvatarViewCoordinator_Factory.create(provideContextProvider, avatarProvider);

    this.codeSnippetMessageViewMembersInjector =
        CodeSnippetMessageView_MembersInjector.create(
            sessionManagerProvider, comboAvatarViewCoordinatorProvider);

    // CoreMessageView is one of the two message views that take no SessionManager; it takes prefs,
    // the user repository and FileUrlResolver.
    this.coreMessageViewMembersInjector =
        CoreMessageView_MembersInjector.create(
            providePrefsProvider, userRepositoryProvider, fileUrlResolverProvider);

    this.headerMessageViewMembersInjector =
        HeaderMessageView_MembersInjector.create(sessionManagerProvider);

    this.integrationMessageViewMembersInjector =
        IntegrationMessageView_MembersInjector.create(
            sessionManagerProvider, comboAvatarViewCoordinatorProvider);

    this.messageAttachmentPreviewMembersInjector =
        MessageAttachmentPreview_MembersInjector.create(
            sessionManagerProvider,
            provideIoSchedulerProvider,
            provideMainSchedulerProvider,
            comboAvatarViewCoordinatorProvider,
            fileUrlResolverProvider);

    this.linkMessageViewMembersInjector =
        LinkMessageView_MembersInjector.create(
            sessionManagerProvider, comboAvatarViewCoordinatorProvider);

    this.twitterMessageViewMembersInjector =
        TwitterMessageView_MembersInjector.create(
            sessionManagerProvider, comboAvatarViewCoordinatorProvider);

    this.messageAttachmentViewMembersInjector =
        MessageAttachmentView_MembersInjector.create(
            sessionManagerProvider, comboAvatarViewCoordinatorProvider);

    // MessageTextView takes only the cached render engine, so all text views share one engine and
    // its span matchers.
    this.messageTextViewMembersInjector =
        MessageTextView_MembersInjector.create(chatMessageRenderEngineProvider);

    this.messageVideoViewMembersInjector =
        MessageVideoView_MembersInjector.create(
            sessionManagerProvider, comboAvatarViewCoordinatorProvider);

    this.regularMessageViewMembersInjector =
        RegularMessageView_MembersInjector.create(
            sessionManagerProvider, comboAvatarViewCoordinatorProvider);

    // The toolbar takes the cached unread and presence trackers, so it sees the same tracker
    // objects as the rest of the UI.
    this.chatHostToolbarMembersInjector =
        ChatHostToolbar_MembersInjector.create(unreadTrackerProvider, presenceTrackerProvider);

    // Takes only the four providers common to the activity injectors; ChatActivity's injector adds
    // AppStateManager, and the overload chosen at the call site decides which one runs.
    this.baseSignedInActivityMembersInjector =
        BaseSignedInActivity_MembersInjector.create(
            renriVikNotificationManagerProvider,
            provideAppProvider,
            perfAnalyticsMonitorProvider,
            renriVikAnalyticsProvider);

    this.chatActivityMembersInjector =
        ChatActivity_MembersInjector.create(
            renriVikNotificationManagerProvider,
            provideAppProvider,
            perfAnalyticsMonitorProvider,
            renriVikAnalyticsProvider,
            appStateManagerProvider);

    this.loginChooserViewMembersInjector =
        LoginChooserView_MembersInjector.create(providePrefsProvider);

    // MessageDataMapper, XmppMessageClient, MessageConfirmationMonitor and MessageClient form a
    // chain of cached objects; each must be assigned before the next, ending in ChatListener.
    this.messageDataMapperProvider =
        DoubleCheck.provider(MessageDataMapper_Factory.create(userRepositoryProvider));

    this.xmppMessageClientProvider =
        DoubleCheck.provider(
            XmppMessageClient_Factory.create(messageDataMapperProvider, renriVikXmppServiceProvider));

    this.messageConfirmationMonitorProvider =
        DoubleCheck.provider(MessageConfirmationMonitor_Factory.create());

    this.messageClientProvider =
        DoubleCheck.provider(
            MessageClient_Factory.create(
                xmppMessageClientProvider,
                roomRepositoryProvider,
                providePrefsProvider,
                messageConfirmationMonitorProvider));

    // ChatListener needs MessageClient and ReadStateManager plus both schedulers, so it is
    // assigned after all of them.
    this.chatListenerProvider =
        ChatListener_Factory.create(
            userRepositoryProvider,
            roomRepositoryProvider,
            provideMessageRepositoryProvider,
            provideAppProvider,
            perfAnalyticsMonitorProvider,
            renriVikXmppServiceProvider,
            httpApiProvider,
            messageClientProvider,
            readStateManagerProvider,
            provideIoSchedulerProvider,
            provideMainSchedulerProvider);

    // Unscoped: each get() builds a new StringResolver from the context.
    this.stringResolverProvider = StringResolver_Factory.create(provideContextProvider);

    // MessageGateway is unscoped, so each get() through the module provider below builds a new
    // gateway.
    this.messageGatewayProvider =
        MessageGateway_Factory.create(
            provideAppProvider,
            stringResolverProvider,
            appStateManagerProvider,
            roomRepositoryProvider,
            userRepositoryProvider,
            unreadTrackerProvider,
            providePrefsProvider,
            sessionManagerProvider,
            readStateManagerProvider);

    this.provideMessageGatewayProvider =
        AppModule_ProvideMessageGatewayFactory.create(builder.appModule, messageGatewayProvider);

    // ChatStateGateway is cached, while MessageGateway and PresenceGateway are not.
    this.chatStateGatewayProvider =
        DoubleCheck.provider(ChatStateGateway_Factory.create(provideAppProvider));

    this.provideChatStateGatewayProvider =
        AppModule_ProvideChatStateGatewayFactory.create(builder.appModule, chatStateGatewayProvider);

    this.presenceGatewayProvider =
        PresenceGateway_Factory.create(
            provideAppProvider,
            providePrefsProvider,
            userRepositoryProvider,
            roomRepositoryProvider,
            presenceTrackerProvider,
            perfAnalyticsMonitorProvider);

    this.providePresenceGatewayProvider =
        AppModule_ProvidePresenceGatewayFactory.create(builder.appModule, presenceGatewayProvider);

    // Collects the three gateways. Each get() calls all three providers, so the message and
    // presence gateways are new each time while the chat state gateway is the cached one.
    this.setOfPacketGatewayProvider =
        SetFactory.<PacketGateway>builder(3, 0)
            .addProvider(provideMessageGatewayProvider)
            .addProvider(provideChatStateGatewayProvider)
            .addProvider(providePresenceGatewayProvider)
            .build();

    // LaunchActivity takes the auth manager, notification manager and DeviceRegistrar alongside
    // prefs.
    this.launchActivityMembersInjector =
        LaunchActivity_MembersInjector.create(
            provideAppProvider,
            providePrefsProvider,
            provideAuthManagerProvider,
            renriVikNotificationManagerProvider,
            perfAnalyticsMonitorProvider,
            deviceRegistrarProvider);

    this.signingInActivityMembersInjector =
        SigningInActivity_MembersInjector.create(
            provideAuthManagerProvider, providePrefsProvider, provideAppProvider);

    this.loginActivityMembersInjector =
        LoginActivity_MembersInjector.create(provideAuthManagerProvider);

    this.loginWebViewActivityMembersInjector =
        LoginWebViewActivity_MembersInjector.create(
            provideAppProvider,
            renriVikXmppServiceProvider,
            providePrefsProvider,
            provideAuthManagerProvider,
            provideIoSchedulerProvider,
            provideMainSchedulerProvider,
            simpleCryptoProvider);

    // AIDWebViewWrapper asks the unscoped Scopes provider, so it does not share HttpApi's scopes
    // object.
    this.aIDWebViewWrapperMembersInjector =
        AIDWebViewWrapper_MembersInjector.create(provideScopesProvider, providePrefsProvider);

    this.serverDomainActivityMembersInjector =
        ServerDomainActivity_MembersInjector.create(provideAuthManagerProvider);

    this.abstractMessageRelativeLayoutMembersInjector =
        AbstractMessageRelativeLayout_MembersInjector.create(sessionManagerProvider);

    this.settingsFragmentMembersInjector =
        SettingsFragment_MembersInjector.create(provideAppProvider, providePrefsProvider, httpApiProvider);

    // UploadRetryHandler and ChatInputWidget share the cached FileUploader.
    this.uploadRetryHandlerMembersInjector =
        UploadRetryHandler_MembersInjector.create(fileUploaderProvider);

    this.fileViewerSpanMembersInjector =
        FileViewerSpan_MembersInjector.create(fileUrlResolverProvider);

    this.codePresenterMembersInjector =
        CodePresenter_MembersInjector.create(
            provideMessageRepositoryProvider,
            provideIoSchedulerProvider,
            provideMainSchedulerProvider);

    // FileAttachmentPreview takes only the cached FeatureManager.
    this.fileAttachmentPreviewMembersInjector =
        FileAttachmentPreview_MembersInjector.create(featureManagerProvider);

    // Each get() on these unscoped providers yields a new GCMInstanceIDWrapper and ThreadHelper,
    // unlike the wrapper GCMManager holds from when it was cached.
    this.registrationIntentServiceMembersInjector =
        RegistrationIntentService_MembersInjector.create(
            providePrefsProvider,
            renriVikXmppServiceProvider,
            ThreadHelper_Factory.create(),
            gCMInstanceIDWrapperProvider);
  }

  /**
   * Fills the application's fields from the captured providers. Any cached service first requested
   * here is created at that point and shared with later injections.
   */
  @Override
  public void inject(RenriVikApplication app) {
    renriVikApplicationMembersInjector.injectMembers(app);
  }

  @Override
  public void inject(AvatarUploadActivity avatarUploadActivity) {
    avatarUploadActivityMembersInjector.injectMembers(avatarUploadActivity);
  }

  @Override
  public void inject(ShareMediaActivity shareMediaActivity) {
    shareMediaActivityMembersInjector.injectMembers(shareMediaActivity);
  }

  /**
   * The no-op injector returns without setting anything on the activity.
   */
  @Override
  public void inject(EmailSAMLActivity emailSAMLActivity) {
    MembersInjectors.<EmailSAMLActivity>noOp().injectMembers(emailSAMLActivity);
  }

  @Override
  public void inject(EmailSAMLPresenter emailSAMLPresenter) {
    emailSAMLPresenterMembersInjector.injectMembers(emailSAMLPresenter);
  }

  @Override
  public void inject(UserInfoDialog userInfoDialog) {
    userInfoDialogMembersInjector.injectMembers(userInfoDialog);
  }

  @Override
  public void inject(ShareTargetSelectionDialog shareTargetSelectionDialog) {
    shareTargetSelectionDialogMembersInjector.injectMembers(shareTargetSelectionDialog);
  }

  @Override
  public void inject(SearchHistoryFragment searchHistoryFragment) {
    searchHistoryFragmentMembersInjector.injectMembers(searchHistoryFragment);
  }

  @Override
  public void inject(HomeActivity homeActivity) {
    homeActivityMembersInjector.injectMembers(homeActivity);
  }

  @Override
  public void inject(InviteUsersActivity inviteUsersActivity) {
    inviteUsersActivityMembersInjector.injectMembers(inviteUsersActivity);
  }

  @Override
  public void inject(QuickReplyActivity quickReplyActivity) {
    quickReplyActivityMembersInjector.injectMembers(quickReplyActivity);
  }

  @Override
  public void inject(SearchActivity searchActivity) {
    searchActivityMembersInjector.injectMembers(searchActivity);
  }

  @Override
  public void inject(SearchHistoryActivity searchHistoryActivity) {
    searchHistoryActivityMembersInjector.injectMembers(searchHistoryActivity);
  }

  @Override
  public void inject(SignedOutActivity signedOutActivity) {
    signedOutActivityMembersInjector.injectMembers(signedOutActivity);
  }

  @Override
  public void inject(UriHandlerActivity uriHandlerActivity) {
    uriHandlerActivityMembersInjector.injectMembers(uriHandlerActivity);
  }

  @Override
  public void inject(RoomInfoView roomInfoView) {
    roomInfoViewMembersInjector.injectMembers(roomInfoView);
  }

  /**
   * Chosen when the declared type is ChatFragment; it also sets the AppStateManager and
   * RepositoryManager dependencies that BaseChatFragment's overload leaves out.
   */
  @Override
  public void inject(ChatFragment chatFragment) {
    chatFragmentMembersInjector.injectMembers(chatFragment);
  }

  /**
   * Takes the six providers shared by the chat fragments; a subclass passed under this declared
   * type gets only these.
   */
  @Override
  public void inject(BaseChatFragment baseChatFragment) {
    baseChatFragmentMembersInjector.injectMembers(baseChatFragment);
  }

  /**
   * Sets the message list's eighteen dependencies, including the shared render engine and
   * ReadStateManager.
   */
  @Override
  public void inject(MessageListFragment messageListFragment) {
    messageListFragmentMembersInjector.injectMembers(messageListFragment);
  }

  @Override
  public void inject(ImagePickerView view) {
    imagePickerViewMembersInjector.injectMembers(view);
  }

  /**
   * No-op: CodeFragment gets nothing from this component.
   */
  @Override
  public void inject(CodeFragment codeFragment) {
    MembersInjectors.<CodeFragment>noOp().injectMembers(codeFragment);
  }

  @Override
  public void inject(ChatListFragment chatListFragment) {
    chatListFragmentMembersInjector.injectMembers(chatListFragment);
  }

  @Override
  public void inject(FilesList filesList) {
    filesListMembersInjector.injectMembers(filesList);
  }

  @Override
  public void inject(OpenChatsFragment openChatsFragment) {
    openChatsFragmentMembersInjector.injectMembers(openChatsFragment);
  }

  @Override
  public void inject(CreateRoomFragment createRoomFragment) {
    createRoomFragmentMembersInjector.injectMembers(createRoomFragment);
  }

  @Override
  public void inject(EditMessageDialogFragment editMessageDialogFragment) {
    editMessageDialogFragmentMembersInjector.injectMembers(editMessageDialogFragment);
  }

  @Override
  public void inject(RoomTopicChangeDialogFragment roomTopicChangeDialogFragment) {
    roomTopicChangeDialogFragmentMembersInjector.injectMembers(roomTopicChangeDialogFragment);
  }

  @Override
  public void inject(FilesFragment filesFragment) {
    filesFragmentMembersInjector.injectMembers(filesFragment);
  }

  @Override
  public void inject(LinksFragment linksFragment) {
    linksFragmentMembersInjector.injectMembers(linksFragment);
  }

  @Override
  public void inject(NavigationDrawerFragment navigationDrawerFragment) {
    navigationDrawerFragmentMembersInjector.injectMembers(navigationDrawerFragment);
  }

  /**
   * No-op: the engine already receives everything through its constructor.
   */
  @Override
  public void inject(ChatMessageRenderEngine chatMessageRenderEngine) {
    MembersInjectors.<ChatMessageRenderEngine>noOp().injectMembers(chatMessageRenderEngine);
  }

  @Override
  public void inject(InviteConfirmActivity inviteConfirmActivity) {
    inviteConfirmActivityMembersInjector.injectMembers(inviteConfirmActivity);
  }

  @Override
  public void inject(SettingsActivity settingsActivity) {
    settingsActivityMembersInjector.injectMembers(settingsActivity);
  }

  @Override
  public void inject(UserInfoView userInfoView) {
    userInfoViewMembersInjector.injectMembers(userInfoView);
  }

  @Override
  public void inject(RoomInfoFragment roomInfoFragment) {
    roomInfoFragmentMembersInjector.injectMembers(roomInfoFragment);
  }

  @Override
  public void inject(DismissService dismissService) {
    dismissServiceMembersInjector.injectMembers(dismissService);
  }

  @Override
  public void inject(NotificationRoutingService routingService) {
    notificationRoutingServiceMembersInjector.injectMembers(routingService);
  }

  @Override
  public void inject(NotificationHandlerService notificationHandlerService) {
    notificationHandlerServiceMembersInjector.injectMembers(notificationHandlerService);
  }

  @Override
  public void inject(ReplyIntentService replyIntentService) {
    replyIntentServiceMembersInjector.injectMembers(replyIntentService);
  }

  @Override
  public void inject(ConnectionService connectionService) {
    connectionServiceMembersInjector.injectMembers(connectionService);
  }

  @Override
  public void inject(ChatInputWidget chatInputWidget) {
    chatInputWidgetMembersInjector.injectMembers(chatInputWidget);
  }

  @Override
  public void inject(LoginView serverLoginView) {
    loginViewMembersInjector.injectMembers(serverLoginView);
  }

  @Override
  public void inject(ServerDomainView serverDomainView) {
    serverDomainViewMembersInjector.injectMembers(serverDomainView);
  }

  @Override
  public void inject(CodeSnippetMessageView codeSnippetMessageView) {
    codeSnippetMessageViewMembersInjector.injectMembers(codeSnippetMessageView);
  }

  @Override
  public void inject(CoreMessageView coreMessageView) {
    coreMessageViewMembersInjector.injectMembers(coreMessageView);
  }

  @Override
  public void inject(HeaderMessageView headerMessageView) {
    headerMessageViewMembersInjector.injectMembers(headerMessageView);
  }

  @Override
  public void inject(IntegrationMessageView integrationMessageView) {
    integrationMessageViewMembersInjector.injectMembers(integrationMessageView);
  }

  @Override
  public void inject(MessageAttachmentPreview messageAttachmentPreview) {
    messageAttachmentPreviewMembersInjector.injectMembers(messageAttachmentPreview);
  }

  @Override
  public void inject(LinkMessageView linkMessageView) {
    linkMessageViewMembersInjector.injectMembers(linkMessageView);
  }

  @Override
  public void inject(TwitterMessageView twitterMessageView) {
    twitterMessageViewMembersInjector.injectMembers(twitterMessageView);
  }

  @Override
  public void inject(MessageAttachmentView messageAttachmentView) {
    messageAttachmentViewMembersInjector.injectMembers(messageAttachmentView);
  }

  @Override
  public void inject(MessageTextView messageTextView) {
    messageTextViewMembersInjector.injectMembers(messageTextView);
  }

  @Override
  public void inject(MessageVideoView messageVideoView) {
    messageVideoViewMembersInjector.injectMembers(messageVideoView);
  }

  @Override
  public void inject(RegularMessageView regularMessageView) {
    regularMessageViewMembersInjector.injectMembers(regularMessageView);
  }

  @Override
  public void inject(ChatHostToolbar chatHostToolbar) {
    chatHostToolbarMembersInjector.injectMembers(chatHostToolbar);
  }

  /**
   * Runs only the four-provider base injector, even when the object is a ChatActivity referenced
   * by its base type.
   */
  @Override
  public void inject(BaseSignedInActivity baseSignedInActivity) {
    baseSignedInActivityMembersInjector.injectMembers(baseSignedInActivity);
  }

  /**
   * Adds AppStateManager on top of the base activity dependencies.
   */
  @Override
  public void inject(ChatActivity chatActivity) {
    chatActivityMembersInjector.injectMembers(chatActivity);
  }

  @Override
  public void inject(LoginChooserView loginChooserView) {
    loginChooserViewMembersInjector.injectMembers(loginChooserView);
  }

  /**
   * Returns a new ChatListener on each call, because chatListenerProvider is unscoped.
   */
  @Override
  public ChatListener getChatListener() {
    return chatListenerProvider.get();
  }

  /**
   * Returns the set built by the SetFactory on each call, holding a new message gateway, a new
   * presence gateway and the cached chat state gateway.
   */
  @Override
  public Set<PacketGateway> getGateways() {
    return setOfPacketGatewayProvider.get();
  }

  @Override
  public void inject(LaunchActivity launchActivity) {
    launchActivityMembersInjector.injectMembers(launchActivity);
  }

  @Override
  public void inject(SigningInActivity signingInActivity) {
    signingInActivityMembersInjector.injectMembers(signingInActivity);
  }

  @Override
  public void inject(LoginActivity serverActivity) {
    loginActivityMembersInjector.injectMembers(serverActivity);
  }

  @Override
  public void inject(LoginWebViewActivity webviewActivity) {
    loginWebViewActivityMembersInjector.injectMembers(webviewActivity);
  }

  @Override
  public void inject(AIDWebViewWrapper aidWebViewWrapper) {
    aIDWebViewWrapperMembersInjector.injectMembers(aidWebViewWrapper);
  }

  @Override
  public void inject(ServerDomainActivity domainActivity) {
    serverDomainActivityMembersInjector.injectMembers(domainActivity);
  }

  /**
   * Sets only SessionManager; a concrete message view passed under this declared type misses the
   * extra dependencies its own overload would set.
   */
  @Override
  public void inject(AbstractMessageRelativeLayout abstractMessageRelativeLayout) {
    abstractMessageRelativeLayoutMembersInjector.injectMembers(abstractMessageRelativeLayout);
  }

  @Override
  public void inject(SettingsFragment settingsFragment) {
    settingsFragmentMembersInjector.injectMembers(settingsFragment);
  }

  /**
   * Gives the retry handler the same cached FileUploader that ChatInputWidget uses.
   */
  @Override
  public void inject(UploadRetryHandler retryHandler) {
    uploadRetryHandlerMembersInjector.injectMembers(retryHandler);
  }

  @Override
  public void inject(FileViewerSpan span) {
    fileViewerSpanMembersInjector.injectMembers(span);
  }

  @Override
  public void inject(CodePresenter presenter) {
    codePresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(FileAttachmentPreview filePreview) {
    fileAttachmentPreviewMembersInjector.injectMembers(filePreview);
  }

  /**
   * Each injection gets a new instance-ID wrapper and ThreadHelper.
   */
  @Override
  public void inject(RegistrationIntentService service) {
    registrationIntentServiceMembersInjector.injectMembers(service);
  }

  /**
   * No-op: the wrapper gets its own dependencies through its factory, not here.
   */
  @Override
  public void inject(GCMInstanceIDWrapper wrapper) {
    MembersInjectors.<GCMInstanceIDWrapper>noOp().injectMembers(wrapper);
  }

  /**
   * Collects the modules before build(). One Builder can call build() repeatedly, and each call
   * gives a new component with its own cached instances but the same module objects.
   */
  public static final class Builder {
    /**
     * Required: build() throws IllegalStateException while this is null.
     */
    private AppModule appModule;

    /**
     * Optional: build() fills in a new ReleaseModule when this is still null.
     */
    private ReleaseModule releaseModule;

    /**
     * Private, so builder() is the only way to get a Builder.
     */
    private Builder() {}

    /**
     * Checks appModule before anything else, so a missing AppModule is reported even when
     * ReleaseModule is missing too; then it sets the default ReleaseModule and builds the
     * component.
     */
    public RenriVikComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (releaseModule == null) {
        // Stored on the builder itself, so a later build() reuses this same default module.
        this.releaseModule = new ReleaseModule();
      }
      return new DaggerRenriVikComponent(this);
    }

    /**
     * Rejects null through Preconditions.checkNotNull, which throws NullPointerException, so a
     * null module never reaches build(). It returns this for chaining, and calling it again
     * replaces the earlier module.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Same null check and chaining as appModule; setting this skips the default ReleaseModule in
     * build().
     */
    public Builder releaseModule(ReleaseModule releaseModule) {
      this.releaseModule = Preconditions.checkNotNull(releaseModule);
      return this;
    }
  }
}
