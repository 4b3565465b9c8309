/*
 * Shows information about one room in a dialog-style fragment and loads the room's participants
 * once the fragment becomes visible to the user. The chat host arrives in the arguments bundle
 * built by newInstance, is read back in onCreate, and is handed to the RoomInfoView bound in
 * onCreateView. Each time the visible hint turns true, participants are requested only if the
 * presence tracker has not already recorded a request for the room's jid, and a viewed event is
 * posted.
 */
package com.renrivik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.beta.R;
import com.renrivik.controls.DualPaneCallback;
import com.renrivik.controls.RoomInfoView;
import com.renrivik.model.ChatHost;
import com.renrivik.model.Room;
import com.renrivik.services.PresenceTracker;

import javax.inject.Inject;

public class RoomInfoFragment extends BaseDialogFragment implements DualPaneCallback {
    public static RoomInfoFragment newInstance(ChatHost chatHost) {
        RoomInfoFragment fragment = new RoomInfoFragment();
        Bundle args = new Bundle();
        // onCreate reads the host back under the same key, and onCreateView later casts it to
        // Room, so callers must pass a Room.
        args.putParcelable(ARG_CHAT_HOST, chatHost);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_CHAT_HOST = "chatHost";

    @Inject RenriVikApplication app;
    @Inject PresenceTracker presenceTracker;

    @BindView(R.id.roomInfoView) RoomInfoView view;

    private Unbinder unbinder;
    ChatHost chatHost;

    private boolean isDualPane() {
        return getResources().getBoolean(R.bool.is_dual_pane);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RenriVikApplication.getComponent(getContext()).inject(this);

        Bundle arguments = getArguments();
        // Assumes getArguments is non-null, which holds when the fragment is built through
        // newInstance.
        chatHost = arguments.getParcelable(ARG_CHAT_HOST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.room_info_fragment, container, false);
        unbinder = ButterKnife.bind(this, mainView);

        // Throws ClassCastException if the stored ChatHost is not a Room.
        view.setRoom((Room) chatHost);
        view.setDualPaneRoomCallback(this);

        // In dual pane mode the fragment is always treated as visible
        if (isDualPane()) {
            // This reaches the override below after view has been bound, so on dual-pane screens
            // participants are requested and the event posted while the view is being built.
            setUserVisibleHint(true);
        }

        return mainView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A false hint does nothing; the event is posted on every true hint, even when the
        // participant request is skipped.
        if (isVisibleToUser) {
            getRoomParticipantsIfNeeded();

            new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.TABS_INFO_VIEWED).post();
        }
    }

    private void getRoomParticipantsIfNeeded() {
        if (!presenceTracker.hasRoomParticipantsBeenCalledForJid(this.chatHost.jid)) {
            view.getRoomParticipants();
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.room_info);
    }

    @Override
    public void onPersonSelected() {
        // On dual-pane screens, choosing a person closes this dialog.
        if (isDualPane()) {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view field so the fragment stops holding the destroyed view tree.
        unbinder.unbind();
    }
}
