/*
 * Shows rooms and people in one ListView by stacking two ChatHostCellAdapters in a MergeAdapter,
 * rooms above people, each section added only when the subclass asks for it. When the view is
 * created it subscribes to the room and user repositories on an IO thread. Each list they emit is
 * stored on the main thread, and both adapters are then refilled from the stored lists. Refilling
 * keeps only open chats when the subclass asks for that, sorts by name, and replaces the adapter
 * contents. Event-bus events received between onStart and onStop trigger refills or redraws, and
 * swipe dismissal closes chats through the application.
 */
package com.renrivik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.renrivik.RenriVikApplication;
import com.renrivik.api.HttpApi;
import com.renrivik.beta.R;
import com.renrivik.controls.ChatHostCellAdapter;
import com.renrivik.controls.SwipeDismissListViewTouchListener;
import com.renrivik.events.ChatsChangedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.PresenceChangedEvent;
import com.renrivik.events.UnreadCountChangedEvent;
import com.renrivik.events.UnreadMentionCountChangedEvent;
import com.renrivik.model.ChatHost;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.LogErrorAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * List of chats: rooms first, then people, each row with its presence and unread count.
 * Subclasses choose what is listed, and whether a row can be swiped away to close its chat.
 */
public abstract class ChatListFragment extends Fragment implements AdapterView.OnItemClickListener,
        SwipeDismissListViewTouchListener.DismissCallbacks {
    private static final String TAG = ChatListFragment.class.getSimpleName();

    @Inject UserRepository userRepository;
    @Inject HttpApi httpApi;
    @Inject RoomRepository roomRepository;
    @Inject UnreadTracker unreadTracker;
    @Inject AvatarProvider avatarProvider;
    @Inject AuthenticationManager authManager;
    @Inject AutoJoinRepository autoJoinRepository;
    @Inject RenriVikPrefs prefs;
    @Inject AppStateManager appState;
    @Inject PresenceTracker presenceTracker;

    /**
     * Created in onViewCreated and null before it; both are always created together, even when a
     * section is hidden.
     */
    ChatHostCellAdapter roomAdapter;
    ChatHostCellAdapter userAdapter;

    private ListView listView;
    private ChatClickListener clickListener;
    private CompositeSubscription viewSubscriptions;
    /**
     * Starts empty so that a showChats from onStart before the first emission fills empty adapters
     * instead of iterating null.
     */
    private List<? extends ChatHost> allRooms = Collections.emptyList();
    private List<? extends ChatHost> allUsers = Collections.emptyList();

    public interface ChatClickListener {
        void onChatClick(String jid);
    }

    public abstract boolean usesFastScrolling();

    public abstract boolean showsActiveChatsOnly();

    public abstract boolean isDismissible();

    public abstract boolean getShowUsers();

    public abstract boolean getShowRooms();

    public abstract boolean showUnreadCounts();

    /**
     * Hook run after each room list emission, once the adapters have been refilled; the default
     * does nothing.
     */
    public void roomsLoaded() {
    }

    /**
     * Hook run after each user list emission, once the adapters have been refilled; the default
     * does nothing.
     */
    public void usersLoaded() {
    }

    public void setClickListener(ChatClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Redraws the rows so that the focused chat is marked in dual pane.
     */
    public void notifyFocusedChatChanged() {
        // Both adapters are assigned together, so checking one guards both; before the view exists
        // this does nothing.
        if (roomAdapter != null) {
            roomAdapter.notifyDataSetChanged();
            userAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens here, before onViewCreated and onStart use the repositories and
        // trackers.
        RenriVikApplication.getComponent(getContext()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code, and the id lets onViewCreated find it again by
        // R.id.chat_list.
        ListView list = new ListView(getContext());
        list.setId(R.id.chat_list);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both adapters are needed even when a section is hidden, because showChats and the event
        // handlers fill and notify both unconditionally.
        roomAdapter = newAdapter();
        userAdapter = newAdapter();
        MergeAdapter adapter = new MergeAdapter();
        // The order of addAdapter calls sets the order on screen, so rooms come before people.
        if (getShowRooms()) {
            adapter.addAdapter(roomAdapter);
        }
        if (getShowUsers()) {
            adapter.addAdapter(userAdapter);
        }

        listView = (ListView) view.findViewById(R.id.chat_list);
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(usesFastScrolling());
        listView.setOnItemClickListener(this);
        if (isDismissible()) {
            // Passing this as the callbacks routes swipes to canDismiss and onDismiss below.
            SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(getContext(), listView, this);
            listView.setOnTouchListener(touchListener);
            listView.setOnScrollListener(touchListener.makeScrollListener());
        }

        // A fresh composite is made for each view, because onDestroyView unsubscribes the previous
        // one.
        viewSubscriptions = new CompositeSubscription();
        if (getShowRooms()) {
            // Repository work runs on the IO scheduler and results arrive on the main thread,
            // because showChats touches the adapters.
            viewSubscriptions.add(roomRepository.observe()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<? extends ChatHost>>() {
                        @Override
                        public void call(List<? extends ChatHost> rooms) {
                            // Only the room list is replaced; showChats refills the user section
                            // from its last stored list too.
                            allRooms = rooms;
                            showChats();
                            roomsLoaded();
                        }
                    }, new LogErrorAction(TAG, "Failed to load rooms")));
        }
        if (getShowUsers()) {
            viewSubscriptions.add(userRepository.observe()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<? extends ChatHost>>() {
                        @Override
                        public void call(List<? extends ChatHost> users) {
                            allUsers = users;
                            showChats();
                            usersLoaded();
                        }
                    }, new LogErrorAction(TAG, "Failed to load users")));
        }
    }

    private ChatHostCellAdapter newAdapter() {
        ChatHostCellAdapter adapter = new ChatHostCellAdapter(getContext(), appState, presenceTracker,
                new ArrayList<ChatHost>(), avatarProvider);
        adapter.setUnreadTracker(unreadTracker);
        adapter.setUnreadEnabled(showUnreadCounts());
        adapter.setFastScrollEnabled(usesFastScrolling());
        return adapter;
    }

    /**
     * Fills both adapters from the last loaded rooms and people, sorted by name and, for the open
     * chats list, narrowed to the chats that are open now.
     */
    void showChats() {
        // Both the active-chat keys and each host jid pass through JIDUtils.bare, so they are
        // compared in the same form.
        Set<String> openJids = new HashSet<>();
        for (String jid : ((RenriVikApplication) getContext().getApplicationContext()).getActiveChatsCopy().keySet()) {
            openJids.add(JIDUtils.bare(jid));
        }
        fill(roomAdapter, allRooms, openJids);
        fill(userAdapter, allUsers, openJids);
    }

    private void fill(ChatHostCellAdapter adapter, List<? extends ChatHost> hosts, Set<String> openJids) {
        List<ChatHost> shown = new ArrayList<>();
        for (ChatHost host : hosts) {
            // When showsActiveChatsOnly is false, every host is shown. Otherwise only hosts whose
            // jid matches an open chat are shown.
            if (!showsActiveChatsOnly() || openJids.contains(JIDUtils.bare(host.jid))) {
                shown.add(host);
            }
        }
        Collections.sort(shown, new Comparator<ChatHost>() {
            @Override
            public int compare(ChatHost a, ChatHost b) {
                // String.valueOf turns a null name into "null", so sorting never throws. For
                // example, "bob", "Alice" and null sort as "Alice", "bob", then the null name,
                // since b comes before n.
                return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.name), String.valueOf(b.name));
            }
        });
        // Notifying is turned off so that clear and addAll do not each redraw; the single notify
        // comes after the sections are rebuilt.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(shown);
        // The sections are rebuilt before the notify, so the fast-scroll index matches the new
        // rows.
        adapter.refreshFastScrollSections();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only while the fragment is started; the refill here picks up chat
        // changes missed while it was stopped.
        Event.eventBus.register(this);
        showChats();
    }

    @Override
    public void onStop() {
        super.onStop();
        Event.eventBus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the repository subscriptions with the view, so no emission refills adapters of a
        // destroyed list.
        viewSubscriptions.unsubscribe();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The merge adapter returns the item from whichever section holds the position; a null
        // item or a missing listener makes the click do nothing.
        ChatHost chatHost = (ChatHost) parent.getItemAtPosition(position);
        if (clickListener != null && chatHost != null) {
            clickListener.onChatClick(chatHost.jid);
        }
    }

    @Override
    public boolean canDismiss(int position) {
        // Only rows whose item is a ChatHost can be swiped away.
        return isDismissible() && listView.getItemAtPosition(position) instanceof ChatHost;
    }

    /**
     * Closes the swiped chats. The close is announced with ChatsChangedEvent, which offers undo.
     */
    @Override
    public void onDismiss(ListView listView, int[] reverseSortedPositions, int lastDismissedPosition) {
        RenriVikApplication app = (RenriVikApplication) getContext().getApplicationContext();
        // Each jid is read before showChats refills the adapters, since the refill changes what
        // each position holds.
        for (int position : reverseSortedPositions) {
            app.closeChatTouched(((ChatHost) listView.getItemAtPosition(position)).jid);
        }
        showChats();
    }

    public void onEventMainThread(ChatsChangedEvent event) {
        showChats();
    }

    public void onEventMainThread(UnreadCountChangedEvent event) {
        // Unread changes only redraw both sections; the rows and their order stay as they were.
        notifyFocusedChatChanged();
    }

    public void onEventMainThread(UnreadMentionCountChangedEvent event) {
        notifyFocusedChatChanged();
    }

    public void onEventMainThread(PresenceChangedEvent event) {
        // Presence is shown on person rows, so only the user section is redrawn.
        userAdapter.notifyDataSetChanged();
    }
}
