/*
 * Tracks app state from activity lifecycle callbacks: which activity was last resumed, whether any
 * activity is started, the focused chat jid and per-jid unsent drafts. Start and stop adjust a
 * counter, skipping configuration changes, and post an AppVisibilityChangeEvent when the app
 * becomes visible or hidden. Requests to open or close a chat may come from any thread and are run
 * on the main thread, then routed to the resumed signed-in activity or to a newly started one. A
 * disconnect that won't be retried clears drafts and the stored jid and swaps a signed-in screen
 * for the signed-out one.
 */
package com.renrivik.services;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.activities.BaseSignedInActivity;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.SignedOutActivity;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.beta.R;
import com.renrivik.events.AppVisibilityChangeEvent;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.Event;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.FileInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class AppStateManager implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = AppStateManager.class.getSimpleName();

    /**
     * Bound to the main looper; postOnMainThread queues work here when called from another thread.
     */
    private static final Handler MAIN_THREAD_HANDLER = new Handler(Looper.getMainLooper());
    private final RenriVikApplication app;
    private final RenriVikPrefs prefs;
    private final PerfAnalyticsMonitor perfMonitor;

    /**
     * Held weakly, so this reference alone does not keep an activity from being collected, and
     * get() may return null.
     */
    private WeakReference<Activity> currentActivity;
    /**
     * Unsent text per jid, kept in memory only and cleared on logout.
     */
    private HashMap<String, String> savedMessageInput = new HashMap<>();
    private HashMap<String, FileInfo> savedFileAttachmentInput = new HashMap<>();
    /**
     * In-memory copy of the jidToFocus preference, loaded lazily by getLatestJid.
     */
    String latestJid;
    /**
     * Stays true until the first signed-in or signed-out activity is created, so launch time is
     * reported once.
     */
    private boolean coldStart = true;
    /**
     * True while the last paused or stopped activity is changing configuration. The stop and the
     * following start of a rotation then both skip the counter, leaving it unchanged.
     */
    private boolean rotating;
    /**
     * Counts started activities outside configuration changes; above zero means the app is
     * visible.
     */
    private int startedActivityCount;

    public AppStateManager(RenriVikApplication app, RenriVikPrefs prefs, PerfAnalyticsMonitor perfMonitor) {
        this.app = app;
        this.prefs = prefs;
        this.perfMonitor = perfMonitor;
        Event.eventBus.register(this);
    }

    public String getLatestJid() {
        // An empty string is treated like null, so the stored preference is read again.
        if (TextUtils.isEmpty(latestJid)) {
            latestJid = prefs.jidToFocus().get();
        }

        return latestJid;
    }

    public void setLatestJid(String jid) {
        // Null or empty jids are ignored and do not clear anything; clearLatestJid does that.
        if(!TextUtils.isEmpty(jid)) {
            this.latestJid = jid;
            prefs.jidToFocus().set(jid);
        }
    }

    public void clearLatestJid() {
        latestJid = null;
        prefs.jidToFocus().delete();
    }

    public void showChat(Context context, String jid) {
        showChatOnMainThread(context, jid, false);
    }

    public void showChat(Context context, String jid, boolean addToBackstack) {
        showChatOnMainThread(context, jid, addToBackstack);
    }

    public void showChatOnMainThread(final Context context, final String jid, final boolean addToBackstack) {
        // Runs at once if already on the main thread, otherwise queued behind pending main-thread
        // work.
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                doShowChat(context, jid , addToBackstack);
            }
        });
    }

    private void doShowChat(Context context, String jid, boolean addToBackstack) {
        // The resumed activity is only used while the app is visible, since currentActivity can
        // still point at a backgrounded activity.
        if (isAppVisible() && currentActivity != null && currentActivity.get() instanceof BaseSignedInActivity) {
            perfMonitor.chatJoined(jid);
            ((BaseSignedInActivity)currentActivity.get()).showChat(jid, addToBackstack);
        } else if (app.isSignedIn()) {
            perfMonitor.chatJoined(jid);
            final Intent intent;
            if (context.getResources().getBoolean(R.bool.is_dual_pane)) {
                intent = HomeActivity.createIntent(context, jid);
            } else {
                intent = ChatActivity.buildIntent(context, jid);
            }
            // Needed because the activity is started from the application context rather than from
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
        } else {
            final Intent intent = new Intent(context, SignedOutActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
        }
    }

    public String getFocusedJid() {
        // Null when no activity was resumed, the weak reference was cleared, or the activity isn't
        // signed in.
        return (currentActivity != null && currentActivity.get() instanceof BaseSignedInActivity) ? ((BaseSignedInActivity)currentActivity.get()).getJid() : null;
    }

    private void logout() {
        prefs.jidToFocus().delete();
        savedMessageInput.clear();
        savedFileAttachmentInput.clear();

        // Navigation happens only when a signed-in activity is current; otherwise only the stored
        // jid and drafts are cleared.
        if (getCurrentActivity() != null && getCurrentActivity() instanceof BaseSignedInActivity) {
            getCurrentActivity().finish();
            final Intent i = SignedOutActivity.createIntent(app);
            // CLEAR_TASK with NEW_TASK empties the existing task, so Back can't return to
            // signed-in screens.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            app.startActivity(i);
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Other activity types don't consume the flag, so the first signed-in or signed-out screen
        // is the one measured.
        if (coldStart && (activity instanceof BaseSignedInActivity || activity instanceof SignedOutActivity)) {
            coldStart = false;
            perfMonitor.firstActivityLaunch(activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!rotating) {
            // Checked before the increment, so the event fires only when the count goes from 0 to
            // 1; a second activity starting at count 1 posts nothing.
            if (!isAppVisible()) {
                new AppVisibilityChangeEvent(true).post();
                Sawyer.w(TAG, "Posting visibility change: foregrounded");
            }

            startedActivityCount++;
        }
    }

    public void closeFocusedChat(final String jid, final String error) {
        closeFocusedChatOnMainThread(jid, error);
    }

    private void closeFocusedChatOnMainThread(final String jid, final String error) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                doCloseFocusedChat(jid, error);
            }
        });
    }

    private void postOnMainThread(final Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            MAIN_THREAD_HANDLER.post(runnable);
        }
    }

    private void doCloseFocusedChat(final String jid, final String error) {
        // StringUtils.equals is null-safe; the stored jid is cleared only if it is the chat being
        // closed.
        if (StringUtils.equals(jid, getLatestJid())) {
            clearLatestJid();
        }

        // When no signed-in activity is current, closing only affects the stored jid.
        if (currentActivity != null && currentActivity.get() instanceof BaseSignedInActivity) {
            ((BaseSignedInActivity)currentActivity.get()).closeChat(jid, error);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Overwritten on every resume and cleared nowhere else, so it may point at a paused or
        // stopped activity.
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        rotating = activity.isChangingConfigurations();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        rotating = activity.isChangingConfigurations();

        if (!rotating) {
            // For example, with two activities started, one stopping leaves 1 and the app visible;
            // the last stopping reaches 0.
            startedActivityCount--;

            // With stayConnected set, no backgrounded event is posted, so listeners keep treating
            // the app as visible.
            if (!isAppVisible() && !prefs.stayConnected().get()) {
                Event.eventBus.post(new AppVisibilityChangeEvent(false));
                Sawyer.w(TAG, "Posting visibility change: backgrounded");

            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    // A disconnect that won't be retried signs the user out.
    public void onEventMainThread(DisconnectedEvent event) {
        if (!event.getType().usesReconnect()) {
            logout();
        }
    }

    public void saveMessageInput(String jid, String msg) {
        // An empty message removes the draft instead of storing it; msg must not be null.
        if (msg.length() > 0) {
            savedMessageInput.put(jid, msg);
        } else {
            savedMessageInput.remove(jid);
        }
    }

    public String getSavedMessageInput(String jid) {
        return savedMessageInput.get(jid);
    }

    public void saveFileAttachmentInput(String jid, FileInfo fileInfo) {
        // A null attachment removes any saved one for that jid.
        if (fileInfo != null) {
            savedFileAttachmentInput.put(jid, fileInfo);
        } else {
            savedFileAttachmentInput.remove(jid);
        }
    }

    public FileInfo getSavedFileAttachmentInput(String jid) {
        return savedFileAttachmentInput.get(jid);
    }

    public boolean isAppVisible() {
            return startedActivityCount > 0;
    }
}
