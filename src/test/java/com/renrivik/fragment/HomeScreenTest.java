/*
 * Exercises the signed-in home screen as alice against the stub server. bob posts and signs in so
 * that unread counts and presence change. A swipe gesture, built from raw touch events, closes a
 * chat, and the undo snackbar restores it. The floating main button reveals two mini buttons whose
 * taps start other activities, and the drawer rows lead to settings, about, feedback, avatar
 * upload and sign-out. Started activities are read one at a time from the application's queue, so
 * each check must follow the action that caused it.
 */
package com.renrivik.fragment;

import static com.renrivik.fragment.ChatScreensSupport.row;
import static com.renrivik.view.SignedInSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrivik.RenriVikApplication;
import com.renrivik.SignInHarness;
import com.renrivik.activities.AboutActivity;
import com.renrivik.activities.AvatarUploadActivity;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.CreateRoomActivity;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.SearchActivity;
import com.renrivik.activities.SettingsActivity;
import com.renrivik.activities.SignedOutActivity;
import com.renrivik.beta.R;
import com.renrivik.view.SignedInSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import stubhost.Host;

/**
 * The home screen: the open chats with their unread counts and presence, closing one by swiping
 * with undo, the floating buttons and the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private static final String HOST = "127.0.0.51";

    @Rule
    public final SignInHarness harness = new SignInHarness(HOST);

    /**
     * Returns the text of the TextView with the given id inside one list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Each call consumes one started intent; null means nothing else was started.
     */
    private static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void openChatsShowUnreadCountAndPresenceAndOpenOnTap() throws Exception {
        HomeActivity home = SignedInSupport.signIn(HOST, "alice@stub.test", "alice-pass");
        waitFor(home, "General");
        String bob = ChatScreensSupport.token(HOST, "bob@stub.test", "bob-pass");
        // One message goes to room 10 and one straight to alice's user chat, so both rows should
        // gain an unread message.
        ChatScreensSupport.say(HOST, bob, "room", 10, "morning all");
        ChatScreensSupport.say(HOST, bob, "user", 1, "got a minute?");

        // bob is not signed in yet at this point, so his row still reads Offline.
        assertEquals("Offline", text(row(waitFor(home, "Bob Baker")), R.id.subtext));
        // Brings bob online through the harness; the next line waits for his presence to turn to
        // Available.
        harness.other("bob@stub.test", "bob-pass");
        waitFor(home, "Available");
        // Only waits; the result is asserted on the next line.
        Host.runUntil(() -> "1".equals(text(row(waitFor(home, "General")), R.id.unread_count_text)), 10000);
        assertEquals("1", text(row(waitFor(home, "General")), R.id.unread_count_text));
        // Design got no message, so its unread badge is hidden entirely rather than showing 0.
        assertEquals(View.GONE, row(waitFor(home, "Design")).findViewById(R.id.unread_count_text).getVisibility());

        SignedInSupport.tapRow(waitFor(home, "General"));
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The extras are printed as the failure message so a missing jid shows what was sent
        // instead.
        assertTrue(chat.getExtras().toString(), chat.getExtras().toString().contains("1_general@conf.stub.test"));
    }

    @Test
    public void swipingARowAwayClosesTheChatAndUndoReopensIt() {
        HomeActivity home = SignedInSupport.signIn(HOST, "alice@stub.test", "alice-pass");
        RenriVikApplication app = (RenriVikApplication) home.getApplication();
        View general = row(waitFor(home, "General"));
        ListView list = (ListView) home.findViewById(R.id.chat_list);
        // Gives the list a size so the row has a real position on screen for the touch events.
        list.layout(0, 0, 480, 800);
        int[] at = new int[2];
        general.getLocationOnScreen(at);
        // The swipe runs across the vertical middle of General's row.
        float y = at[1] + general.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A rightward swipe from x 100 to 440, 340 pixels in all; each event gets t, then t grows
        // by 20 ms, so the events are stamped at 20, 40, 60 and 80 ms after the start.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 440}, {MotionEvent.ACTION_UP, 440}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, step[0], step[1], y, 0));
        }
        // Lets the dismiss animation and its callbacks finish before the effects are checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Closing the row also drops the chat from the app's active chats, not just from the list.
        assertFalse(app.getActiveChatsCopy().containsKey("1_general@conf.stub.test"));
        assertFalse(Host.texts(home).contains("General"));
        View undo = waitFor(home, "Undo");
        assertTrue(Host.texts(home).contains("You left General"));
        // Undo must both restore the row and rejoin the chat in the app.
        undo.performClick();
        waitFor(home, "General");
        assertTrue(app.getActiveChatsCopy().containsKey("1_general@conf.stub.test"));
    }

    @Test
    public void mainButtonOpensTheMiniButtonsForCreateRoomAndSearch() {
        HomeActivity home = SignedInSupport.signIn(HOST, "alice@stub.test", "alice-pass");
        waitFor(home, "General");
        ViewGroup fabs = (ViewGroup) home.findViewById(R.id.fab_layout);
        assertFalse(Host.texts(home).contains("Create room"));
        // The mini buttons only appear, together with the overlay, after the main button is
        // tapped.
        home.findViewById(R.id.fab_main).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, home.findViewById(R.id.fab_overlay).getVisibility());
        waitFor(home, "Create room");

        // Child 0 of fab_layout starts room creation and child 1 starts search.
        fabs.getChildAt(0).performClick();
        assertEquals(CreateRoomActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Opens the mini buttons again, since the first mini button's tap left them closed.
        home.findViewById(R.id.fab_main).performClick();
        fabs.getChildAt(1).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Taps a row of the drawer's list, as a finger on it would. */
    private static void tapDrawerRow(RecyclerView list, int position) {
        // getChildAt counts attached children, so position matches the row only while the list is
        // scrolled to the top.
        View row = list.getChildAt(position);
        // Taps 10 pixels in from the row's left edge, at its vertical middle.
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 50 ms apart make up a single tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawerShowsTheUserAndOpensSettingsAboutFeedbackAvatarAndSignsOut() {
        HomeActivity home = SignedInSupport.signIn(HOST, "alice@stub.test", "alice-pass");
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
        for (String text : new String[] {"Alice Archer", "Engineer", "@alice", "alice@stub.test", "Settings", "About", "Sign out"}) {
            waitFor(home, text);
        }
        RecyclerView rows = (RecyclerView) home.findViewById(R.id.drawerList);

        // Rows 0 to 3 are settings, about, feedback and sign-out, in that order.
        tapDrawerRow(rows, 0);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        tapDrawerRow(rows, 1);
        Intent aboutIntent = nextStarted();
        assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());
        // Launches About with the intent the drawer sent, to check the page it loads.
        WebView about = (WebView) Host.launch(AboutActivity.class, aboutIntent).findViewById(R.id.webview);
        ShadowWebView aboutPage = Shadows.shadowOf(about);
        assertEquals("file:///android_asset/about.html", aboutPage.getLastLoadedUrl());
        // Fires the page-finished callback by hand; the app then loads a javascript: URL into the
        // page.
        aboutPage.getWebViewClient().onPageFinished(about, aboutPage.getLastLoadedUrl());
        assertTrue(aboutPage.getLastLoadedUrl().startsWith("javascript:plugInVersionNumbers("));
        home.findViewById(R.id.userImage).performClick();
        assertEquals(AvatarUploadActivity.class.getName(), nextStarted().getComponent().getClassName());

        String suggestUrl = home.getString(R.string.feedback_suggestion_url);
        // Registers an app for the suggestion URL, so the feedback sheet has an entry for the tap
        // below.
        ChatScreensSupport.installHandler(home, new Intent(Intent.ACTION_VIEW, Uri.parse(suggestUrl)));
        tapDrawerRow(rows, 2);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ChatScreensSupport.choose(sheet, 0);
        Intent suggestion = nextStarted();
        assertEquals(Intent.ACTION_VIEW, suggestion.getAction());
        assertEquals(suggestUrl, suggestion.getDataString());

        tapDrawerRow(rows, 3);
        // The scrim shows at once while sign-out runs, and SignedOutActivity is only started
        // later.
        assertEquals(View.VISIBLE, home.findViewById(R.id.scrim).getVisibility());
        // Takes intents one by one for up to 20000 ms until SignedOutActivity is among them,
        // discarding any started before it.
        assertTrue(Host.runUntil(() -> {
            Intent next = nextStarted();
            return next != null && SignedOutActivity.class.getName().equals(next.getComponent().getClassName());
        }, 20000));
    }
}
