/*
 * Builds the navigation drawer's content. The header shows the signed-in user's name, title,
 * mention name, email and avatar over a tappable colored background, and below it a RecyclerView
 * lists the menu options. Dependencies are injected in onCreate, and the views are bound and
 * filled in onCreateView. The hosting activity must call setUp to attach the drawer toggle,
 * because item taps close the drawer through the stored DrawerLayout. The avatar is fetched on an
 * io thread and delivered to the main thread. Holding the header background cycles its color
 * through a Handler that also saves the chosen color to prefs, and session-created events received
 * while resumed refresh the header text without refetching the photo.
 */
package com.renrivik.fragment;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.renrivik.RenriVikApplication;
import com.renrivik.activities.AboutActivity;
import com.renrivik.activities.AvatarUploadActivity;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.SettingsActivity;
import com.renrivik.beta.R;
import com.renrivik.events.Event;
import com.renrivik.events.RenriVikSessionCreatedEvent;
import com.renrivik.events.LogoutRequestedEvent;
import com.renrivik.model.DrawerOption;
import com.renrivik.model.RenriVikUser;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.ui.DebugContainer;
import com.renrivik.ui.DrawerAdapter;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.BitmapSerializer;
import com.renrivik.util.CircleTransform;
import com.renrivik.util.CrashlyticsLogErrorAction;
import com.renrivik.util.DrawerBackgroundColorUtils;
import com.renrivik.util.LogErrorAction;
import com.renrivik.util.VersionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NavigationDrawerFragment extends BaseFragment {
    /**
     * Used as the log tag for the error actions in setPhoto and loadNewAvatar.
     */
    private static final String TAG = NavigationDrawerFragment.class.getSimpleName();
    /**
     * Uri of the avatar currently shown, set either from the serialized fetched bitmap or from the
     * cropper's result; it is null until one of those has happened and is handed to the cropper as
     * its data.
     */
    private Uri currentPhotoUri;
    /**
     * Serves as both the delay before the first color change after a press and the interval
     * between later changes.
     */
    private static final int BACKGROUND_CONTAINER_DELAY_MILLIS = 500;
    /**
     * Request code matched in onActivityResult to recognise the cropper's result.
     */
    private static final int REQUEST_ADD_AVATAR = 1001;
    /**
     * Pref value meaning no color has been chosen, in which case the color is derived from the
     * user's mention name.
     */
    private static final int PREF_COLOR_VALUE_NOT_SET = -1;

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerAdapter adapter;
    private DrawerLayout drawerLayout;
    private DrawerBackgroundColorUtils drawerUtil;
    private Handler handler;
    private Unbinder unbinder;
    /**
     * Palette index in the range 0..7 advanced by UpdateContainerBackground; it starts at 0, so
     * the first step after a press shows index 1.
     */
    private int currentBackgroundColor;

    @Inject AuthenticationManager authManager;
    @Inject RenriVikApplication app;
    @Inject AppStateManager appState;
    @Inject BitmapSerializer bmpSerializer;
    @Inject UserRepository userRepository;
    @Inject RenriVikPrefs prefs;
    @Inject AvatarProvider avatarProvider;

    @BindView(R.id.drawerList) RecyclerView recyclerView;
    @BindView(R.id.containerDrawerImage) RelativeLayout containerDrawerImage;
    @BindView(R.id.userName) TextView userName;
    @BindView(R.id.userTitle) TextView userTitle;
    @BindView(R.id.userMentionName) TextView userMentionName;
    @BindView(R.id.userEmail) TextView userEmail;
    @BindView(R.id.userImage) ImageView userImage;

    /**
     * Pairs icons and titles by index, and the loop stops at the shorter array, so any extra
     * titles or icons are dropped. With four icons there are at most four options, at positions 0
     * to 3, in the order navigateToDestination's cases expect.
     */
    public List<DrawerOption> getData() {
        final List<DrawerOption> data = new ArrayList<>();
        final int[] icons = {
                R.drawable.drawer_icon_prefs,
                R.drawable.drawer_icon_about,
                R.drawable.drawer_icon_feedback,
                R.drawable.drawer_icon_signout
        };
        final String[] titles = getResources().getStringArray(R.array.navigation_drawer_items);
        for (int i = 0; i < titles.length && i < icons.length; i++) {
            DrawerOption current = new DrawerOption();
            current.iconId = icons[i];
            current.title = titles[i];
            data.add(current);
        }
        return data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, since setupNavigationDrawer reads app and prefs.
        RenriVikApplication.getComponent(getContext()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Binding has to come before setupNavigationDrawer, which writes to the bound views; the
        // unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        setupNavigationDrawer();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so session events posted while paused never reach
        // onEventMainThread.
        Event.eventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Event.eventBus.unregister(this);
    }

    void setupNavigationDrawer() {
        // The header is filled only when a session with a user already exists; otherwise it stays
        // empty until a RenriVikSessionCreatedEvent arrives.
        if (app.getCurrentSession() != null && app.getCurrentSession().user != null) {
            setCurrentUserDetails(app.getCurrentSession().user);
        }
        setRecyclerView();
    }

    private void setRecyclerView() {
        // The handler is created here, so the color cycle started by a header press depends on
        // setRecyclerView having run.
        handler = new NavigationDrawerFragmentHandler(this);
        adapter = new DrawerAdapter(getActivity(), getData());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Taps are mapped to adapter positions by RecyclerTouchListener rather than by click
        // listeners on each item view.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                navigateToDestination(view,position);
            }
        }));
    }

    private void setCurrentUserDetails(RenriVikUser currentUser) {
        setCurrentUserDetails(currentUser, true);
    }

    /**
     * Passing loadImage false updates the text and color without refetching the photo. drawerUtil
     * is rebuilt on every call before the header color is chosen.
     */
    private void setCurrentUserDetails(RenriVikUser currentUser, boolean loadImage) {
        userName.setText(currentUser.name);
        if (currentUser.title != null) {
            userTitle.setText(currentUser.title);
            userTitle.setVisibility(View.VISIBLE);
        } else { //API level independent way to remove whole container from layout
            userTitle.setVisibility(View.GONE);
        }
        // For example, mentionName "ana" is shown as "@ana".
        userMentionName.setText("@" + currentUser.mentionName);
        userEmail.setText(currentUser.email);
        if (currentUser.photoLarge != null && loadImage) {
            setPhoto(currentUser.photoLarge);
        }
        // drawerUtil must exist before setupContainerColor and before any press starts the color
        // cycle, since both read from it.
        drawerUtil = new DrawerBackgroundColorUtils(getResources());
        setupContainerColor();
    }

    /**
     * The defer delays the fetch until subscription, so fetchAndCacheAvatar runs on the io
     * scheduler. The bitmap is written by bmpSerializer to get a Uri, and that Uri is paired with
     * the same bitmap so the main-thread subscriber receives both. Errors are handed to
     * LogErrorAction and nothing is shown.
     */
    public void setPhoto(final String photoUrl) {
        final Subscription sub = rx.Observable.defer(new Func0<rx.Observable<Pair<Uri, Bitmap>>>() {
            @Override
            public rx.Observable<Pair<Uri, Bitmap>> call() {
                final Bitmap bitmap = avatarProvider.fetchAndCacheAvatar(photoUrl, false);
                return rx.Observable.just(bitmap)
                        .flatMap(new Func1<Bitmap, rx.Observable<Uri>>() {
                            @Override
                            public rx.Observable<Uri> call(Bitmap bitmap) {
                                return bmpSerializer.writeImage(bitmap);
                            }
                        })
                        .map(new Func1<Uri, Pair<Uri, Bitmap>>() {
                            @Override
                            public Pair<Uri, Bitmap> call(Uri uri) {
                                return new Pair<>(uri, bitmap);
                            }
                        });
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<Uri, Bitmap>>() {
                    @Override
                    public void call(Pair<Uri, Bitmap> uriBitmapPair) {
                        // The Uri is stored before the activity check, so it is kept even when the
                        // image can no longer be displayed.
                        currentPhotoUri = uriBitmapPair.first;
                        if (getActivity() != null) { //fragment may be gone by the time this is run
                            userImage.setImageBitmap(uriBitmapPair.second);

                        }
                    }
                }, new LogErrorAction(TAG, "Failed to set photo"));
        subscriptions.add(sub);
    }

    private void setupContainerColor() {
        int color;
        // A saved color takes priority. Otherwise the mention name is hashed to a palette color,
        // so a given user gets the same default color each time.
        if (prefs.containerBackgroundColor().get() == PREF_COLOR_VALUE_NOT_SET) {
            final int userHash = DrawerBackgroundColorUtils.computeContainerColorHash(
                    app.getCurrentSession().user.mentionName);
            color = drawerUtil.getColorForHashValue(userHash);
        } else {
            color = prefs.containerBackgroundColor().get();
        }
        containerDrawerImage.setBackgroundColor(color);
        // Returning true consumes every event, so the view keeps receiving the UP or CANCEL that
        // stops the cycle. A press released within 500 ms removes the pending callback before it
        // runs, so the color does not change.
        containerDrawerImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final boolean isReleased = event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL;
                final boolean isPressed = event.getAction() == MotionEvent.ACTION_DOWN;
                if (isReleased) {
                    stopBackgroundContainerUpdating();
                } else if (isPressed) {
                    startBackgroundContainerUpdating();
                }
                return true;
            }
        });
    }

    private void startBackgroundContainerUpdating() {
        handler.postDelayed(UpdateContainerBackground, BACKGROUND_CONTAINER_DELAY_MILLIS);
    }

    private void stopBackgroundContainerUpdating() {
        handler.removeCallbacks(UpdateContainerBackground);
    }

    /**
     * Each run advances the index and wraps from 8 to 0 (7 goes to 8, which becomes 0). It then
     * paints the header, sends the color to the handler to be saved, and reschedules itself 500 ms
     * later until stopBackgroundContainerUpdating removes it.
     */
    Runnable UpdateContainerBackground = new Runnable() {
        public void run() {
            currentBackgroundColor++;
            if (currentBackgroundColor == 8) {
                currentBackgroundColor = 0; //last valid value is 7
            }
            final int color = drawerUtil.getColorForHashValue(currentBackgroundColor);
            containerDrawerImage.setBackgroundColor(color);
            // The color int travels as the message's what field; handleMessage writes it to the
            // containerBackgroundColor pref, so later setupContainerColor calls use it instead of
            // the hash.
            handler.sendEmptyMessage(color);
            handler.postDelayed(UpdateContainerBackground, BACKGROUND_CONTAINER_DELAY_MILLIS);
        }
    };

    @OnClick(R.id.userImage)
    public void onAvatarClick() {
        // Passes null when no photo has been loaded or picked yet.
        launchAvatarCropper(currentPhotoUri);
    }

    /**
     * On Lollipop or later, this fragment's transitions are cleared and userImage is shared with
     * the cropper under the name "avatar"; on older versions the activity is started without
     * options. Either way the result returns to onActivityResult under REQUEST_ADD_AVATAR.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void launchAvatarCropper(Uri currentAvatarUri) {
        Intent i = AvatarUploadActivity.createIntent(getContext());
        i.setData(currentAvatarUri);
        if (VersionUtils.isBuildVersionLollipopOrLater()) {
            setExitTransition(null);
            setEnterTransition(null);
            Bundle options = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                    userImage, "avatar").toBundle();
            startActivityForResult(i, REQUEST_ADD_AVATAR, options);
        } else {
            startActivityForResult(i, REQUEST_ADD_AVATAR);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result that carries a data Uri replaces the avatar; cancellations and
        // empty results are ignored.
        if (requestCode == REQUEST_ADD_AVATAR && resultCode == Activity.RESULT_OK && data != null) {
            Uri result = data.getData();
            if (result != null) {
                loadNewAvatar(result);
            }
        }
    }

    /**
     * Glide shows the new image circle-cropped, with a placeholder while it loads. The session
     * user is then rebuilt with photoLarge set to the Uri string and saved through the session
     * manager on io. Success is ignored and errors are only logged.
     */
    public void loadNewAvatar(Uri uri) {
        Glide.with(getActivity())
                .load(uri)
                .fitCenter()
                .placeholder(R.drawable.avatar_placehold)
                .transform(new CircleTransform(getActivity(), "user-avatar"))
                .into(userImage);
        currentPhotoUri = uri;
        final RenriVikUser updatedUser = RenriVikUser.newBuilder(app.getCurrentSession().user)
                .photoLarge(uri.toString()).build();
        app.getSessionManager()
                .updateSessionUser(updatedUser)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Actions.empty(),
                        new CrashlyticsLogErrorAction(TAG, "Error updating user object with new avatar"));
    }

    /**
     * Must be called by the host before any item tap, because navigateToDestination closes the
     * drawer through the drawerLayout stored here.
     */
    public void setUp(DrawerLayout drawerLayout,Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        drawerLayout.setFocusableInTouchMode(false);
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(),
                drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };
        drawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted so it runs on a later pass of the main thread's message queue rather
        // than during this call.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

 /**
  * Positions follow getData's order: 0 settings, 1 about, 2 feedback, 3 sign out. Settings and
  * about open as dialogs when is_dual_pane is true and as separate activities otherwise.
  */
 void navigateToDestination(View view,int position) {
     TextView listText = (TextView)(view.findViewById(R.id.listText));
        switch (position) {
            case 0:
                drawerLayout.closeDrawer(Gravity.LEFT);
                if(getResources().getBoolean(R.bool.is_dual_pane)) {
                    FragmentManager manager = getFragmentManager();
                    SettingsDialogFragment fragment = new SettingsDialogFragment();
                    fragment.show(manager, SettingsDialogFragment.class.getSimpleName());
                } else {
                    Intent settingsIntent = SettingsActivity.createIntent(getContext());
                    startActivity(settingsIntent);
                }
                break;
            case 1:
                drawerLayout.closeDrawer(Gravity.LEFT);
                if (getResources().getBoolean(R.bool.is_dual_pane)) {
                    FragmentManager manager = getFragmentManager();
                    AboutFragment fragment = new AboutFragment();
                    fragment.show(manager, AboutFragment.class.getSimpleName());
                } else {
                    Intent intent = new Intent(getActivity(), AboutActivity.class);
                    startActivity(intent);
                }
                break;
            case 2:
                ((HomeActivity)getActivity()).showFeedbackSheet();
                break;
            case 3:
                // Fades a scrim from alpha 0 to 0.4 over 500 ms, then posts a LogoutRequestedEvent
                // carrying the current OAuth token; the logout itself is left to the event's
                // subscribers.
                View scrim = getActivity().findViewById(R.id.scrim);
                scrim.setVisibility(View.VISIBLE);
                ObjectAnimator anim = ObjectAnimator.ofFloat(scrim, "alpha", 0, 0.4f);
                anim.setDuration(500);
                anim.start();
                new LogoutRequestedEvent(authManager.getOAuthToken()).post();
                break;
            case 4:
                DebugContainer.showDebug(getFragmentManager());
                break;
        }
    }

    /**
     * The GestureDetector's onSingleTapUp returns true, so onTouchEvent reports true only on the
     * tap-up event. The child under that touch is then reported with its position. Intercept
     * always returns false, so scrolling and the items' own touch handling continue.
     */
    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child,rv.getChildPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e){}

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
    }

    /**
     * Receives the tapped child view and its position in the list.
     */
    public interface ClickListener {
        void onClick(View view,int position);
    }

    /**
     * The event bus delivers this on the main thread. Passing false refreshes the text and color
     * but keeps the photo already shown.
     */
    public void onEventMainThread(RenriVikSessionCreatedEvent event) {
       setCurrentUserDetails(event.getSession().user, false);
    }

    /**
     * Avoid memory leak when Fragment is replaced (e.g. after a rotation).
     */
    private static class NavigationDrawerFragmentHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected while messages are still queued;
         * handleMessage then skips the pref write.
         */
        private final WeakReference<NavigationDrawerFragment> fragment;

        public NavigationDrawerFragmentHandler(NavigationDrawerFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragment.get() != null) {
                // msg.what holds the color int sent by UpdateContainerBackground.
                fragment.get().prefs.containerBackgroundColor().set(msg.what);
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending color callbacks are removed before unbinding, so the cycle cannot paint a view
        // that has been released.
        stopBackgroundContainerUpdating();
        unbinder.unbind();
    }
}
