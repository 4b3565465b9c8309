/*
 * Shows the home chat list limited to active chats, with rooms, users and unread counts, and adds
 * a floating action button menu on top of it. The main button either expands the actions for
 * creating a room and searching behind a scaling overlay or, when the account lacks the
 * room-creation feature, opens search directly. The fragment also gives the undo-remove snack bar
 * a view to anchor on, and on single-pane screens it gives animators that lift the button layout
 * out of the snack bar's way. Once both the first room load and the first user load have finished,
 * it reports the combined item count to the performance monitor a single time.
 */
package com.renrivik.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrivik.RenriVikApplication;
import com.renrivik.activities.CreateRoomActivity;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.SearchActivity;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.beta.R;
import com.renrivik.services.AccountFeatureManager;
import com.renrivik.view.FABLayout;
import com.renrivik.view.SnackBarAnimationProvider;
import com.renrivik.view.UndoRemoveChatHostSnackBar;

import javax.inject.Inject;

public class OpenChatsFragment extends ChatListFragment implements FABLayout.OnFABTappedListener, SnackBarAnimationProvider {
    /**
     * Checked together with the account's room-creation feature in the main-button branch of
     * onFABTapped; when false, tapping the main button always goes straight to search.
     */
    private static final boolean ENABLE_MINI_FABS = true;

    @Inject AccountFeatureManager featureManager;
    @Inject PerfAnalyticsMonitor perfMonitor;
    @Inject UndoRemoveChatHostSnackBar undoRemoveChatHostSnackBar;

    FloatingActionButton mainFab;
    View fabOverlay;
    FABLayout fabLayout;
    /**
     * toggleFabOverlay flips this flag before it starts animating, so the flag holds the target
     * state even while a scale animation is still running.
     */
    private boolean fabOverlayVisible;

    /**
     * Each flag is set once, on the first load callback of its kind, so checkAnalytics reports
     * only after both first loads have arrived and never again on later reloads.
     */
    private boolean initalRoomsLoaded;
    private boolean initalUsersLoaded;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @Inject fields here, before onActivityCreated uses the snack bar and before
        // any tap reads featureManager.
        RenriVikApplication.getComponent(getContext()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.current_chats, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fabLayout = (FABLayout) view.findViewById(R.id.fab_layout);
        fabOverlay = view.findViewById(R.id.fab_overlay);
        // Tapping the dimmed overlay collapses the open menu and hides the overlay, the same path
        // the menu actions take after they launch.
        fabOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFabs();
            }
        });

        mainFab = (FloatingActionButton) view.findViewById(R.id.fab_main);
        // Every button tap reaches onFABTapped with an index telling which button was pressed.
        fabLayout.setOnFABTappedListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so mainFab has already been found; the snack bar starts
        // anchored to the main button, and the show and hide animator methods later move the
        // anchor.
        undoRemoveChatHostSnackBar.setAnchorView(mainFab);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with setAnchorView in onActivityCreated: the snack bar is told to clean up once
        // this fragment's views are destroyed.
        undoRemoveChatHostSnackBar.cleanup();
    }

    @Override
    public boolean usesFastScrolling() {
        return false;
    }

    @Override
    public boolean showsActiveChatsOnly() {
        return true;
    }

    @Override
    public boolean isDismissible() {
        return !isDualPane();
    }

    /**
     * Returns the animation played while the snack bar appears, or null for no movement. With a
     * 48-pixel snack bar the button layout moves from 0 to -48 so that it sits just above the bar.
     * No animator is returned on dual-pane screens or while the connection-state view is visible.
     */
    @Override
    public Animator getAnimatorForShow(float snackBarHeight) {
        if (isDualPane()) {
            return null;
        }

        // The anchor moves to the fragment's root view while the snack bar shows;
        // getAnimatorForHide moves it back to fabLayout.
        undoRemoveChatHostSnackBar.setAnchorView(getView());

        boolean connectionViewVisible = getHomeActivity().isConnectionStateViewVisible();
        if (!connectionViewVisible) {
            return ObjectAnimator.ofFloat(fabLayout, View.TRANSLATION_Y, 0f, -snackBarHeight);
        } else {
            return null;
        }
    }

    /**
     * Mirrors getAnimatorForShow, moving from -snackBarHeight back to 0 with the same two null
     * cases. Both methods must agree on when movement happens, or the layout would be left offset
     * after the snack bar goes away.
     */
    @Override
    public Animator getAnimatorForHide(float snackBarHeight) {
        if (isDualPane()) {
            return null;
        }

        undoRemoveChatHostSnackBar.setAnchorView(fabLayout);

        boolean connectionViewVisible = getHomeActivity().isConnectionStateViewVisible();
        if (!connectionViewVisible) {
            return ObjectAnimator.ofFloat(fabLayout, View.TRANSLATION_Y, -snackBarHeight, 0f);
        } else {
            return null;
        }
    }

    @Override
    public void onFABTapped(View view, int index) {
        // Indexes 0 and 1 start creating a room and searching, then collapse the menu; index 2 is
        // the main button; any other index does nothing.
        switch (index) {
            case 0: {
                showCreateRoom();
                hideFabs();
                break;
            }
            case 1: {
                Intent intent = SearchActivity.createIntent(getContext());
                startActivity(intent);
                hideFabs();
                break;
            }
            case 2: {
                new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.LOBBY_FAB_CLICKED).post();

                // The menu opens only when the account has the room-creation feature; otherwise
                // the main button skips it and opens search.
                if (ENABLE_MINI_FABS && featureManager.hasFeature(AccountFeatureManager.AccountFeature.CREATE_ROOMS)) {

                    fabLayout.toggle();
                    // The layout and the overlay are toggled together so that the expanded state
                    // of fabLayout and fabOverlayVisible stay in step.
                    toggleFabOverlay();

                } else {
                    // If we can't create rooms we skip the mini FABs
                    Intent intent = SearchActivity.createIntent(getContext());
                    startActivity(intent);
                }

                break;
            }
        }
    }

    /**
     * Flips the overlay rather than forcing it hidden, so it relies on being called while the menu
     * is open.
     */
    private void hideFabs() {
        toggleFabOverlay();
        fabLayout.collapse();
    }

    private boolean isDualPane() {
        return getResources().getBoolean(R.bool.is_dual_pane);
    }

    /**
     * Records the click first. Tablets then get the create-room screen as a dialog fragment over
     * the current activity, and phones get a full CreateRoomActivity.
     */
    private void showCreateRoom() {
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.LOBBY_CREATE_ROOM_CLICKED).post();
        if (getResources().getBoolean(R.bool.is_tablet)) {
            FragmentManager fragmentManager = getFragmentManager();
            CreateRoomFragment createRoomFragment = CreateRoomFragment.newInstance();
            createRoomFragment.show(fragmentManager, CreateRoomFragment.class.getSimpleName());
        } else {
            startActivity(new Intent(getActivity(), CreateRoomActivity.class));
        }
    }

    /**
     * Scales the overlay between 0 and 2 on both axes around a pivot at 90% of its width and
     * height. For a 1000 by 1600 view the pivot is at (900, 1440), so the overlay grows out from
     * near its lower-right corner.
     */
    private void toggleFabOverlay() {
        fabOverlayVisible = !fabOverlayVisible;

        int finalVisibility = fabOverlayVisible ? View.VISIBLE : View.GONE;
        fabOverlay.setPivotX(fabOverlay.getWidth() * 0.9f);
        fabOverlay.setPivotY(fabOverlay.getHeight() * 0.9f);

        float startScale;
        float endScale;

        AnimatorSet set = new AnimatorSet();
        if (fabOverlayVisible) {
            startScale = 0f;
            endScale = 2f;

            // When showing, the overlay must be visible before the scale-up starts, so its
            // visibility is set at once.
            fabOverlay.setVisibility(finalVisibility);
        } else {
            startScale = 2f;
            endScale = 0f;
            // When hiding, GONE is set only after the scale-down ends so that the shrink can be
            // seen. The flag is checked again because a toggle back to visible during the
            // animation must not be undone by this late callback.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    if (!fabOverlayVisible) {
                        fabOverlay.setVisibility(finalVisibility);
                    }
                }
            });
        }

        set.playTogether(ObjectAnimator.ofFloat(fabOverlay, View.SCALE_X, startScale, endScale),
                ObjectAnimator.ofFloat(fabOverlay, View.SCALE_Y, startScale, endScale)
        );

        set.start();
    }

    @Override
    public void roomsLoaded() {
        super.roomsLoaded();
        // Only the first rooms callback counts toward the one-time report.
        if (!initalRoomsLoaded) {
            initalRoomsLoaded = true;
            checkAnalytics();
        }
    }

    /**
     * Adds the room and user adapter counts, counting a missing adapter as zero; 12 rooms and 5
     * users report 17. It does nothing until both first-load flags are set, so whichever of
     * roomsLoaded or usersLoaded finishes second triggers the report.
     */
    private void checkAnalytics() {
        if (initalRoomsLoaded && initalUsersLoaded) {
            int count = 0;
            if (roomAdapter != null) {
                count = roomAdapter.getCount();
            }
            if (userAdapter != null) {
                count += userAdapter.getCount();
            }

            perfMonitor.chatListLoaded(count);
        }
    }

    @Override
    public void usersLoaded() {
        super.usersLoaded();
        if (!initalUsersLoaded) {
            initalUsersLoaded = true;
            checkAnalytics();
        }
    }

    public HomeActivity getHomeActivity() {
        // The cast requires the fragment to be hosted by HomeActivity; both snack bar animator
        // methods go through it.
        return (HomeActivity) getActivity();
    }

    @Override
    public boolean getShowUsers() {
        return true;
    }

    @Override
    public boolean getShowRooms() {
        return true;
    }

    @Override
    public boolean showUnreadCounts() {
        return true;
    }
}
