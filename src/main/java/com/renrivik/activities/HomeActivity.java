/*
 * Runs the signed-in home screen. It shows a list of open chats and, in dual-pane layouts, a
 * MessageListFragment for the focused chat inside right_content. onCreate injects dependencies,
 * wires the views and drawer, then picks a chat through getJidToShow: the intent extra first, then
 * the remembered jid, then in dual-pane the first active chat. showChat either swaps the
 * right-pane fragment and records the jid in appState, or defers to the superclass in single-pane
 * mode. mCurrentFragment is the shared state that getJid, hideChat, closeChat,
 * onConfigurationChanged and onActivityResult read to know which chat pane is showing.
 */
package com.renrivik.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.atlassian.android.core.logging.Sawyer;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsOpenChatEvent;
import com.renrivik.beta.R;
import com.renrivik.events.ChatJoinRequestedAfterConnectEvent;
import com.renrivik.events.Event;
import com.renrivik.events.PendingShareRequestedEvent;
import com.renrivik.fragment.ChatListFragment;
import com.renrivik.fragment.MessageListFragment;
import com.renrivik.fragment.NavigationDrawerFragment;
import com.renrivik.fragment.OpenChatsFragment;
import com.renrivik.gcm.GCMManager;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.IntentUtils;
import com.renrivik.view.ConnectionStateView;
import com.newrelic.agent.android.NewRelic;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * Main activity that is on screen for all users when logged into the app.
 */
public class HomeActivity extends MediaPickableChatActivity {

    /**
     * Log tag used when the feedback sheet reports a menu id it does not handle.
     */
    private static final String TAG = HomeActivity.class.getName();

    // Intent args
    private static final String ARG_JID_TO_FOCUS = "ARG_JID_TO_FOCUS";
    /**
     * Extra keys read back in onNewIntent; the presence of EXTRA_ERROR_JID decides whether the
     * snackbar gets an undo action.
     */
    public static final String EXTRA_ERROR_MESSAGE = "errorMessageArg";
    public static final String EXTRA_ERROR_JID = "errorMessageJidArg";
    /**
     * Both error-intent factories set this action, and onNewIntent shows a snackbar only when it
     * matches.
     */
    private static final String ACTION_SHOW_ERROR_MESSAGE = "errorMessage";

    /**
     * Given to openChatsFragment in setupViews. A tap goes through showChat(jid), which uses no
     * back stack, so in dual-pane a tap clears earlier back-stack entries.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final ChatListFragment.ChatClickListener mChatClickListener =
            new ChatListFragment.ChatClickListener() {
                @Override
                public void onChatClick(String jid) {
                    showChat(jid);
                }
            };
    /**
     * Built in onCreate and registered under the local action "registrationComplete"; unregistered
     * in onDestroy only while isReceiverRegistered is true.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Assigned in setupViews before updateNavigationDrawer runs, which depends on toolbar,
     * mDrawerLayout and connectionStateView being set.
     */
    DrawerLayout mDrawerLayout;
    ConnectionStateView connectionStateView;
    Toolbar toolbar;
    View rightContent;
    /**
     * Filled by injection at the start of onCreate; they are null until then, so nothing before
     * that call may read them.
     */
    @Inject AppStateManager appState;
    @Inject RepositoryManager repoManager;
    @Inject GCMManager gcmManager;
    @Inject AuthenticationManager authManager;
    @Inject RenriVikApplication app;
    @Inject RenriVikPrefs prefs;

    /**
     * Both fragments come from the layout and are found by id, not created here.
     */
    OpenChatsFragment openChatsFragment;
    NavigationDrawerFragment drawerFragment;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Chat fragment currently placed in right_content. It is set by the dual-pane branch of
     * showChat and is null when no chat pane is shown; hideChat resets it.
     */
    private MessageListFragment mCurrentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before setupViews, because setupViews reaches showMostRecentChat,
        // which reads appState, repoManager and app.
        RenriVikApplication.getComponent(this).inject(this);
        setContentView(R.layout.home_activity);
        setupViews();

        NewRelic.setInteractionName(HomeActivity.class.getSimpleName());
        setTitle(R.string.chats);

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                prefs.GCMTokenToServer().get();
            }
        };
        registerReceiver();
        // A registration id is fetched only when Play Services reports success; otherwise
        // checkPlayServices has already shown a resolution dialog or finished the activity.
        if (checkPlayServices()) {
            gcmManager.fetchRegistrationID();
        }
    }

    /**
     * Order matters: fragments and views are looked up first, then the drawer is wired and pane
     * visibility set, and only then may a chat be opened into right_content.
     */
    void setupViews() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        connectionStateView = (ConnectionStateView) findViewById(R.id.connection_state_view);
        rightContent = findViewById(R.id.right_content);
        openChatsFragment = (OpenChatsFragment) getSupportFragmentManager().findFragmentById(R.id.openChatsFragment);
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        toolbar = (Toolbar) findViewById(R.id.home_toolbar);

        openChatsFragment.setClickListener(mChatClickListener);

        // elevation_hack exists only in some layouts, hence the null check. 4dp is converted to
        // pixels for the current density, for example 8 px at density 2.0.
        View elevationHack = findViewById(R.id.elevation_hack);
        if (elevationHack != null) {
            ViewCompat.setElevation(elevationHack, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        }
        updateNavigationDrawer();
        toggleRightContentVisibility();
        boolean shouldShowChat = true;
        // While a PendingShareRequestedEvent is sticky on the bus, the remembered jid is cleared
        // and no chat opens automatically.
        if (Event.eventBus.getStickyEvent(PendingShareRequestedEvent.class) != null) {
            appState.clearLatestJid();
            shouldShowChat = false;
        }
        if (shouldShowChat) {
            showMostRecentChat();
        }
    }

    /**
     * Only tablets toggle the right pane; on other devices the layout's own visibility stays.
     */
    private void toggleRightContentVisibility() {
        if (isTablet()) {
            rightContent.setVisibility(isDualPane() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Removes the pane fragment and runs the transaction at once, so a null mCurrentFragment
     * matches what is on screen. commitAllowingStateLoss lets this run after state has been saved.
     * Does nothing when no chat pane is showing.
     */
    public void hideChat() {
        if (mCurrentFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(mCurrentFragment);
            transaction.commitAllowingStateLoss();
            transaction.disallowAddToBackStack();
            fragmentManager.executePendingTransactions();
            mCurrentFragment = null;
        }
    }

    /**
     * Example: no extra, latest jid "a", but "a" has no chat host, so the result becomes null; in
     * dual-pane the first active chat is used instead, while in single-pane null is returned and
     * nothing opens.
     */
    public String getJidToShow() {
        String jidToFocus = getIntent().getStringExtra(ARG_JID_TO_FOCUS);
        if (jidToFocus == null) {
            jidToFocus = appState.getLatestJid();
        }
        // Any jid without a chat host is dropped, including one from the intent extra.
        if (repoManager.getChatHost(jidToFocus) == null) {
            jidToFocus = null;
        }
        if (isDualPane() && TextUtils.isEmpty(jidToFocus)) {
            jidToFocus = app.getFirstActiveChat();
        }
        return jidToFocus;
    }

    private void showMostRecentChat() {
        showMostRecentChat(true);
    }

    /**
     * An empty or null jid leaves the current pane untouched.
     */
    private void showMostRecentChat(boolean addToBackstack) {
        String jidToFocus = getJidToShow();
        if (!TextUtils.isEmpty(jidToFocus)) {
            showChat(jidToFocus, addToBackstack);
        }
    }

    /**
     * Taps and event-bus requests open chats without adding a back-stack entry.
     */
    @Override
    public void showChat(String jid) {
        showChat(jid, false);
    }

    @Override
    public void showChat(String jid, boolean addToBackstack) {
        if (isDualPane()) {
            // Asking for the chat already shown does nothing, not even setLatestJid. jid must be
            // non-null here. getJid is null when no pane exists, so any jid proceeds.
            if (!jid.equals(getJid())) {
                // When the app is not visible, the fragment is not swapped but the jid is still
                // saved, so the dual-pane showMostRecentChat in onResume can open it later.
                if (appState.isAppVisible()) {
                    mCurrentFragment = MessageListFragment.newInstance(app.repoManager.getChatHost(jid), jid);
                    RenriVikAnalyticsOpenChatEvent.newEventForOpenChat(jid, app.unreadTracker.getUnreadCount(jid)).post();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.right_content, mCurrentFragment);
                    // With a back stack, an entry named by the jid is pushed. Without one, the
                    // whole back stack is popped inclusively, so the new chat replaces any
                    // history.
                    if (addToBackstack) {
                        transaction.addToBackStack(jid);
                    } else {
                        transaction.disallowAddToBackStack();
                        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    transaction.commitAllowingStateLoss();
                    // Runs the replace now so that notifyFocusedChatChanged sees the new fragment
                    // through getJid.
                    fragmentManager.executePendingTransactions();
                    openChatsFragment.notifyFocusedChatChanged();
                }
                appState.setLatestJid(jid);
            }
        } else {
            // Single-pane path: the chat opens through the superclass, then the slide-in and
            // fade-out animation replaces the default transition.
            RenriVikAnalyticsOpenChatEvent.newEventForOpenChat(jid, app.unreadTracker.getUnreadCount(jid)).post();
            super.showChat(jid, addToBackstack);
            overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_fade_out);
        }
    }

    /**
     * Menu item ids from feedback_menu pick the action; any other id is only logged.
     */
    public void showFeedbackSheet() {
        new BottomSheet.Builder(this, R.style.BottomSheet_StyleDialog).title(R.string.feedback).sheet(R.menu.feedback_menu)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.suggestion:
                                sendSuggestion();
                                break;
                            case R.id.support:
                                sendMail();
                                break;
                            default:
                                Sawyer.e(TAG, "Unknown menu option: %s", which);
                        }
                    }
                })
                .show();
    }

    private void sendMail() {
        // The target URI comes from a string resource and is opened through IntentUtils.
        Uri uri = Uri.parse(getResources().getString(R.string.feedback_support_url));
        IntentUtils.viewUri(this, uri);
    }

    private void sendSuggestion() {
        Uri uri = Uri.parse(getResources().getString(R.string.feedback_suggestion_url));
        IntentUtils.viewUri(this, uri);
    }

    /**
     * The error factories set SINGLE_TOP and CLEAR_TOP, so a running instance receives those
     * intents here instead of being recreated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        final Bundle bundle = intent.getExtras();
        // One intent may both show an error snackbar and focus a chat; the two checks are
        // independent.
        if (bundle != null) {
            String action = intent.getAction();
            if (ACTION_SHOW_ERROR_MESSAGE.equals(action)) {
                showSnackBar(bundle.getString(EXTRA_ERROR_MESSAGE), bundle.getString(EXTRA_ERROR_JID));
            }
            String jid = bundle.getString(ARG_JID_TO_FOCUS);
            if (!TextUtils.isEmpty(jid)) {
                showChat(jid);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.LOBBY_VIEWED).post();
        // Each dual-pane resume re-picks the chat without a back stack; if it is the one already
        // shown, showChat returns early.
        if (isDualPane()) {
            showMostRecentChat(false);
        }
    }

    /**
     * The drawer toggle is built only when the layout has home_toolbar; onPostCreate calls
     * drawerToggle.syncState, so the layout is expected to provide it.
     */
    void updateNavigationDrawer() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            drawerFragment.setUp((DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
            drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
                @Override
                public void syncState() {
                    super.syncState();
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                    super.onDrawerStateChanged(newState);
                }

                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    // Rebuilds the options menu on each open and close so its items can reflect
                    // the drawer state.
                    invalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu();
                }
            };
            // Registering the toggle as drawer listener keeps the toolbar indicator in step with
            // drawer slides.
            mDrawerLayout.setDrawerListener(drawerToggle);

            // Set connection state view animation listener
            connectionStateView.setAnimationListener(openChatsFragment);
        }
        // Set connection state view animation listener
        connectionStateView.setAnimationListener(openChatsFragment);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Run after restoration so the indicator matches whether the drawer was restored open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        toggleRightContentVisibility();

        // On tablets, a switch to dual-pane with no chat shows the most recent one. A switch to
        // single-pane reopens the pane's chat as its own screen with a back stack (isDualPane is
        // now false, so showChat takes the superclass path), then removes the pane fragment. The
        // jid is read before hideChat clears mCurrentFragment.
        if (isTablet()) {
            if (isDualPane()) {
                if (mCurrentFragment == null) {
                    showMostRecentChat();
                }
            } else { // single-pane
                if (mCurrentFragment != null) {
                    showChat(mCurrentFragment.getJid(), true);
                }
                hideChat();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; the default back runs only when
        // arePickersNotBeingShown() returns true, and is otherwise consumed.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else if (arePickersNotBeingShown()) {
            super.onBackPressed();
        }
    }

    @Override
    public String getJid() {
        // Null in single-pane even if a fragment is still attached, so comparisons against it only
        // match in dual-pane.
        return isDualPane() && mCurrentFragment != null ? mCurrentFragment.getJid() : null;
    }

    /**
     * Event-bus callback on the main thread; it opens the chat without a back stack.
     */
    public void onEventMainThread(ChatJoinRequestedAfterConnectEvent event) {
        showChat(event.getJid());
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing instance forward and routes the intent to
     * onNewIntent.
     */
    public static Intent createErrorIntent(Context context, String errorMessage) {
        Intent intent = createIntent(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(ACTION_SHOW_ERROR_MESSAGE);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        return intent;
    }

    /**
     * Adding the jid makes showSnackBar attach an undo action that rejoins that chat.
     */
    public static Intent createErrorIntentWithUndo(Context context, String errorMessage, String jid) {
        Intent intent = createIntent(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(ACTION_SHOW_ERROR_MESSAGE);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        intent.putExtra(EXTRA_ERROR_JID, jid);
        return intent;
    }

    /**
     * A null message shows nothing. The snackbar anchors on the open-chats fab_main view when
     * present, otherwise on the content root.
     */
    private void showSnackBar(String errorMessage, final String jid) {
        if (errorMessage != null) {
            View anchorView = openChatsFragment.getView();
            if (anchorView != null) {
                anchorView = anchorView.findViewById(R.id.fab_main);
            }
            if (anchorView == null) {
                anchorView = findViewById(android.R.id.content);
            }

            Snackbar snackbar = Snackbar.make(anchorView, errorMessage, Snackbar.LENGTH_LONG);
            if (jid != null) {
                snackbar = snackbar.setAction(R.string.undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Undo calls app.joinChat for the jid captured when the snackbar was
                        // built.
                        app.joinChat(jid);
                    }
                }).setActionTextColor(app.getResources().getColor(R.color.lime_green));
            }
            snackbar.show();
        }
    }

    /**
     * drawerFragment and mCurrentFragment are also in getFragments() while attached, so the loop
     * skips them. The list can hold null entries.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The drawer gets the result first, then the chat pane, then every other attached fragment
        // once each.
        super.onActivityResult(requestCode, resultCode, data);
        // Forward onActivityResult calls to the fragments explicitly.
        drawerFragment.onActivityResult(requestCode, resultCode, data);
        if (mCurrentFragment != null) {
            mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment != drawerFragment && fragment != mCurrentFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    public boolean isConnectionStateViewVisible() {
        // Visible only when the view reports View.VISIBLE; INVISIBLE and GONE both give false.
        return connectionStateView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void closeChat(String jid, String reason) {
        // Acts only when the closed chat is the one in the dual-pane view, because getJid is null
        // in single-pane; a replacement is chosen without a back stack.
        if (StringUtils.equals(getJid(), jid)) {
            showMostRecentChat(false);
        }
    }

    private void registerReceiver() {
        // The flag prevents registering the same receiver twice.
        if (!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));
            isReceiverRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters only what was registered, and resets the flag so registration can happen
        // again.
        if (isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
            isReceiverRegistered = false;
        }
        super.onDestroy();
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Returns true only on SUCCESS. A resolvable error shows the Play Services dialog, and any
        // other error finishes the activity; both return false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Set by registerReceiver and cleared in onDestroy.
     */
    private boolean isReceiverRegistered;
    /**
     * Request code passed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static Intent createIntent(Context context) {
        return new Intent(context, HomeActivity.class);
    }

    /**
     * The jid extra is read by getJidToShow at creation, and by onNewIntent when the activity is
     * already running.
     */
    public static Intent createIntent(Context context, String jidToFocus) {
        Intent intent = createIntent(context);
        intent.putExtra(ARG_JID_TO_FOCUS, jidToFocus);
        return intent;
    }


}
