/*
 * Runs the create-room form: it checks the name (1 to 50 characters) and the topic (up to 400) as
 * the user types, and it enables the create button only when both are valid. createRoom first
 * looks up the name in the local RoomRepository and stops if a room is found. Otherwise it calls
 * the rooms API and either stores the returned room or records its id in waitingId. onNext then
 * opens the chat. When the server omits the room, RoomsUpdatedEvent and FullyConnectedEvent retry
 * the lookup, and they arrive only between onResume and onPause. The progress dialog made in
 * onAttach stays up from createRoom until onError, a found room or join.
 */
package com.renrivik.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.activities.BaseSignedInActivity;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsOpenChatEvent;
import com.renrivik.api.HttpApi;
import com.renrivik.beta.R;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.RoomCreatedEvent;
import com.renrivik.events.RoomsUpdatedEvent;
import com.renrivik.http.model.ApiErrorResponse;
import com.renrivik.http.model.ResponseExpansion;
import com.renrivik.http.model.Room.PrivacyType;
import com.renrivik.http.model.RoomCreateRequest;
import com.renrivik.http.model.RoomCreateResponse;
import com.renrivik.model.Room;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.util.ChatTextUtils;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class CreateRoomFragment extends BaseDialogFragment {
    private static final String TAG = CreateRoomFragment.class.getSimpleName();

    private EditText roomName;
    private EditText roomTopic;
    private RadioGroup privacyGroup;
    private View createButton;
    private Unbinder unbinder;
    private ProgressDialog progress;

    /**
     * Id of a created room whose data has not reached the repository yet; 0 means nothing is
     * pending, and onNext resets it once a room arrives.
     */
    private int waitingId;

    /**
     * True while the matching layout shows an error, so the same error text is not set again on
     * every keystroke.
     */
    protected boolean nameErrorEnabled;
    protected boolean topicErrorEnabled;

    /**
     * Shared end of creation and of the retry in joinWaitingRoom. A null room is skipped and
     * waitingId is kept, so a later rooms-updated or connected event tries the lookup again.
     */
    private Action1<Room> onNext = new Action1<Room>() {
        @Override
        public void call(Room room) {
            if (room != null) {
                waitingId = 0;
                join(room.jid);
            }
        }
    };

    private Action1<Throwable> onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable error) {
            new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.ROOM_CREATE_FAILED).post();
            // When this returns true the error is dealt with by the logout check, so no toast is
            // shown and nothing is logged.
            if (!api.logoutIfTokenInvalid(error, false)) {
                String message = getString(R.string.create_room_error);
                if (error instanceof RetrofitError) {
                    RetrofitError re = (RetrofitError) error;
                    try {
                        ApiErrorResponse response = (ApiErrorResponse) re.getBodyAs(ApiErrorResponse.class);
                        if (response != null && response.error != null && response.error.message != null) {
                            message = response.error.message;
                        }
                    } catch (RuntimeException ignored) {
                        // body is not the expected JSON, keep the generic message
                    }
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                Sawyer.e(TAG, error, "error creating room");
            }

            // Runs on every path, including the logout one, so the non-cancelable progress dialog
            // never stays on screen after a failure.
            progress.hide();
        }
    };
    /**
     * Stays false until the first name value has been handled, so the empty value the name stream
     * first emits does not show a "name required" error.
     */
    private boolean hasProvidedInput;

    /**
     * api and rooms are set by the injection in onCreate and must be in place before createRoom
     * runs.
     */
    HttpApi api;
    RoomRepository rooms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(getContext()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_room_fragment, container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Built here because it needs the activity as its context; createRoom, onError and join
        // all use it, so it must exist before any of them run.
        progress = new ProgressDialog(activity);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);

        progress.setMessage(getString(R.string.creating_room));
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // Lets a tap on a description text select its radio button, for example tapping
        // privacy_private_desc checks privacy_private.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.privacy_public_desc) {
                    privacyGroup.check(R.id.privacy_public);
                } else if (view.getId() == R.id.privacy_private_desc) {
                    privacyGroup.check(R.id.privacy_private);
                }
            }
        };

        root.findViewById(R.id.privacy_public_desc).setOnClickListener(listener);
        root.findViewById(R.id.privacy_private_desc).setOnClickListener(listener);
        roomName = (EditText) root.findViewById(R.id.name);
        roomTopic = (EditText) root.findViewById(R.id.topic);
        privacyGroup = (RadioGroup) root.findViewById(R.id.privacy_group);
        createButton = root.findViewById(R.id.create);

        setupInputFields(root);
    }

    /**
     * Wires the name and topic streams to the inline errors, to the create button's enabled state,
     * and to a one-time form-modified analytics event.
     */
    public void setupInputFields(View root) {
        Observable<String> nameObs = ChatTextUtils.newTextObservable(roomName);
        Observable<String> topicObs = ChatTextUtils.newTextObservable(roomTopic);

        final TextInputLayout nameLayout = (TextInputLayout)root.findViewById(R.id.name_layout);
        final TextInputLayout topicLayout = (TextInputLayout)root.findViewById(R.id.topic_layout);

        nameObs.subscribe(new Action1<String>() {
            @Override
            public void call(String name) {
                // Example: the first empty value shows nothing, a later empty name shows
                // name_required, a 51-character name shows name_too_long, and "Team" clears the
                // error.
                if (name.isEmpty() && hasProvidedInput) {
                    if (!nameErrorEnabled) nameLayout.setError(getString(R.string.name_required));
                    nameErrorEnabled = true;
                } else if (name.length() > 50) {
                    if (!nameErrorEnabled) nameLayout.setError(getString(R.string.name_too_long));
                    nameErrorEnabled = true;
                } else {
                    nameLayout.setError(null);
                    nameErrorEnabled = false;
                }

                // Set after the checks, so only the very first value is let through without the
                // empty-name error.
                hasProvidedInput = true;
            }
        });

        topicObs.subscribe(new Action1<String>() {
            @Override
            public void call(String topic) {
                if (topic.length() > 400) {
                    if (!topicErrorEnabled) topicLayout.setError(getString(R.string.topic_too_long));
                    topicErrorEnabled = true;
                } else {
                    topicLayout.setError(null);
                    topicErrorEnabled = false;
                }
            }
        });

        // combineLatest emits only once both streams have emitted. Example: name "Team" (4) with
        // an empty topic gives true, and a 51-character name or a 401-character topic gives false.
        Observable.combineLatest(nameObs, topicObs, new Func2<String, String, Boolean>() {
            @Override
            public Boolean call(String name, String topic) {
                return name.length() > 0 && name.length() <= 50 &&
                        topic.length() <= 400;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean enabled) {
                createButton.setEnabled(enabled);
            }
        });

        // concat moves on to the topic stream only after the name stream completes, so while that
        // stream stays open only name values arrive here. skip(1) drops the first one, and take(1)
        // posts the event once, on the next value.
        Observable.concat(nameObs, topicObs).skip(1).take(1).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.ROOM_CREATE_FORM_MODIFIED).post();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Event handlers run only between onResume and onPause; events that arrive while paused do
        // not trigger joinWaitingRoom.
        Event.eventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Event.eventBus.unregister(this);
    }

    @OnClick(R.id.create)
    public void createRoom() {
        final String name = roomName.getText().toString();
        final String topic = roomTopic.getText().toString();
        final PrivacyType privacy;

        // Any state other than private, including no button checked, gives PUBLIC.
        if (privacyGroup.getCheckedRadioButtonId() == R.id.privacy_private) {
            privacy = PrivacyType.PRIVATE;
        } else {
            privacy = PrivacyType.PUBLIC;
        }

        // Shown before the request starts; it is hidden on a found room or an error and dismissed
        // in join.
        progress.show();
        Subscription sub = rooms.getByName(name)
                // if the room already exists, dont try to create a new one
                .map(room -> room != null)
                // attempt to create the room
                .flatMap(new Func1<Boolean, Observable<RoomCreateResponse>>() {
                    @Override
                    public Observable<RoomCreateResponse> call(Boolean roomExists) {
                        // A found room cancels creation, and the empty observable completes
                        // without calling onNext or onError, so the dialog is hidden here.
                        if (roomExists) {
                            // if it already exists, cancel creation
                            Toast.makeText(getActivity(), R.string.room_exists,
                                    Toast.LENGTH_SHORT).show();
                            progress.hide();
                            return Observable.empty();
                        } else {
                            // otherwise try to create it
                            RoomCreateRequest rcr = new RoomCreateRequest(name, topic, privacy);
                            // The CREATED_ENTITY expansion asks for the new room in the response;
                            // when it is missing, the next step falls back to the id alone.
                            return api.rooms().create(rcr, ResponseExpansion.CREATED_ENTITY.value());
                        }
                    }
                }).flatMap(new Func1<RoomCreateResponse, Observable<Room>>() {
                    @Override
                    public Observable<Room> call(final RoomCreateResponse response) {
                        // No room data to store yet, so the id is saved for joinWaitingRoom. If
                        // this lookup gives null, onNext waits for a later event.
                        if (response.entity == null) {
                            // we don't have all the room data yet to construct a local
                            // instance
                            waitingId = response.id;
                            return rooms.getById(response.id);
                        } else {
                            // store the room locally and extract out the new ID
                            Room room = Room.newBuilder().id(response.entity.id).name(response.entity.name)
                                    .jid(response.entity.jid).privacy(privacy.name().toLowerCase()).ownerId(Integer.parseInt(response.entity.owner.id))
                                    .topic(response.entity.topic).build();
                            // The room is stored first and then read back by id, so onNext gets
                            // the repository's copy.
                            return rooms.put(room).flatMap(new Func1<Boolean, Observable<Room>>() {
                                @Override
                                public Observable<Room> call(Boolean aBoolean) {
                                    return rooms.getById(response.id);
                                }
                            });
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError);

        subscriptions.add(sub);
    }

    public void onEventMainThread(RoomsUpdatedEvent e) {
        joinWaitingRoom();
    }

    public void onEventMainThread(FullyConnectedEvent e) {
        joinWaitingRoom();
    }

    /**
     * Does nothing unless an id is pending; a room found here goes through onNext, which clears
     * waitingId and joins.
     */
    private void joinWaitingRoom() {
        if (waitingId != 0) {
            rooms.getById(waitingId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onNext);
        }
    }

    /**
     * Needs the host to be a BaseSignedInActivity, otherwise the cast throws. It posts the created
     * and open-chat events, then opens the chat and closes the form.
     */
    private void join(String roomId) {
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.ROOM_CREATED).post();
        RenriVikAnalyticsOpenChatEvent.newEventForOpenChat(roomId, 0).post();
        new RoomCreatedEvent().post();
        progress.dismiss();
        BaseSignedInActivity bsia = ((BaseSignedInActivity) getActivity());
        bsia.showChat(roomId);
        dismiss();

        // On a single-pane layout the host activity is finished once the chat has been shown.
        if (!isDualPane()) {
            bsia.finish();
        }
    }

    private boolean isDualPane() {
        return getResources().getBoolean(R.bool.is_dual_pane);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.create_room);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife click binding on the create button made in onCreateView.
        unbinder.unbind();
    }

    public static CreateRoomFragment newInstance() {
        CreateRoomFragment fragment = new CreateRoomFragment();

        return fragment;
    }
}
