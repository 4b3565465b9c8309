/*
 * Declares an application-wide component: one void inject overload per application, activity,
 * fragment, presenter, service, view and helper type, each taking an instance that already exists,
 * plus two accessors that hand out a ChatListener and the set of PacketGateway objects. The
 * interface keeps no state, and inject returns nothing. Java picks among the overloads at compile
 * time from the argument's declared type, so a new type that needs members must get its own
 * overload here.
 */
package com.renrivik;

import com.renrivik.activities.AvatarUploadActivity;
import com.renrivik.activities.BaseSignedInActivity;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.InviteConfirmActivity;
import com.renrivik.activities.InviteUsersActivity;
import com.renrivik.activities.QuickReplyActivity;
import com.renrivik.activities.SearchActivity;
import com.renrivik.activities.SearchHistoryActivity;
import com.renrivik.activities.SearchHistoryFragment;
import com.renrivik.activities.SettingsActivity;
import com.renrivik.activities.ShareMediaActivity;
import com.renrivik.activities.SignedOutActivity;
import com.renrivik.activities.UriHandlerActivity;
import com.renrivik.codeview.CodeFragment;
import com.renrivik.codeview.CodePresenter;
import com.renrivik.controls.FilesList;
import com.renrivik.controls.RoomInfoView;
import com.renrivik.controls.UserInfoView;
import com.renrivik.fragment.BaseChatFragment;
import com.renrivik.fragment.ChatFragment;
import com.renrivik.fragment.ChatListFragment;
import com.renrivik.fragment.CreateRoomFragment;
import com.renrivik.fragment.EditMessageDialogFragment;
import com.renrivik.fragment.FilesFragment;
import com.renrivik.fragment.LinksFragment;
import com.renrivik.fragment.MessageListFragment;
import com.renrivik.fragment.NavigationDrawerFragment;
import com.renrivik.fragment.OpenChatsFragment;
import com.renrivik.fragment.RoomInfoFragment;
import com.renrivik.fragment.RoomTopicChangeDialogFragment;
import com.renrivik.fragment.SettingsFragment;
import com.renrivik.fragment.ShareTargetSelectionDialog;
import com.renrivik.fragment.UserInfoDialog;
import com.renrivik.gcm.GCMInstanceIDWrapper;
import com.renrivik.gcm.RegistrationIntentService;
import com.renrivik.login.EmailSAMLActivity;
import com.renrivik.login.EmailSAMLPresenter;
import com.renrivik.login.LaunchActivity;
import com.renrivik.login.LoginActivity;
import com.renrivik.login.LoginWebViewActivity;
import com.renrivik.login.ServerDomainActivity;
import com.renrivik.login.SigningInActivity;
import com.renrivik.render.ChatMessageRenderEngine;
import com.renrivik.render.FileViewerSpan;
import com.renrivik.services.DismissService;
import com.renrivik.services.NotificationHandlerService;
import com.renrivik.services.NotificationRoutingService;
import com.renrivik.services.ReplyIntentService;
import com.renrivik.services.UploadRetryHandler;
import com.renrivik.services.android.ConnectionService;
import com.renrivik.view.ChatHostToolbar;
import com.renrivik.view.ChatInputWidget;
import com.renrivik.view.FileAttachmentPreview;
import com.renrivik.view.ImagePickerView;
import com.renrivik.view.LoginChooserView;
import com.renrivik.view.LoginView;
import com.renrivik.view.login.AIDWebViewWrapper;
import com.renrivik.view.login.ServerDomainView;
import com.renrivik.view.message.AbstractMessageRelativeLayout;
import com.renrivik.view.message.CodeSnippetMessageView;
import com.renrivik.view.message.CoreMessageView;
import com.renrivik.view.message.HeaderMessageView;
import com.renrivik.view.message.IntegrationMessageView;
import com.renrivik.view.message.LinkMessageView;
import com.renrivik.view.message.MessageAttachmentPreview;
import com.renrivik.view.message.MessageAttachmentView;
import com.renrivik.view.message.MessageTextView;
import com.renrivik.view.message.MessageVideoView;
import com.renrivik.view.message.RegularMessageView;
import com.renrivik.view.message.TwitterMessageView;
import com.renrivik.xmpp.gateways.PacketGateway;

import java.util.Set;

public interface AppComponent {
    /**
     * The application object goes through the same kind of call as the screens, so one component
     * serves both process-wide and per-screen objects.
     */
    void inject(RenriVikApplication renriVikApplication);

    void inject(AvatarUploadActivity avatarUploadActivity);

    /**
     * BaseSignedInActivity has an overload of its own, so a reference typed as this class resolves
     * here even when the runtime object is a subclass; a concrete class's overload is used only
     * when the declared type is that class.
     */
    void inject(BaseSignedInActivity baseSignedInActivity);

    void inject(ChatActivity chatActivity);

    void inject(HomeActivity homeActivity);

    void inject(InviteConfirmActivity inviteConfirmActivity);

    void inject(InviteUsersActivity inviteUsersActivity);

    void inject(QuickReplyActivity quickReplyActivity);

    void inject(SearchActivity searchActivity);

    void inject(SearchHistoryActivity searchHistoryActivity);

    void inject(SearchHistoryFragment searchHistoryFragment);

    void inject(SettingsActivity settingsActivity);

    void inject(ShareMediaActivity shareMediaActivity);

    void inject(SignedOutActivity signedOutActivity);

    void inject(UriHandlerActivity uriHandlerActivity);

    /**
     * Presenters such as CodePresenter are listed too, so objects that are not screens or views
     * use the same inject call.
     */
    void inject(CodeFragment codeFragment);

    void inject(CodePresenter codePresenter);

    void inject(FilesList filesList);

    void inject(RoomInfoView roomInfoView);

    void inject(UserInfoView userInfoView);

    /**
     * Both BaseChatFragment and ChatFragment have overloads; if code inside the base class calls
     * inject(this), the static type of this there picks the base overload for every subclass
     * instance.
     */
    void inject(BaseChatFragment baseChatFragment);

    void inject(ChatFragment chatFragment);

    void inject(ChatListFragment chatListFragment);

    void inject(CreateRoomFragment createRoomFragment);

    void inject(EditMessageDialogFragment editMessageDialogFragment);

    void inject(FilesFragment filesFragment);

    void inject(LinksFragment linksFragment);

    void inject(MessageListFragment messageListFragment);

    void inject(NavigationDrawerFragment navigationDrawerFragment);

    void inject(OpenChatsFragment openChatsFragment);

    void inject(RoomInfoFragment roomInfoFragment);

    void inject(RoomTopicChangeDialogFragment roomTopicChangeDialogFragment);

    void inject(SettingsFragment settingsFragment);

    void inject(ShareTargetSelectionDialog shareTargetSelectionDialog);

    void inject(UserInfoDialog userInfoDialog);

    /**
     * Push registration types take members here too, so both the wrapper and the registration
     * service need an instance of this component to be available.
     */
    void inject(GCMInstanceIDWrapper gcmInstanceIDWrapper);

    void inject(RegistrationIntentService registrationIntentService);

    void inject(EmailSAMLActivity emailSAMLActivity);

    void inject(EmailSAMLPresenter emailSAMLPresenter);

    void inject(LaunchActivity launchActivity);

    void inject(LoginActivity loginActivity);

    void inject(LoginWebViewActivity loginWebViewActivity);

    void inject(ServerDomainActivity serverDomainActivity);

    /**
     * The parameter is named loginActivity although its type is SigningInActivity; only the type
     * decides which overload a call selects, and the name has no effect.
     */
    void inject(SigningInActivity loginActivity);

    void inject(ChatMessageRenderEngine chatMessageRenderEngine);

    void inject(FileViewerSpan fileViewerSpan);

    void inject(DismissService dismissService);

    void inject(NotificationHandlerService notificationHandlerService);

    void inject(NotificationRoutingService notificationRoutingService);

    void inject(ReplyIntentService replyIntentService);

    /**
     * UploadRetryHandler is listed with the services; like them, it is passed in after it has been
     * constructed.
     */
    void inject(UploadRetryHandler uploadRetryHandler);

    void inject(ConnectionService connectionService);

    void inject(ChatHostToolbar chatHostToolbar);

    void inject(ChatInputWidget chatInputWidget);

    void inject(FileAttachmentPreview fileAttachmentPreview);

    void inject(ImagePickerView imagePickerView);

    void inject(LoginChooserView loginChooserView);

    void inject(LoginView loginView);

    void inject(AIDWebViewWrapper aidWebViewWrapper);

    void inject(ServerDomainView serverDomainView);

    /**
     * A call written inside the abstract class as inject(this) resolves to this overload for every
     * subclass, since this has the abstract type there; the concrete overloads below are reached
     * only from code typed as those classes.
     */
    void inject(AbstractMessageRelativeLayout abstractMessageRelativeLayout);

    void inject(CodeSnippetMessageView codeSnippetMessageView);

    void inject(CoreMessageView coreMessageView);

    void inject(HeaderMessageView headerMessageView);

    void inject(IntegrationMessageView integrationMessageView);

    void inject(LinkMessageView linkMessageView);

    void inject(MessageAttachmentPreview messageAttachmentPreview);

    void inject(MessageAttachmentView messageAttachmentView);

    void inject(MessageTextView messageTextView);

    void inject(MessageVideoView messageVideoView);

    void inject(RegularMessageView regularMessageView);

    void inject(TwitterMessageView twitterMessageView);

    /**
     * These two accessors return objects instead of working on a passed instance; whether repeated
     * calls give the same ChatListener is decided by the implementing class, not by this
     * interface.
     */
    ChatListener getChatListener();

    /**
     * Being a Set, the result holds no two gateways that are equal by equals, and its iteration
     * order depends on the Set implementation returned, so callers should not rely on it.
     */
    Set<PacketGateway> getGateways();
}
