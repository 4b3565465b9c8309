/*
 * Helpers shared by the view tests. signIn points every host preference and the HTTP API at one
 * stub host, stores the credentials, starts the sign-in screen and runs the app until a home
 * screen is started. find walks the view tree depth-first looking for visible text, and waitFor
 * keeps running the app and the main looper until find succeeds. tapRow climbs from a view to its
 * list row and clicks it the way the list would, and openChat chains these to land on a chat
 * screen.
 */
package com.renrivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.renrivik.RenriVikApplication;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.HomeActivity;
import com.renrivik.login.SigningInActivity;

import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubhost.Host;

/**
 * Signs a stub-server user in through the application (the sign-in screens have their own tests)
 * and finds the views a person would tap.
 */
public final class SignedInSupport {
    /**
     * No instances; only the static helpers are used.
     */
    private SignedInSupport() {
    }

    public static HomeActivity signIn(String host, String email, String password) {
        Host.prepare();
        final RenriVikApplication app = (RenriVikApplication) RuntimeEnvironment.getApplication();
        app.prefs.connectHost().set(host);
        app.prefs.boshHost().set(host);
        app.prefs.apiHost().set(host);
        app.prefs.requireCertValidation().set(false);
        app.httpApi.setApiHost(host);
        app.authManager.setUserNameAndPassword(email, password);
        Host.launch(SigningInActivity.class, SigningInActivity.createIntent(app, SigningInActivity.SignInType.SERVER));
        final Activity[] home = new Activity[1];
        // Each check takes the next started activity, so screens between sign-in and home are
        // passed over until a home screen appears or 30 s run out; the one-slot array lets the
        // lambda hand that activity out.
        assertTrue("signed in", Host.runUntil(() -> (home[0] = Host.followNext()) instanceof HomeActivity, 30000));
        return (HomeActivity) home[0];
    }

    /** Signs in and opens the chat from the home screen's list. */
    public static Activity openChat(String host, String email, String password, String chat) {
        tapRow(waitFor(signIn(host, email, password), chat));
        Activity screen = Host.followNext();
        assertEquals(ChatActivity.class, screen.getClass());
        return screen;
    }

    /** The first visible text view showing exactly this text. */
    public static View find(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree, so nothing under it can match.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Children are searched before the view itself, in child order, so the first match
                // in that order is returned.
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Only the whole text matches, not part of it; contentEquals compares characters, so
        // styled text matches too.
        boolean matches = root instanceof TextView && text.contentEquals(((TextView) root).getText());
        return matches ? root : null;
    }

    /** Taps the list row that holds the view. */
    public static void tapRow(View inRow) {
        View row = inRow;
        // Precondition: the view sits somewhere inside an AbsListView; the loop climbs until the
        // parent is that list.
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        // performItemClick runs the list's item-click handling as a tap on that row would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Runs the app until the text is on the activity's screen. */
    public static View waitFor(final Activity activity, final String text) {
        final View[] found = new View[1];
        // On timeout the failure message lists the texts on screen, which shows what was there
        // instead.
        assertTrue(text + " in " + Host.texts(activity), Host.runUntil(() -> {
            // Each try runs 100 ms of main-looper time, so posted UI work happens between
            // searches.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return (found[0] = find(activity.getWindow().getDecorView(), text)) != null;
        }, 20000));
        return found[0];
    }
}
