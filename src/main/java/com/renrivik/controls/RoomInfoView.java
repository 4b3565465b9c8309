/*
 * Shows a room's topic and the users present in it as one scrolling list: a topic header, the
 * topic view, a "people here" header and the occupant rows are merged into a single adapter when
 * the view is built. Setting a room renders its topic and subscribes to the presence tracker's
 * occupant and user-status streams. Once changes settle, refresh splits occupants into present and
 * absent, loads present users from the repository on an IO thread and fills the occupant adapter
 * on the main thread. Every subscription lives in one composite that is dropped on detach and
 * rebuilt on attach when a room is set. Topic changes arrive through the shared event bus while
 * attached.
 */
package com.renrivik.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.atlassian.android.core.logging.Sawyer;
import com.commonsware.cwac.merge.MergeAdapter;
import com.renrivik.RenriVikApplication;
import com.renrivik.api.HttpApi;
import com.renrivik.beta.R;
import com.renrivik.events.Event;
import com.renrivik.events.RoomParticipantsLoadedEvent;
import com.renrivik.events.RoomTopicChangedEvent;
import com.renrivik.fragment.RoomTopicChangeDialogFragment;
import com.renrivik.http.model.RoomParticipantResponse;
import com.renrivik.model.OccupantComparator;
import com.renrivik.model.OccupantStatus;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.model.UserStatus;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.LogErrorAction;
import com.renrivik.view.message.MessageTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.commons.lang3.ObjectUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class RoomInfoView extends LinearLayout implements AdapterView.OnItemClickListener {

    private static final String TAG = RoomInfoView.class.getSimpleName();
    /**
     * Page size for the participants request; the request always starts at offset 0, so at most
     * this many participants are asked for.
     */
    public static final int MAX_RESULTS = 1000;

    // Handler for posting work to the main thread.
    private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

    /**
     * Item ids handed to the two header adapters, one apart at the very bottom of the int range
     * and widened to long because adapter item ids are long.
     */
    private static final long ROOM_HEADER_ID = Integer.MIN_VALUE;
    private static final long PEOPLE_HERE_HEADER_ID = Integer.MIN_VALUE + 1;

    @Inject AppStateManager appState;
    @Inject AvatarProvider avatarProvider;
    /**
     * Not injected: built in initialize because it needs the injected presence tracker.
     */
    OccupantComparator comparator;
    @Inject PresenceTracker presenceTracker;
    @Inject UnreadTracker unreadTracker;
    @Inject UserRepository userRepo;
    @Inject HttpApi httpApi;

    private DualPaneCallback dualPaneCallback;
    /**
     * Holds only users whose occupant status is present, sorted by the comparator; refresh
     * replaces its contents on each pass.
     */
    private ChatHostCellAdapter occupantsAdapter;

    private SingleValueAdapter roomHeaderAdapter;
    private SingleValueAdapter occupantsHeader;
    private MergeAdapter adapter;

    private final ListView mainList;

    private Room room;
    private MessageTextView roomTopic;

    /**
     * Shared error logger for both user-loading subscriptions started by refresh.
     */
    private Action1<Throwable> OCCUPANT_LOADING_ERROR_LOG_ACTION =
        new LogErrorAction(TAG, "Failure to load occupants for room");

    /**
     * Owns every live subscription of this view. It is swapped for a new instance on detach
     * because an unsubscribed composite unsubscribes anything added to it later.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * The latest subscription of each kind is kept so it can be removed from the composite, which
     * also unsubscribes it, before its replacement is added.
     */
    private Subscription roomSubscription;
    private Subscription heresSubscription;
    private Subscription notHeresSubscription;

    /**
     * Captured from the freshly inflated topic view so the normal look can be restored after the
     * italic placeholder styling.
     */
    private ColorStateList defaultTopicColors;
    private Typeface defaultTopicTypeface;

    public RoomInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this view as the attached root makes the layout's children children of
        // this LinearLayout; the layout must contain the mainList ListView.
        LayoutInflater.from(context).inflate(R.layout.room_info, this, true);
        mainList = (ListView) findViewById(R.id.mainList);

        setOrientation(LinearLayout.VERTICAL);
        if (Build.VERSION.SDK_INT >= 21) {
            mainList.setDrawSelectorOnTop(true);
        }

        adapter = new MergeAdapter();

        // Inflated with no parent because it is added to the merge adapter as a list row rather
        // than to this layout.
        roomTopic = (MessageTextView) inflate(getContext(), R.layout.room_topic_view, null);
        defaultTopicColors = roomTopic.getTextColors();
        defaultTopicTypeface = roomTopic.getTypeface();

        roomHeaderAdapter =
            new SingleValueAdapter(getContext().getString(R.string.room_topic), ROOM_HEADER_ID, R.layout.list_header, R.id.text, getResources().getColor(R.color.adg_gray));

        occupantsHeader =
            new SingleValueAdapter(getContext().getString(R.string.people_here), PEOPLE_HERE_HEADER_ID, R.layout.list_header, R.id.text);

        // The topic header stays enabled; the people header is enabled or disabled only by
        // toggleHeaders.
        roomHeaderAdapter.enable();

        mainList.setOnItemClickListener(this);

        // Must run after the adapters above exist, because initialize adds them to the merge
        // adapter. Injected fields are null until it runs.
        initialize();
    }

    public void initialize() {
        // Injection has to come first: the comparator and occupants adapter below both take
        // injected services.
        RenriVikApplication.getComponent(getContext()).inject(this);

        comparator = new OccupantComparator(presenceTracker);
        occupantsAdapter = new ChatHostCellAdapter(getContext(), appState, presenceTracker, new ArrayList<>(), avatarProvider);
        occupantsAdapter.setStaticSection(1);
        occupantsAdapter.setUnreadTracker(unreadTracker);
        occupantsAdapter.setAvatarUtils(avatarProvider);

        // The order of these calls fixes the row order: topic header, topic, people header, then
        // occupants.
        adapter.addAdapter(roomHeaderAdapter);
        adapter.addView(roomTopic);
        adapter.addAdapter(occupantsHeader);
        adapter.addAdapter(occupantsAdapter);

        mainList.setAdapter(adapter);

        // Topic editing by click or long click is wired only on single-pane layouts; in dual-pane
        // the topic view gets no listeners.
        if (!getResources().getBoolean(R.bool.is_dual_pane)) {
            roomTopic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The room field is read at click time, so the dialog gets whatever room is
                    // current then.
                    RoomTopicChangeDialogFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), room);
                }
            });

            roomTopic.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RoomTopicChangeDialogFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), room);

                    // Returning true consumes the long press.
                    return true;
                }
            });
        }
    }

    /**
     * Needs a room to be set, since room.id is read immediately. On success it marks the room as
     * having received participants, hands every participant id to the presence tracker and posts a
     * RoomParticipantsLoadedEvent. A null response or null item list does nothing; errors are only
     * logged. The subscription joins the composite, so detaching cancels a pending request.
     */
    public void getRoomParticipants() {
        Observable<RoomParticipantResponse> response = httpApi.rooms().getParticipants(room.id, MAX_RESULTS, 0, shouldIncludeOfflineParticpants());

        Subscription participantsSub = response
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(new Action1<RoomParticipantResponse>() {
                @Override
                public void call(RoomParticipantResponse roomParticipantResponse) {
                    if (roomParticipantResponse != null && roomParticipantResponse.items != null) {

                        // Mark this room as having received its participants.
                        presenceTracker.addRoomToListOfRoomsThatHaveReceivedParticipants(room.jid);

                        List<Integer> ids = new ArrayList<>();
                        for(RoomParticipantResponse.RoomParticipant participant : roomParticipantResponse.items) {
                            ids.add(participant.id);
                        }

                        presenceTracker.addOccupants(room.jid, ids, true);
                        new RoomParticipantsLoadedEvent(room.jid).post();
                    }
                }
        }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Sawyer.e(TAG, throwable, "Error getting room participants");
                }
        });

        subscriptions.add(participantsSub);
    }

    // Offline participants are only requested for private rooms.
    private boolean shouldIncludeOfflineParticpants() {
        // A null room yields false.
        return room != null ? room.isPrivate() : false;
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Must stay paired with the unregister in onDetachedFromWindow so events stop once the
        // view leaves the window.
        Event.eventBus.register(this);

        // Detaching dropped all subscriptions, so reattaching with a room already set
        // resubscribes.
        if (room != null) {
            observeRoom();
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Event.eventBus.unregister(this);

        subscriptions.unsubscribe();
        subscriptions = new CompositeSubscription();
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        // The null-safe equality check makes setting an equal room a no-op, so it neither
        // re-renders nor resubscribes. Setting null only clears the field; the topic view and
        // subscriptions stay as they are.
        if (!ObjectUtils.equals(room, this.room)) {
            this.room = room;

            if (room != null) {
                // Requires a non-null topic. An empty topic shows the placeholder string in italic
                // with the placeholder color; any other topic restores the colors and typeface
                // captured at construction.
                if (room.topic.isEmpty()) {
                    roomTopic.setTextColor(getResources().getColor(R.color.no_room_topic));
                    // Passing the current typeface with ITALIC keeps its family and adds the
                    // italic style.
                    roomTopic.setTypeface(roomTopic.getTypeface(), Typeface.ITALIC);
                    roomTopic.render(getResources().getString(R.string.no_room_topic), true);
                } else {
                    roomTopic.setTextColor(defaultTopicColors);
                    roomTopic.setTypeface(defaultTopicTypeface);
                    roomTopic.render(room.topic, true);
                }

                observeRoom();
                updateRoomOwner(room);
            }
        }
    }

    private void observeRoom() {
        // Debounce occupant and presence changes before refreshing the list.
        Observable<Set<OccupantStatus>> occupants = presenceTracker.observeOccupants(room.jid);
        // The occupant ids are read once, when this is called. Users who join later are not in
        // this status stream, but the occupant stream above still triggers refreshes for them.
        Observable<UserStatus> userStatuses = presenceTracker.observeUsers(presenceTracker.getRoomOccupantIds(room.jid));

        // Either stream firing restarts a 500 ms quiet timer. For example, changes at 0, 200 and
        // 400 ms give one refresh at about 900 ms. RxJava's debounce emits on its computation
        // scheduler, so refresh runs off the main thread.
        Subscription s = Observable.merge(occupants, userStatuses)
            .debounce(500, TimeUnit.MILLISECONDS)
            .subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    refresh();
                }
            }, new LogErrorAction(TAG, "Error while observing room occupants"));

        // Swapping the previous subscription out keeps only one room observer live across repeated
        // setRoom calls and reattaches.
        subscriptions.remove(roomSubscription);
        roomSubscription = s;
        subscriptions.add(s);
    }

    private void refresh() {
        // Copying ids into local sets inside the lock lets the slower user lookups below run
        // without holding the tracker's set.
        Set<OccupantStatus> statuses = presenceTracker.getRoomOccupants(room.jid);
        Set<Integer> hereIds = new HashSet<>();
        Set<Integer> notHereIds = new HashSet<>();

        // Synchronize on the shared set while iterating it.
        synchronized(statuses) {
            for (OccupantStatus status : statuses) {
                if (status.isPresent()) {
                    hereIds.add(status.getOccupantId());
                } else {
                    notHereIds.add(status.getOccupantId());
                }
            }
        }

        // User lookup runs on IO. The callback clears, sorts and refills the adapter on the main
        // thread, where adapter changes and header toggling must happen.
        Subscription heres = userRepo
            .getUsers(Observable.from(hereIds))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<List<User>>() {
                @Override
                public void call(List<User> users) {
                    occupantsAdapter.clear();
                    Collections.sort(users, comparator);
                    occupantsAdapter.addAll(users);
                    occupantsAdapter.notifyDataSetChanged();

                    toggleHeaders();
                }
            }, OCCUPANT_LOADING_ERROR_LOG_ACTION);

        // Replacing the previous lookup means a slower earlier lookup cannot overwrite the adapter
        // after a newer one has started.
        subscriptions.remove(heresSubscription);
        heresSubscription = heres;
        subscriptions.add(heres);

        if (!notHereIds.isEmpty()) {
            Subscription notheres = userRepo
                .getUsers(Observable.from(notHereIds))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> users) {
                        Collections.sort(users, comparator);
                        toggleHeaders();
                    }
                }, OCCUPANT_LOADING_ERROR_LOG_ACTION);

            subscriptions.remove(notHeresSubscription);
            notHeresSubscription = notheres;
            subscriptions.add(notheres);
        } else {
            // Refresh may run on the debounce thread, so the header update is posted to the main
            // thread rather than called directly.
            MAIN_THREAD.post(new Runnable() {
                @Override
                public void run() {
                    toggleHeaders();
                }
            });
        }
    }

    private void toggleHeaders() {
        // The people header is shown only while at least one present user is in the adapter.
        if (occupantsAdapter.isEmpty()) {
            occupantsHeader.disable();
        } else {
            occupantsHeader.enable();
        }
    }

    private void updateRoomOwner(Room room) {
        // Notifying the adapter makes existing rows re-render with the new owner id.
        occupantsAdapter.setRoomOwnerId(room.ownerId);
        occupantsAdapter.notifyDataSetChanged();
    }

    /**
     * Delivered through the event bus registered on attach, so it is handled only while attached
     * and only when the event's room equals the current one. It applies the same
     * empty-versus-non-empty styling as setRoom.
     */
    public void onEventMainThread(RoomTopicChangedEvent e) {
        if (room != null && roomTopic != null) {
            if (room.equals(e.getRoom())){
                if (e.getRoom().topic.isEmpty()) {
                    roomTopic.setTextColor(getResources().getColor(R.color.no_room_topic));
                    roomTopic.setTypeface(roomTopic.getTypeface(), Typeface.ITALIC);
                    roomTopic.render(getResources().getString(R.string.no_room_topic), true);
                } else {
                    roomTopic.setTextColor(defaultTopicColors);
                    roomTopic.setTypeface(defaultTopicTypeface);
                    roomTopic.render(e.getRoom().topic, true);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Expects the clicked row's view tag to hold the jid string of the user to chat with.
        String jid = (String) view.getTag();
        appState.showChat(getContext(), jid, true);

        // The callback is optional; without one, only the chat is opened.
        if (dualPaneCallback != null) {
            dualPaneCallback.onPersonSelected();
        }
    }

    public void setDualPaneRoomCallback(DualPaneCallback callback) {
        dualPaneCallback = callback;
    }
}
