/*
 * Shows one chat's messages and handles the actions on them. The message repository streams
 * cursors into a MessageAdapter that backs a bottom-stacked RecyclerView. History comes from the
 * chat listener in two ways: a catch-up call when the chat opens or the connection recovers, and
 * older pages when scrolling nears the top. The flags loadingHistory, inRetryState and
 * reachedEndOfHistory control when those older fetches can start. The latest message is marked
 * read only while the fragment is visible and resumed. Callbacks must run in order: onCreate
 * injects, onCreateView and onViewCreated build the views, and onActivityCreated restores the
 * chat, creates the adapter and starts loading.
 */
package com.renrivik.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.atlassian.android.core.logging.Sawyer;
import com.cocosw.bottomsheet.BottomSheet;
import com.renrivik.ChatListener;
import com.renrivik.RenriVikApplication;
import com.renrivik.adapters.MessageAdapter;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsPerformanceEvent;
import com.renrivik.api.HttpApi;
import com.renrivik.beta.R;
import com.renrivik.codeview.CodeActivity;
import com.renrivik.codeview.CodeFragment;
import com.renrivik.controls.MentionAutoCompleter;
import com.renrivik.events.EmoticonsLoadedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.MessageEditRequestedEvent;
import com.renrivik.events.MessageSelectedEvent;
import com.renrivik.events.RoomCreatedEvent;
import com.renrivik.events.RoomParticipantsLoadedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.http.model.RoomParticipantResponse;
import com.renrivik.model.ChatHost;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.OccupantStatus;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.permissions.PermissionRequestManager;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.render.ChatMessageRenderEngine;
import com.renrivik.render.RosterMentionMatcher;
import com.renrivik.repositories.MessageRepository;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.services.AccountFeatureManager;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.readstate.ReadStateManager;
import com.renrivik.util.CrashlyticsErrorLogger;
import com.renrivik.util.CrashlyticsLogErrorAction;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.PatternUtils;
import com.renrivik.util.TopEagerLoadingListener;
import com.renrivik.util.time.EpochTimeUtility;
import com.renrivik.view.ChatInputWidget;
import com.renrivik.view.FileAttachmentPreview;
import com.renrivik.view.QuickReturnRecycleView;
import com.renrivik.view.message.CodeSnippetMessageView;
import com.renrivik.view.message.MessageListViewFactory;
import com.renrivik.view.message.MessageTextView;
import com.newrelic.agent.android.NewRelic;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MessageListFragment extends BaseChatFragment implements TopEagerLoadingListener.Interactor, ChatInputWidget.OnSendButtonPressedListener, FileAttachmentPreview.AttachmentSelectionListener {
    private static final String TAG = MessageListFragment.class.getSimpleName();
    /**
     * Delay in milliseconds before the delete confirmation sheet is posted in
     * attemptToDeleteMessage.
     */
    private static final int BOTTOM_SHEET_ANIMIATION_DELAY = 500;
    /**
     * Passed as the threshold argument to the TopEagerLoadingListener attached in onViewCreated.
     */
    private static final int EAGER_LOADING_THRESHOLD = 30;
    private static final int LIST_NEAR_THE_BOTTOM_THRESHOLD = 3;
    /**
     * The product is 86,400,000, which fits in an int before it is widened to long;
     * messageWithinRange compares message age against it.
     */
    private static final long MESSAGE_EDIT_WINDOW_MILLIS = 24 * 60 * 60 * 1000; // 24 hours

    public RepositoryManager repoManager;
    public ChatMessageRenderEngine renderEngine;
    @BindView(R.id.emptyMessage) MessageTextView emptyMessage;
    @BindView(R.id.emptyMessageImage) ImageView emptyMessageImage;
    @BindView(R.id.emptyMessageView) View emptyMessageView;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    MessageRepository messageRepo;
    ReadStateManager readStateManager;
    HttpApi httpApi;
    RenriVikPrefs prefs;
    MessageListViewFactory messageListViewFactory;
    AppStateManager appState;
    AccountFeatureManager accountFeatureManager;
    ClipboardManager clipboard;
    PermissionRequestManager permissionRequestManager;
    PresenceTracker presenceTracker;
    RosterMentionMatcher rosterMentionMatcher;
    /**
     * Set when an older-history fetch fails; while true, shouldPerformEagerAction returns false
     * until the retry header's click runs onRetryHistory.
     */
    boolean inRetryState;
    private Unbinder unbinder;
    private QuickReturnRecycleView listView;
    private MessageAdapter adapter;
    private ChatInputWidget inputWidget;
    private LinearLayoutManager layoutManager;
    /**
     * Starts true so scrolling cannot trigger an older-history fetch before the first catch-up in
     * requestHistory completes.
     */
    boolean loadingHistory = true;
    /**
     * Set once an older-history fetch reports zero messages, and returned through isEndOfList.
     */
    boolean reachedEndOfHistory = false;
    /**
     * While false, a finished catch-up always scrolls to the last item; after the first one
     * finishes, it scrolls only if the list is already near the bottom.
     */
    boolean historyLoadedOnce = false;
    private MentionAutoCompleter.MentionAutoCompleterListener mentionListener;
    private ChatListener listener;
    /**
     * Nanosecond timestamp taken when catch-up starts; the performance event reports the time
     * elapsed since then.
     */
    private long historyLoadStartTime = 0;
    /**
     * Set when the participants response arrives; the occupant observer builds a custom mention
     * regex only once it is true.
     */
    private boolean isPrivateRoomRosterKnown;
    /**
     * Occupant count used for the last mention regex. Resetting it to zero in onPause makes the
     * next resume rebuild the regex even if the count has not changed.
     */
    private int totalOccupantsCount = 0;
    /**
     * Comes from setUserVisibleHint, or is forced true in onResume in dual-pane layouts; read
     * marking needs it.
     */
    private boolean fragmentVisible;

    /**
     * Runs on the main thread for every cursor the repository emits. The cursor is always swapped
     * in, but empty-view and read-state updates wait until the listener reports that history has
     * caught up.
     */
    private Action1<Cursor> MESSAGES_CHANGED = new Action1<Cursor>() {
        @Override
        public void call(Cursor newCursor) {
            adapter.changeCursor(newCursor);

            if (listener.isHistoryCaughtUp()) { // only act once history has been caught up
                hideEmptyMessageViewIfMessagesPresent();
                sendReadStateOnHistoryComplete();
            }
        }
    };
    /**
     * Holds an activity result that arrives before onViewCreated has created the input widget;
     * onViewCreated replays it and clears it.
     */
    private PendingResult pendingActivityResult;
    private View.OnClickListener retryHistoryClickListener = (View v) -> onRetryHistory();
    /**
     * Dual-pane layouts open the code as a dialog fragment over this screen, and other layouts
     * start CodeActivity. A tap on code_container_more logs MESSAGE_CODE_MORE_TAP, and any other
     * view id logs MESSAGE_CODE_VIEW_TAP.
     */
    private CodeSnippetMessageView.CodeSnippetClickListener codeClickListener = (message, clickedViewId) -> {

        if (getResources().getBoolean(R.bool.is_dual_pane)) {
            FragmentManager manager = getFragmentManager();
            CodeFragment fragment = CodeFragment.newInstance(message.cacheId);
            fragment.show(manager, CodeFragment.class.getSimpleName());
        } else {
            Intent intent = CodeActivity.createIntent(getContext(), jid, message.cacheId);
            startActivity(intent);
        }

        RenriVikAnalyticsEventType type = (clickedViewId == R.id.code_container_more) ? RenriVikAnalyticsEventType.MESSAGE_CODE_MORE_TAP : RenriVikAnalyticsEventType.MESSAGE_CODE_VIEW_TAP;
        new RenriVikAnalyticsEvent(type).post();
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Injection has to run first because later callbacks read prefs, messageRepo, appState and
        // the other collaborator fields, and nothing else in this class assigns them.
        RenriVikApplication.getComponent(this.getContext()).inject(this);
    }

    /**
     * An adapter with no rows reports the room as empty to the read-state manager; otherwise the
     * latest stored message is marked read.
     */
    private void sendReadStateOnHistoryComplete() {
        if (adapter.getCount() == 0) {
            Sawyer.d(TAG, "UNREAD_TRACKING - track empty room - (%s)", getJid());
            readStateManager.markEmptyRoom(getJid());
        } else {

            attemptToMarkLastMessageAsRead("History caught up");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (QuickReturnRecycleView) view.findViewById(R.id.list);
        listView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end makes a short list sit at the bottom and puts the newest messages
        // in view first.
        layoutManager.setStackFromEnd(true);
        listView.setLayoutManager(layoutManager);
        // The listener calls back into this class's Interactor methods to decide when to load
        // older history.
        listView.addOnScrollListener(new TopEagerLoadingListener(this, EAGER_LOADING_THRESHOLD));

        inputWidget = (ChatInputWidget) view.findViewById(R.id.inputWidget);
        inputWidget.getFileAttachmentView().setAttachmentSelectionListener(this);
        inputWidget.getImagePickerView().setAttachmentSelectionListener(this);
        inputWidget.setContentViewGroup((ViewGroup) view.findViewById(R.id.content));
        // In read-only mode the input widget gets the configured read-only URL.
        if (prefs.readOnlyMode().get()) {
            inputWidget.setReadOnlyMode(prefs.readOnlyURL().get());
        }

        // Replays a result that onActivityResult stored while the input widget did not exist yet,
        // then clears it so it is not handled twice.
        if (pendingActivityResult != null) {
            inputWidget.handleActivityResult(pendingActivityResult.requestCode, pendingActivityResult.resultCode, pendingActivityResult.data);
            pendingActivityResult = null;
        }
    }

    /**
     * Used by TopEagerLoadingListener to tell how close the list is to its top.
     */
    @Override
    public int getFirstVisibleItemPosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public boolean shouldPerformEagerAction() {
        // Blocks a new older-history fetch while one is in flight or while the failed-history
        // header is waiting for a retry.
        return !inRetryState && !loadingHistory;
    }

    @Override
    public void onPerformEagerAction() {
        // Set before the fetch starts so that further scroll events cannot start a second
        // concurrent fetch.
        loadingHistory = true;
        fetchAncientHistory();
    }

    @Override
    public boolean isEndOfList() {
        return reachedEndOfHistory;
    }

    /**
     * Only the header is bolded. For example, header "Hi" and message "there" produce "Hi\nthere"
     * with bold on characters 0 to 2; the newline and message stay plain.
     */
    private SpannableString getSpannableMessage(String header, String message) {
        SpannableString styledString = new SpannableString(header + "\n" + message);
        styledString.setSpan(new StyleSpan(Typeface.BOLD), 0, header.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return styledString;
    }

    @Override
    public void onStart() {
        super.onStart();

        // When nested in ChatFragment, the parent's quick-return content hides and shows with
        // scrolling, and top padding keeps the first rows below the action bar.
        ChatFragment parent = (ChatFragment) getParentFragment();
        if (parent != null) {
            listView.setReturningView(parent.getQuickReturnContent());
        }

        if (getParentFragment() instanceof ChatFragment) {
            listView.setPadding(listView.getPaddingLeft(), (int) getResources().getDimension(R.dimen.action_bar_layout_height), listView.getPaddingRight(), listView.getPaddingBottom());
        }

        // Runs on every start, but the sticky event is removed when it is shown, so the invite
        // prompt appears once per room creation.
        showInviteDialogIfNeeded();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Dual-pane layouts set visibility here so that read marking below and in later callbacks
        // can go ahead.
        if (isDualPane()) {
            fragmentVisible = true;
        }

        if (listener != null) {
            if (adapter.getItemCount() > 1) {
                hideEmptyMessageView();
            }
        }

        // Clears the unread count for this chat and records it as the most recently opened chat.
        application.unreadTracker.clear(jid);

        appState.setLatestJid(jid);

        if (fragmentVisible) {
            attemptToMarkLastMessageAsRead("onResume");
        }

        // Both calls run on each resume. The participant request feeds the presence tracker, and
        // the occupant stream then rebuilds the mention regex.
        getRoomParticipantsIfNeeded();
        setRosterMentionMatcherForChatHost();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forces the occupant observer to rebuild the mention regex after the next resume.
        totalOccupantsCount = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Uses the same keys as newInstance; onActivityCreated reads them back only when jid or
        // chatHost is still null.
        bundle.putString("KEY_JID", jid);
        bundle.putParcelable("chatHost", chatHost);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.message_list_view, container, false);
        unbinder = ButterKnife.bind(this, v);

        // Room and one-to-one chats get different empty-state art and text. Other JIDs keep the
        // layout defaults.
        if (JIDUtils.isRoomJid(jid)) {
            emptyMessageImage.setImageDrawable(getResources().getDrawable(R.drawable.blank_chat));
            String header = getResources().getString(R.string.no_one_one_room_chat_header);
            String message = getResources().getString(R.string.no_one_one_room_chat);
            emptyMessage.setText(getSpannableMessage(header, message));
        } else if (JIDUtils.isUserJid(jid)) {
            emptyMessageImage.setImageDrawable(getResources().getDrawable(R.drawable.blank_1_1));

            String s = "";
            if (chatHost != null) {
                // Only the first space-separated word of the name goes into the header,
                // upper-cased: "Ada Lovelace" becomes "ADA". Without a chatHost the name is an
                // empty string.
                s = chatHost.name.split(" ")[0];
            }

            String header = getResources().getString(R.string.no_one_one_chat_header, s.toUpperCase());
            String message = getResources().getString(R.string.no_one_one_chat);
            emptyMessage.setText(getSpannableMessage(header, message));
            // The emoticon text is appended after the spanned header and message.
            emptyMessage.renderAppend(getResources().getString(R.string.no_one_one_chat_emotion), false);
        }

        setupToolbar();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter exists only if onActivityCreated found a chatHost, so it may be null here.
        if (adapter != null) {
            adapter.close();
        }
        // Unbinding nulls the ButterKnife-bound views, which is why requestHistory's completion
        // checks progressBar for null.
        unbinder.unbind();
        Event.eventBus.unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores jid and chatHost from saved state only if they were not already set.
        if (savedInstanceState != null) {
            if (jid == null) jid = savedInstanceState.getString("KEY_JID");
            if (chatHost == null) chatHost = savedInstanceState.getParcelable("chatHost");
        }

        // Without a chatHost, the chat is closed with a deleted-user message, or a deleted-room
        // message when the JID is a room JID; nothing below runs.
        if (chatHost == null) { //We could not find the chat or jid was null, so close the chat

            String errorMessage = getString(R.string.user_deleted_unknown_name);

            if (jid != null && JIDUtils.isRoomJid(jid)) {
                errorMessage = getString(R.string.room_deleted_unknown_name);
            }

            application.closeChatOnError(jid, errorMessage);
        } else {
            NewRelic.setInteractionName(getClass().getSimpleName());

            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            progressBar.setIndeterminate(true);
            // Reuses the application's existing ChatListener for this JID, and joins the chat only
            // if none exists.
            listener = application.getChatListener(jid);

            if (listener == null) {
                listener = application.joinChat(jid);
            }

            inputWidget.setChatListener(listener, chatHost);
            inputWidget.setOnMessageSentListener(this);
            // Passes on whatever mention listener setMentionAutoCompleterListener stored before
            // this point; a later call does not reach the widget.
            inputWidget.setOnMentionAutoCompleterListener(mentionListener);
            adapter = new MessageAdapter(messageListViewFactory, prefs, listener, retryHistoryClickListener, listView, codeClickListener);


            // The cursor is queried on an io thread and delivered on the main thread, where
            // MESSAGES_CHANGED updates the adapter; errors are logged instead of crashing.
            Subscription s = messageRepo.observeCursor(jid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(new CrashlyticsErrorLogger(null))
                    .subscribe(MESSAGES_CHANGED, new CrashlyticsLogErrorAction(TAG, "An error occurred observing messages."));

            // Kept in the shared subscriptions collection together with the other long-lived
            // streams.
            subscriptions.add(s);
            listView.setAdapter(adapter);
            // First marks read whatever is already stored, then fetches missed messages with
            // catch-up.
            attemptToMarkLastMessageAsRead("new start (whatever is in repo)");
            requestHistory();
        }
    }

    /**
     * Private rooms rebuild the mention regex from the live occupant set. One-to-one chats use the
     * other user plus the current user's mention name. Any other host clears the custom regex.
     */
    private void setRosterMentionMatcherForChatHost() {
        if (chatHost != null && JIDUtils.isRoomJid(chatHost.jid) && ((Room) chatHost).isPrivate()) {

            Subscription sub = presenceTracker.observeOccupants(chatHost.jid)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe((Set<OccupantStatus> occupantStatuses) -> {

                        // Rebuilds only when the occupant count has changed since the last applied
                        // regex; a change of members that keeps the count the same is not picked
                        // up.
                        if(occupantStatuses.size() != totalOccupantsCount) {
                            ArrayList<Integer> ids = new ArrayList<>(occupantStatuses.size());
                            for(OccupantStatus o : occupantStatuses) {
                                ids.add(o.getOccupantId());
                            }

                            // Blocks the io thread until the user repository has emitted its final
                            // list for these occupant ids.
                            List<User> participants = userRepository.getUsers(Observable.from(ids.toArray(new Integer[ids.size()]))).toBlocking().last();

                            // The count is stored only when the regex is applied, so emissions
                            // that arrive before the participant response are retried on the next
                            // change.
                            if(isPrivateRoomRosterKnown) {
                                setCustomMentionMatcher(participants);
                                totalOccupantsCount = occupantStatuses.size();
                            }
                        }
                    }, new CrashlyticsLogErrorAction(TAG, "Error Observing Room Occupants setting mention matcher"));

            subscriptions.add(sub);

        } else if(chatHost != null && JIDUtils.isUserJid(chatHost.jid)) {

            //1:1 chat
            userRepository.getUserByUserId(chatHost.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe((User user) -> {
                        List<User> participants = new ArrayList<>(2);
                        participants.add(user);
                        // The current user is added only by mention name, because the regex
                        // builder reads just that field.
                        participants.add(User.newBuilder().mentionName(application.getCurrentSession().user.mentionName).build());

                        setCustomMentionMatcher(participants);
                    }, new CrashlyticsLogErrorAction(TAG, "Unable to set mention matcher"));

        } else {
            // Hosts that are neither rooms nor users fall back to the matcher's default behaviour.
            rosterMentionMatcher.clearCustomRegex();
        }
    }

    /**
     * More than one adapter item hides the empty view. Otherwise the empty view appears and the
     * header is hidden, but only once loading has finished and history has caught up.
     */
    private void hideEmptyMessageViewIfMessagesPresent() {
        if (adapter.getItemCount() > 1) {
            hideEmptyMessageView();
        } else if (progressBar.getVisibility() != View.VISIBLE && listener.isHistoryCaughtUp()) {
            showEmptyMessageView();
            adapter.hideHeader();
        }
    }

    private void hideEmptyMessageView() {
        emptyMessageView.setVisibility(View.GONE);
    }

    private void showEmptyMessageView() {
        emptyMessageView.setVisibility(View.VISIBLE);
    }

    /**
     * The argument keys match those written by onSaveInstanceState and read in onActivityCreated.
     */
    public static MessageListFragment newInstance(ChatHost chatHost, String jid) {
        MessageListFragment fragment = new MessageListFragment();

        Bundle args = new Bundle();
        args.putString("KEY_JID", jid);
        args.putParcelable("chatHost", chatHost);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Only private rooms are queried. Whenever a response arrives, isPrivateRoomRosterKnown is
     * set, even if it has no items; errors are only logged.
     */
    public void getRoomParticipantsIfNeeded() {
        if (chatHost != null && JIDUtils.isRoomJid(chatHost.jid) && ((Room) chatHost).isPrivate()) {
            Observable<RoomParticipantResponse> response = httpApi.rooms().getParticipants(chatHost.id, 1000, 0, true);
            Subscription participantsSub = response.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(roomParticipantResponse -> {
                        isPrivateRoomRosterKnown = true;
                        if (roomParticipantResponse != null && roomParticipantResponse.items != null) {

                            // The room is flagged as having received participants before their ids
                            // are passed to the presence tracker, and only then is the loaded
                            // event posted.
                            presenceTracker.addRoomToListOfRoomsThatHaveReceivedParticipants(chatHost.jid);
                            List<Integer> ids = new ArrayList<>();
                            for (RoomParticipantResponse.RoomParticipant participant : roomParticipantResponse.items) {
                                ids.add(participant.id);
                            }

                            presenceTracker.addOccupants(chatHost.jid, ids, true);

                            new RoomParticipantsLoadedEvent(chatHost.jid).post();
                        }
                    }, throwable -> Sawyer.e(TAG, throwable, "Error getting room participants"));

            subscriptions.add(participantsSub);
        }
    }

    /**
     * Collects each participant's mention name and hands the list to PatternUtils to build the
     * regex that the matcher uses.
     */
    private void setCustomMentionMatcher(List<User> participants) {
        List<String> names = new ArrayList<>(participants.size());
        for (User u : participants) {
            names.add(u.mentionName);
        }
        rosterMentionMatcher.setCustomRegex(PatternUtils.buildMentionRegexForNames(names));
    }

    /**
     * Clears the retry state before refetching, so scroll-driven loading can resume once this
     * fetch completes.
     */
    private void onRetryHistory() {
        inRetryState = false;
        loadingHistory = true;
        fetchAncientHistory();
    }

    /**
     * The loading header is shown first. The page is anchored at the microsEpoch of adapter item
     * 0, or at the current time in microseconds when the adapter is empty.
     */
    private void fetchAncientHistory() {
        adapter.showLoadingHistory();
        Subscription s = listener.fetchOlderHistory((adapter.getCount() > 0) ? adapter.getItem(0).microsEpoch : EpochTimeUtility.getSystemTimeInMicrosEpoch())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        Sawyer.d(TAG, "History fetch onCompleted()");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures that log the user out skip extra logging, and a
                        // NullPointerException is logged at wtf level.
                        if (!httpApi.logoutIfTokenInvalid(e, false)) {
                            if (e instanceof NullPointerException) {
                                Sawyer.wtf(TAG, e, "Failed to refresh");
                            }
                        }

                        // Clearing loadingHistory alone would restart eager loading, so
                        // inRetryState is set too, and it stays set until the user taps retry.
                        loadingHistory = false;
                        adapter.showHistoryFailed();
                        inRetryState = true;
                    }


                    @Override
                    public void onNext(Integer messageCount) {
                        // A page with zero messages marks the end, so isEndOfList reports true
                        // from then on.
                        if (messageCount == 0) {
                            reachedEndOfHistory = true;
                        }
                        adapter.hideHeader();
                        loadingHistory = false;
                    }
                });
        subscriptions.add(s);
    }

    /**
     * Shows a long snackbar with a try-again action, but only while the fragment still has a view.
     */
    private void showError(String error, View.OnClickListener listener) {
        if (getView() != null) {
            Snackbar.make(getView(), error, Snackbar.LENGTH_LONG)
                .setAction(R.string.try_again, listener)
                .setActionTextColor(getResources().getColor(R.color.lime_green)).show();
        }
    }

    /**
     * Shows the progress bar and starts the performance timer before catch-up begins. Both success
     * and failure pass through commonComplete.
     */
    private void requestHistory() {
        loadingHistory = true;
        progressBar.setVisibility(View.VISIBLE);
        historyLoadStartTime = System.nanoTime();

        Subscription s = listener.catchUp().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<RenriVikMessage>>() {
            @Override
            public void onCompleted() {
                // After the first load, keeps the user's scroll position unless they were already
                // near the bottom.
                if (listView.isNearBottomOfList() || !historyLoadedOnce) {
                    listView.scrollToPosition(adapter.getItemCount() - 1);
                }

                commonComplete();
            }

            @Override
            public void onError(Throwable e) {
                if (!httpApi.logoutIfTokenInvalid(e, false)) {
                    Sawyer.wtf(TAG, e, "Failed to load history");
                    // The snackbar's action calls requestHistory again and starts a fresh
                    // catch-up.
                    showError(getString(R.string.history_failed_to_load), (View v) -> requestHistory());
                }

                commonComplete();
            }

            @Override
            public void onNext(List<RenriVikMessage> renriVikMessages) {
                // Reports elapsed nanoseconds since requestHistory started, along with the number
                // of messages caught up.
                new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_HISTORY_LOAD, System.nanoTime() - historyLoadStartTime, renriVikMessages.size()).post();
            }

            private void commonComplete() {
                loadingHistory = false;
                historyLoadedOnce = true;

                // The progress bar is null if the view was destroyed before the catch-up finished,
                // and view updates are skipped in that case.
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                    hideEmptyMessageViewIfMessagesPresent();
                }
            }
        });

        subscriptions.add(s);
    }

    /**
     * Requires read tracking to be enabled and the fragment to be both visible and resumed. The
     * newest stored message is then marked read by id and microsEpoch; the context string only
     * labels the log line.
     */
    private void attemptToMarkLastMessageAsRead(final String contextForLogging) {
        if (readStateManager.isEnabled() && fragmentVisible && isResumed()) {
            messageRepo.latestMessage(getJid())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(renriVikMessage -> {
                        if (renriVikMessage != null) {
                            Sawyer.d(TAG, "UNREAD_TRACKING - %s - (%s, %d)! - %s", contextForLogging, getJid(),
                                    renriVikMessage.microsEpoch, renriVikMessage);

                            readStateManager.markAsRead(getJid(), renriVikMessage.messageId, renriVikMessage.microsEpoch);
                        }
                    });
        }
    }

    /**
     * Rebinds every row so that messages pick up the newly loaded emoticons.
     */
    public void onEventMainThread(EmoticonsLoadedEvent event) {
        adapter.notifyDataSetChanged();
    }

    /**
     * The event bus delivers this handler on a background thread, so the edit request does not
     * block the main thread.
     */
    public void onEventBackgroundThread(MessageEditRequestedEvent messageEditRequestedEvent) {
        listener.editMessage(messageEditRequestedEvent.getRenriVikMessage(), messageEditRequestedEvent.getNewMessage());
    }

    /**
     * A message can be edited only if it exists, is not a tombstone, the account has the EDIT
     * feature, and it was sent from the current user's bare JID.
     */
    private boolean isEditable(RenriVikMessage renriVikMessage) {
        boolean isEditable = false;

        if (renriVikMessage != null && !renriVikMessage.isTombstone()) {
            RenriVikApplication app = (RenriVikApplication) getActivity().getApplicationContext();
            if (accountFeatureManager.hasFeature(AccountFeatureManager.AccountFeature.EDIT) && JIDUtils.equals(renriVikMessage.getFromJid(), app.getCurrentUserBareJid())) {
                isEditable = true;
            }
        }

        return isEditable;
    }

    /**
     * Copy, quote and share are always offered. Edit and delete are removed from the menu unless
     * isEditable passes for the selected message.
     */
    public void onEventMainThread(MessageSelectedEvent event) {
        RenriVikMessage renriVikMessage = event.getMessage();
        String shareableMessage = event.getShareableMessage();

        BottomSheet.Builder messageSheetBuilder = new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog)
            .title(R.string.message_sheet_title)
            .sheet(R.menu.message_menu)
            .listener((DialogInterface dialog, int selection) -> {
                switch (selection) {
                    case R.id.copy_message:
                        copyMessage(shareableMessage, renriVikMessage);
                        break;
                    case R.id.quote_message:
                        quoteMessage(shareableMessage, renriVikMessage);
                        break;
                    case R.id.share_message:
                        shareMessage(shareableMessage, renriVikMessage);
                        break;
                    case R.id.edit_message:
                        attemptToEditMessage(renriVikMessage);
                        break;
                    case R.id.delete_message:
                        attemptToDeleteMessage(renriVikMessage);
                        break;
                    default:
                        Sawyer.e(TAG, "Unknown menu option: %s", selection);
                        break;
                }
            });

        BottomSheet messageSheet = messageSheetBuilder.build();
        if (!isEditable(renriVikMessage)) {
            messageSheet.getMenu().removeItem(R.id.edit_message);
            messageSheet.getMenu().removeItem(R.id.delete_message);
        }

        messageSheet.show();
    }

    /**
     * The sheet has a single item, so any selection deletes the message.
     */
    private void showDeleteConfirmation(RenriVikMessage renriVikMessage) {
        new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog)
            .title(R.string.delete_confirmation_prompt)
            .sheet(0, R.drawable.ic_action_delete, R.string.delete_message)
            .listener((DialogInterface dialog, int which) -> deleteMessage(renriVikMessage))
            .show();
    }

    /**
     * The sticky event is removed before the dialog is shown, so the prompt appears once even
     * though onStart runs repeatedly.
     */
    public void showInviteDialogIfNeeded() {
        RoomCreatedEvent event = Event.eventBus.getStickyEvent(RoomCreatedEvent.class);
        if (event != null) {
            Event.eventBus.removeStickyEvent(event);
            DialogInterface.OnClickListener ocl = (dialogInterface, index) -> startInviteActivity();
            new AlertDialog.Builder(getActivity(), com.pspdfkit.R.style.Theme_AppCompat_Light_Dialog)
                .setTitle(R.string.invite_dialog_title)
                .setMessage(R.string.invite_dialog_text)
                .setPositiveButton(R.string.invite_dialog_invite, ocl)
                .setNegativeButton(R.string.invite_dialog_not_now, null)
                .show();
        }
    }

    @Override
    public void startFileIntent(Intent i, int code) {
        // Started from the hosting activity rather than from this fragment.
        getActivity().startActivityForResult(i, code);
    }

    @Override
    public void startCameraIntent(Intent i, int code) {
        // The camera intent starts only after camera permission is granted; a denial does nothing.
        permissionRequestManager.requestCameraPermission(new PermissionRequestManager.PermissionCallback() {
            @Override
            public void onPermissionDenied() { }

            @Override
            public void onPermissionGranted() {
                getActivity().startActivityForResult(i, code);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 99 is the request code of the invite flow
        if (requestCode == 99 && resultCode == Activity.RESULT_OK && getView() != null) {
            Snackbar.make(getView().findViewById(R.id.coordinator), R.string.invites_sent, Snackbar.LENGTH_LONG).show();
        }

        // Results that arrive before the input widget exists are stored in pendingActivityResult,
        // and onViewCreated replays them.
        if (inputWidget == null) {
            pendingActivityResult = new PendingResult(requestCode, resultCode, data);
        } else {
            inputWidget.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every visible transition logs a tab view, and it marks the latest message read only if
        // the fragment is also resumed.
        fragmentVisible = isVisibleToUser;

        if (fragmentVisible) {
            new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.TABS_CHAT_VIEWED).post();

            if (isResumed()) {
                attemptToMarkLastMessageAsRead("setUserVisible");
            }
        }
    }

    private void copyMessage(String shareableMessage, RenriVikMessage renriVikMessage) {
        ClipData clip;
        // Uses the event's shareable text when it is non-empty, otherwise the message's clipboard
        // form; quoteMessage and shareMessage apply the same choice.
        if (shareableMessage != null && StringUtils.isNotEmpty(shareableMessage)) {
            clip = ClipData.newPlainText("RenriVik Message", shareableMessage);
        } else {
            clip = ClipData.newPlainText("RenriVik Message", renriVikMessage.toClipboardString());
        }
        clipboard.setPrimaryClip(clip);
    }

    private void quoteMessage(String shareableMessage, RenriVikMessage renriVikMessage) {
        if (shareableMessage != null && StringUtils.isNotEmpty(shareableMessage)) {
            // Fills the input with the quote command followed by the chosen text, and does not
            // send it.
            inputWidget.setText("/quote " + shareableMessage);
        } else {
            inputWidget.setText("/quote " + renriVikMessage.toClipboardString());
        }
    }

    private void shareMessage(String shareableMessage, RenriVikMessage renriVikMessage) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        if (shareableMessage != null && StringUtils.isNotEmpty(shareableMessage)) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareableMessage);
        } else {
            sendIntent.putExtra(Intent.EXTRA_TEXT, renriVikMessage.toClipboardString());
        }

        sendIntent.setType("text/plain");
        // Shares as plain text through the system chooser.
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_to)));
    }

    private void attemptToEditMessage(RenriVikMessage renriVikMessage) {
        // Messages outside the edit window get an explanatory dialog instead of the edit dialog.
        if (messageWithinRange(renriVikMessage)) {
            EditMessageDialogFragment.show(getFragmentManager(), renriVikMessage);
        } else {
            showTooOldDialog(false);
        }
    }

    private void attemptToDeleteMessage(RenriVikMessage renriVikMessage) {
        if (messageWithinRange(renriVikMessage)) {
            // 500 ms delay because the BottomSheet view is closing when this event is fired - provides better UX
            new Handler().postDelayed(() -> showDeleteConfirmation(renriVikMessage), BOTTOM_SHEET_ANIMIATION_DELAY);
        } else {
            showTooOldDialog(true);
        }
    }

    /**
     * The absolute difference lets timestamps up to 24 hours in the future pass too. A message 23
     * hours old differs by 82,800,000 ms and passes; one 25 hours old differs by 90,000,000 ms and
     * fails.
     */
    private boolean messageWithinRange(RenriVikMessage renriVikMessage) {
        long now = System.currentTimeMillis();
        return Math.abs(renriVikMessage.getMillisEpoch() - now) < MESSAGE_EDIT_WINDOW_MILLIS;
    }

    /**
     * The flag picks between the delete and the edit versions of the title and message strings.
     */
    private void showTooOldDialog(boolean isDelete) {
        int titleId;
        int messageId;

        if (isDelete) {
            titleId = R.string.delete_too_old_title;
            messageId = R.string.delete_too_old_message;
        } else {
            titleId = R.string.edit_too_old_title;
            messageId = R.string.edit_too_old_message;
        }

        new AlertDialog.Builder(getActivity(), com.pspdfkit.R.style.Theme_AppCompat_Light_Dialog)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void deleteMessage(RenriVikMessage renriVikMessage) {
        listener.deleteMessage(renriVikMessage);
    }

    @Override
    public String getJid() {
        return jid;
    }


    public void setMentionAutoCompleterListener(MentionAutoCompleter.MentionAutoCompleterListener listener) {
        this.mentionListener = listener;
    }

   private boolean isDualPane() {
       return getResources().getBoolean(R.bool.is_dual_pane);
   }

    /**
     * The toolbar badge is marked stale as soon as the connection drops.
     */
    public void onEventMainThread(XMPPConnectionLostEvent event) {
        toolbar.markBadgeAsStale(true, true);
    }

    /**
     * After reconnecting, runs catch-up again, but only if onActivityCreated set up a chat
     * listener.
     */
    @Override
    public void onEventMainThread(FullyConnectedEvent event) {
        if (listener != null) {
            requestHistory();
        }
    }

    @Override
    protected boolean showsToolbar() {
        // The toolbar is hidden when nested in ChatFragment, since that parent supplies the action
        // bar area that onStart pads for.
        return !(getParentFragment() instanceof ChatFragment);
    }

    @Override
    protected boolean showsNavigationIcon() {
        return !isDualPane();
    }

    @Override
    protected boolean showsToolbarPresence() {
        return !isDualPane();
    }

    @Override
    protected int getMenuId() {
        // Rooms and one-to-one chats use separate menus.
        return JIDUtils.isRoomJid(getJid()) ? R.menu.chat_room_menu : R.menu.chat_user_menu;
    }

    @Override
    public void onSendButtonPressed() {
        // The list is scrolled to its last item after a send.
        if (listView != null) {
            listView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Holds the three onActivityResult arguments until onViewCreated can pass them to the input
     * widget.
     */
    private class PendingResult {
        final int requestCode;
        final int resultCode;
        final Intent data;

        public PendingResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
