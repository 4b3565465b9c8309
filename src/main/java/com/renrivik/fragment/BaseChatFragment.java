/*
 * Shared base for chat screens with either a user or a room, identified by a JID taken from the
 * fragment arguments. onCreate injects the dependencies and reads the arguments, onViewCreated
 * binds the toolbar, and onDestroyView unbinds it. setupToolbar resolves the chat host through
 * blocking repository lookups and, on dual-pane layouts, inflates the subclass menu. Menu item
 * visibility is then adjusted by permission checks that run on an IO thread and report back on the
 * main thread. Toolbar clicks go through onOptionSelected, which handles navigation, the info
 * dialogs, invite, leave, archive and delete. Between onStart and onStop the fragment is
 * registered on the event bus, so a FullyConnectedEvent rebuilds the dual-pane menu.
 */
package com.renrivik.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.InviteUsersActivity;
import com.renrivik.activities.SearchHistoryActivity;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.api.HttpApi;
import com.renrivik.beta.R;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.model.ChatHost;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.Room;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.KeyboardUtils;
import com.renrivik.view.ChatHostToolbar;
import com.renrivik.xmpp.RenriVikXmppService;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class BaseChatFragment extends BaseFragment {
    /**
     * Argument keys read in onCreate. getArguments() must be non-null when the fragment is
     * created.
     */
    protected static final String KEY_CHAT_HOST = "chatHost";
    protected static final String KEY_JID = "KEY_JID";
    private static final String TAG = BaseChatFragment.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult when the invite screen opens.
     */
    protected final static int REQUEST_CODE_INVITE_USERS = 99;

    /**
     * Starts as the parcelable from the arguments and is replaced by a repository lookup whenever
     * setupToolbar runs. The files, links, members and profile dialogs use this field rather than
     * looking it up again.
     */
    protected ChatHost chatHost;
    /**
     * Either a user or a room JID. Room lookups use its bare form.
     */
    protected String jid;

    @Inject RoomRepository roomRepository;
    @Inject UserRepository userRepository;
    @Inject HttpApi httpApi;
    @Inject RenriVikXmppService xmppApi;
    @Inject UnreadTracker unreadTracker;

    /**
     * Set by ButterKnife.bind in onViewCreated and cleared to null by unbind in onDestroyView.
     */
    @BindView(R.id.message_list_fragment_toolbar) public ChatHostToolbar toolbar;


    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen before any repository or API field is used.
        RenriVikApplication.getComponent(getContext()).inject(this);
        chatHost = getArguments().getParcelable(KEY_CHAT_HOST);
        jid = getArguments().getString(KEY_JID);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is bound against this fragment's view. The returned Unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because of this registration, FullyConnectedEvent only reaches the fragment between
        // onStart and onStop.
        Event.eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Event.eventBus.unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // need to re-setup toolbar if device rotates
        if (toolbar != null) {
            setupToolbar();
        }
    }

    /**
     * Needs the bound toolbar. The chat host is looked up again, blocking the calling thread. If
     * the lookup finds no host, the toolbar still shows but the menu is not built and no click
     * listener is attached.
     */
    public void setupToolbar() {
        if (showsToolbar()) {
            toolbar.setVisibility(View.VISIBLE);

            if (!showsNavigationIcon()) {
                toolbar.setupToolbarForTablet();
            }

            chatHost = getChatHostForJid(jid);
            toolbar.setChatHost(chatHost);

            if (chatHost != null) {
                setupVideoAndAudioChatOptions();

                toolbar.setOnMenuItemClickListener(menuClickListener);
            }
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    private void setupVideoAndAudioChatOptions() {
        // The menu is cleared and inflated again, so repeated calls after rotation or a
        // FullyConnectedEvent do not duplicate items. Single-pane layouts keep whatever menu they
        // already had.
        if (getResources().getBoolean(R.bool.is_dual_pane)) {
            Menu menu = toolbar.getMenu();
            menu.clear();
            getActivity().getMenuInflater().inflate(getMenuId(), menu);
            setupMenuOptionsState(menu);
        }
    }

    /**
     * Shared listener that routes every toolbar item click to onOptionSelected.
     */
    public final Toolbar.OnMenuItemClickListener menuClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            return onOptionSelected(menuItem.getItemId());
        }
    };

    /**
     * Both checks run only when the menu has an invite item. The invite item stays hidden until
     * the async check completes. The two subscriptions are independent and may finish in either
     * order, each updating only its own items.
     */
    protected void setupMenuOptionsState(Menu menu) {
       
        final MenuItem inviteItem = menu.findItem(R.id.chat_invite_people);
        final MenuItem leaveItem = menu.findItem(R.id.chat_leave);
        final MenuItem deleteRoom = menu.findItem(R.id.chat_delete_room);
        final MenuItem changeTopic = menu.findItem(R.id.chat_change_topic);
        final MenuItem archiveRoom = menu.findItem(R.id.chat_archive_room);

        if (inviteItem != null) {
            inviteItem.setVisible(false);

            // are we in a chat or a room?
            canInvite()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override public void call(Boolean canInvite) {
                            // Rooms get the leave-room title and the topic option, with invite
                            // shown if allowed. One-to-one chats get the leave-chat title and
                            // neither option.
                            if (JIDUtils.isRoomJid(jid)) {
                                leaveItem.setTitle(R.string.leave_room);
                                changeTopic.setVisible(true);

                                inviteItem.setVisible(canInvite);
                            } else {
                                leaveItem.setTitle(R.string.leave_chat);
                                changeTopic.setVisible(false);
                                inviteItem.setVisible(false);
                            }
                        }
                    });

            // Are you a room owner?
            isRoomOwner()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isRoomOwner) {
                            if (JIDUtils.isRoomJid(jid)) {
                                deleteRoom.setVisible(isRoomOwner);
                                // The archive item is hidden in every case in this callback.
                                archiveRoom.setVisible(false);
                            } else {
                                deleteRoom.setVisible(false);
                                archiveRoom.setVisible(false);
                            }
                        }
                    });
        }

        leaveItem.setVisible(true);
    }

    /**
     * The lookup runs when subscribed, on the IO scheduler chosen by the caller. A non-room JID, a
     * missing room, a missing session or a session without a user all give false. Only a fully
     * resolved room and user defer to canInviteToRoom.
     */
    private Single<Boolean> canInvite() {
        return Single.create(new Single.OnSubscribe<Boolean>() {
            @Override
            public void call(SingleSubscriber<? super Boolean> singleSubscriber) {
                if (!JIDUtils.isRoomJid(jid)) {
                    singleSubscriber.onSuccess(false);
                } else {
                    RenriVikSession session = application.getCurrentSession();
                    // Blocks until the repository emits, and yields null if it completes without a
                    // value.
                    Room room = roomRepository.get(JIDUtils.bare(jid)).toBlocking().firstOrDefault(null);

                    if (room == null || session == null || session.user == null) {
                        singleSubscriber.onSuccess(false);
                    } else {
                        singleSubscriber.onSuccess(session.user.canInviteToRoom(room));
                    }
                }
            }
        });
    }

    /**
     * Same resolution as canInvite, but the final answer comes from isRoomOwner.
     */
    private Single<Boolean> isRoomOwner() {
        return Single.create(new Single.OnSubscribe<Boolean>() {
            @Override
            public void call(SingleSubscriber<? super Boolean> singleSubscriber) {
                if (!JIDUtils.isRoomJid(jid)) {
                    singleSubscriber.onSuccess(false);
                } else {
                    RenriVikSession session = application.getCurrentSession();
                    Room room = roomRepository.get(JIDUtils.bare(jid)).toBlocking().firstOrDefault(null);

                    if (room == null || session == null || session.user == null) {
                        singleSubscriber.onSuccess(false);
                    } else {
                        singleSubscriber.onSuccess(session.user.isRoomOwner(room));
                    }
                }
            }
        });
    }

    /**
     * When false, setupToolbar hides the toolbar completely.
     */
    abstract protected boolean showsToolbar();
    /**
     * When false, the toolbar is set up for the tablet layout.
     */
    abstract protected boolean showsNavigationIcon();
    abstract protected boolean showsToolbarPresence();
    /**
     * Menu resource inflated into the toolbar on dual-pane layouts.
     */
    abstract protected int getMenuId();

    /**
     * User JIDs are looked up in the user repository by the full JID, and any other JID in the
     * room repository by its bare form. The call blocks until the first value arrives and returns
     * null if there is none.
     */
    public ChatHost getChatHostForJid(String jid) {
        ChatHost chatHost = JIDUtils.isUserJid(jid)
                ? userRepository.getUserInfo(jid).toBlocking().firstOrDefault(null)
                : roomRepository.get(JIDUtils.bare(jid)).toBlocking().firstOrDefault(null);

        return chatHost;
    }

    protected void startInviteActivity() {
        final ChatHost chatHost = getChatHostForJid(jid);
        // The host name is read without a null check, so a host must be found for this JID.
        Intent intent = InviteUsersActivity.createIntent(getActivity(), chatHost.name, jid);
        startActivityForResult(intent, REQUEST_CODE_INVITE_USERS);
    }

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getActivity());
    }

    /**
     * Returns true for every id listed here and false for any other id, which leaves that id
     * unhandled for the toolbar.
     */
    private boolean onOptionSelected(int menuId) {
        boolean hasEventBeenHandled = false;
        switch (menuId) {
            case android.R.id.home:
                // create an intent to go up to HomeActivity
                Intent homeIntent = HomeActivity.createIntent(getContext());

                // Navigates up within the existing task when up would recreate the task or this
                // activity is not the task root. Otherwise it builds a fresh task that starts at
                // HomeActivity.
                if (NavUtils.shouldUpRecreateTask(getActivity(), homeIntent) || !getActivity().isTaskRoot()) {
                    NavUtils.navigateUpTo(getActivity(), homeIntent);
                } else {
                    TaskStackBuilder.create(getActivity())
                            .addNextIntent(homeIntent)
                            .startActivities();
                }

                hasEventBeenHandled = true;
                break;
            case R.id.chat_search_option:
                Intent i = SearchHistoryActivity.createIntent(getActivity(), jid);
                startActivity(i);

                hasEventBeenHandled = true;
                break;
            case R.id.chat_files:
                // On phones no dialog opens, but the click is still reported as handled. The same
                // holds for the links and members items.
                if (getResources().getBoolean(R.bool.is_tablet)) {
                    FragmentManager fm = getFragmentManager();
                    FilesFragment filesFragment = FilesFragment.newInstance(this.chatHost);
                    filesFragment.show(fm, FilesFragment.class.getSimpleName());

                    RenriVikAnalyticsEvent event = new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.TABS_FILES_VIEWED);
                    event.post();
                }
                hasEventBeenHandled = true;
                break;
            case R.id.chat_links:
                if (getResources().getBoolean(R.bool.is_tablet)) {
                    FragmentManager fm = getFragmentManager();
                    LinksFragment linksFragment = LinksFragment.newInstance(this.chatHost);
                    linksFragment.show(fm, LinksFragment.class.getSimpleName());

                    RenriVikAnalyticsEvent event = new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.TABS_LINKS_VIEWED);
                    event.post();
                }
                hasEventBeenHandled = true;
                break;
            case R.id.chat_members:
                if (getResources().getBoolean(R.bool.is_tablet)) {
                    FragmentManager fm = getFragmentManager();
                    RoomInfoFragment roomInfoFragment = RoomInfoFragment.newInstance(this.chatHost);
                    roomInfoFragment.show(fm, RoomInfoFragment.class.getSimpleName());

                    RenriVikAnalyticsEvent event = new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.TABS_INFO_VIEWED);
                    event.post();
                }
                hasEventBeenHandled = true;
                break;
            case R.id.chat_invite_people:
                startInviteActivity();
                hasEventBeenHandled = true;
                break;
            case R.id.chat_leave:
                // On dual-pane layouts the chat closes without a message and the activity stays
                // open. Otherwise a left message is built, with different text for a room and for
                // a one-to-one chat, and the activity finishes.
                if (getResources().getBoolean(R.bool.is_dual_pane)) {
                    application.closeChatTouched(getJid());
                } else {
                    if (JIDUtils.isRoomJid(jid)) {
                        application.closeChatTouched(getJid(), getString(R.string.you_left,
                                getChatHostForJid(jid).name));
                    } else {
                        application.closeChatTouched(getJid(), getString(R.string.you_left_the_chat_with,
                                getChatHostForJid(jid).name));
                    }

                    getActivity().finish();
                }
                hasEventBeenHandled = true;
                break;
            case R.id.chat_change_topic: {
                RoomTopicChangeDialogFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(),
                        (Room) getChatHostForJid(jid));
                hasEventBeenHandled = true;
                break;
            }
            case R.id.chat_archive_room:
                application.archiveRoom(getChatHostForJid(jid));
                hasEventBeenHandled = true;
                break;
            case R.id.chat_delete_room: {
                // The chat is closed locally before the delete request is sent. The request runs
                // on the IO scheduler, its result is only logged on the main thread, and the UI is
                // not restored if it fails.
                application.closeChatTouched(getJid(), getString(R.string.you_deleted, getChatHostForJid(jid).name));
                httpApi.rooms().delete(getChatHostForJid(jid).id)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                Sawyer.d(TAG, "Room Deleted");
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Sawyer.e(TAG, throwable, "Error delete room");
                            }
                        });
                hasEventBeenHandled = true;
                break;
            }
            // Unlike files, links and members, the profile dialog opens on any device size.
            case R.id.chat_profile: {
                FragmentManager fm = getFragmentManager();
                UserInfoFragment userInfoFragment = UserInfoFragment.newInstance(this.chatHost);
                userInfoFragment.show(fm, UserInfoFragment.class.getSimpleName());

                RenriVikAnalyticsEvent event = new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.TABS_INFO_VIEWED);
                event.post();
                hasEventBeenHandled = true;
                break;
            }
        }

        return hasEventBeenHandled;
    }

    /**
     * Called through the event bus registration made in onStart. It rebuilds the dual-pane menu so
     * that item states are recomputed once the connection is complete.
     */
    public void onEventMainThread(FullyConnectedEvent e) {
        setupVideoAndAudioChatOptions();
    }

    public String getJid() {
        return jid;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, toolbar is null until the next onViewCreated.
        unbinder.unbind();
    }
}
