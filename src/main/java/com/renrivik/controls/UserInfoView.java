/*
 * Shows one user's profile in a scroll view: avatar, title, name, @mention, email, presence and
 * local time. setUser shows a user at once if its profile is complete; otherwise it fetches the
 * profile, stores it through the repository and shows it. While attached, the view listens on the
 * event bus for presence and profile changes and refreshes the time about once a minute. The timer
 * first waits until just past the next full minute, then reschedules itself each minute until
 * detach cancels it by id.
 */
package com.renrivik.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.events.Event;
import com.renrivik.events.PresenceChangedEvent;
import com.renrivik.events.UserProfileUpdatedEvent;
import com.renrivik.model.User;
import com.renrivik.model.UserStatus;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.PresenceTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.DrawableUtils;
import com.renrivik.util.HcBackgroundExecutor;
import com.renrivik.util.LogErrorAction;
import com.renrivik.util.ThreadHelper;
import com.renrivik.view.message.MessageTextView;
import com.renrivik.xmpp.RenriVikXmppService;

import java.util.Calendar;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserInfoView extends ScrollView {
    private static final String TAG = UserInfoView.class.getSimpleName();
    /**
     * Tags both the first delayed time update and each repeat; detaching cancels by this id.
     */
    private static final String BACKGROUND_UPDATE_TIME_ID = "updateTime";

    @BindView(R.id.titleLayout)
    LinearLayout titleLayout;
    @BindView(R.id.photoImageView)
    ImageView photoImageView;
    @BindView(R.id.titleTextView)
    MessageTextView titleTextView;
    @BindView(R.id.availabilityTextView)
    TextView availabilityTextView;
    @BindView(R.id.emailTextView)
    TextView emailTextView;
    @BindView(R.id.timeTextView)
    TextView timeTextView;
    @BindView(R.id.userNameText)
    TextView userNameText;
    @BindView(R.id.mentionText)
    TextView mentionText;

    AvatarProvider avatarProvider;
    RenriVikApplication app;
    RenriVikXmppService api;
    ThreadHelper threadHelper;
    PresenceTracker presenceTracker;
    UserRepository userRepository;
    /**
     * fetchAndUpdate does the network and storage work on ioScheduler and applies the result on
     * mainThread.
     */
    Scheduler ioScheduler = Schedulers.io();
    Scheduler mainThread = AndroidSchedulers.mainThread();

    private User user;

    public UserInfoView(Context context) {
        super(context);
        init();
    }

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Injection runs first, the layout is inflated into this view next, and binding comes last
     * because the bound views exist only after inflation.
     */
    private void init() {
        RenriVikApplication.getComponent(getContext()).inject(this);
        LayoutInflater.from(getContext()).inflate(R.layout.user_info, this, true);
        ButterKnife.bind(this);
    }


    public void setUser(User user) {
        // Passing the user already shown does nothing, so no second fetch is made for it.
        if (ObjectUtils.notEqual(user, this.user)) {
            this.user = user;
            if (!user.hasProfileInfo()) {
                fetchAndUpdate();
            } else {
                updateUserInfo();
            }
        }
    }

    void fetchAndUpdate() {
        // A response is applied only if the view still shows this same object, so a late answer
        // for an earlier user is dropped.
        final User requestedUser = user;
        api.getUserProfile(user.jid)
                .flatMap(new Func1<User, Observable<User>>() {
                    @Override
                    public Observable<User> call(final User updatedUser) {
                        // The store runs on the IO thread; the field is replaced on the main thread.
                        return userRepository.add(updatedUser).map(new Func1<Boolean, User>() {
                            @Override
                            public User call(Boolean stored) {
                                return updatedUser;
                            }
                        });
                    }
                })
                .subscribeOn(ioScheduler)
                .observeOn(mainThread)
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User updatedUser) {
                        if (user == requestedUser) {
                            user = updatedUser;
                            updateUserInfo();
                        }
                    }
                }, new LogErrorAction(TAG, "Failed to update user profile") {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the view still shows whatever the current user already has.
                        super.call(throwable);
                        //Update even if fetch fails
                        updateUserInfo();
                    }
                });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Event.eventBus.register(this);

        int currentSecond = Calendar.getInstance().get(Calendar.SECOND);
        // Example: at second 45 the wait is 16 s, so the first run lands at second 1 of the next
        // minute.
        int timeToNextMinute = 61 - currentSecond;

        HcBackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The first run refreshes the time and then starts the once-a-minute chain.
                updateTimeUi();
                updateTime();
            }
        }, BACKGROUND_UPDATE_TIME_ID, timeToNextMinute * 1000, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Event.eventBus.unregister(this);

        HcBackgroundExecutor.cancelAll(BACKGROUND_UPDATE_TIME_ID, true);
    }

    void updateUserInfo() {
        // Without a photo URL the image view keeps whatever it showed before.
        if (user.photoUrl != null) {
            avatarProvider.setAvatarOnImageView(user.jid, photoImageView);
        }

        // The title row is hidden when there is no title, so no empty title row is shown.
        if(StringUtils.isNotEmpty(user.title)){
            titleLayout.setVisibility(VISIBLE);
            titleTextView.render(user.title,false);
        }else{
            titleLayout.setVisibility(GONE);
        }

        userNameText.setText(user.name);
        mentionText.setText(String.format("@%s", user.mentionName));
        emailTextView.setText(user.email);
        updateAvailability();
        timeTextView.setText(user.getTimeStr());
    }

    private void updateAvailability() {
        // Presence is looked up by id, while presence events are matched by bare jid.
        UserStatus userStatus = presenceTracker.getUserStatus(user.id);

        Drawable image = DrawableUtils.getPresenceIcon(app, userStatus);
        availabilityTextView.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
        availabilityTextView.setText(userStatus.getAvailabilityText());
    }

    public void onEventMainThread(PresenceChangedEvent e) {
        if (user == null) return;
        if (user.jid.equals(e.getBareJid())) {
            updateAvailability();
        }
    }

    public void onEventMainThread(UserProfileUpdatedEvent e) {
        if (user == null) return;
        // Users are matched by id, and the event's whole user object replaces the current one.
        if (user.id == e.getUser().id) {
            user = e.getUser();
            updateUserInfo();
        }
    }

    public void updateTime() {
        // Each run submits the next, making a chain one minute apart that only cancellation by id
        // stops.
        threadHelper.submitWorkWithIdAndDelay(new Runnable() {
            @Override
            public void run() {
                updateTimeUi();
                updateTime();
            }
        }, BACKGROUND_UPDATE_TIME_ID, 1000 * 60);
    }

    public void updateTimeUi() {
        threadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Read on the UI thread at run time, since the view may have no user yet.
                final User user = UserInfoView.this.user;
                if (user != null) {
                    timeTextView.setText(user.getTimeStr());
                }
            }
        });
    }
}
