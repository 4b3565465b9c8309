/*
 * Runs on a landscape tablet configuration, which puts the chat into right_content beside the chat
 * list on the home screen itself. The first test selects bob's chat from the list, then checks the
 * row highlight and opens his profile from the chat's own toolbar menu. The second test attaches a
 * temporary file through the upload popup and the system chooser, then sends a message. It then
 * polls the room's history over REST until the file's name appears.
 */
package com.renrivik.fragment;

import static com.renrivik.view.SignedInSupport.find;
import static com.renrivik.view.SignedInSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.renrivik.SignInHarness;
import com.renrivik.activities.HomeActivity;
import com.renrivik.beta.R;
import com.renrivik.view.SignedInSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import stubhost.Host;

/**
 * The home screen of a tablet in landscape: the open chat beside the list, its own menu, and
 * attaching a file to a message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DualPaneTest {
    private static final String HOST = "127.0.0.55";

    @Rule
    public final SignInHarness harness = new SignInHarness(HOST);

    /**
     * Null until a chat has been shown in the right pane; the cast fails if anything else is
     * there.
     */
    private static MessageListFragment shownChat(HomeActivity home) {
        return (MessageListFragment) home.getSupportFragmentManager().findFragmentById(R.id.right_content);
    }

    @Test
    public void chatOpensBesideTheListAndTheUserChatMenuShowsTheProfile() throws Exception {
        HomeActivity home = SignedInSupport.signIn(HOST, "alice@stub.test", "alice-pass");
        // On this layout a chat appears in the right pane without any tap, so this only waits for
        // it.
        assertTrue(Host.runUntil(() -> shownChat(home) != null, 10000));
        ChatScreensSupport.say(HOST, ChatScreensSupport.token(HOST, "bob@stub.test", "bob-pass"), "user", 1, "ping");
        assertEquals(View.VISIBLE, home.findViewById(R.id.right_content).getVisibility());

        // Tapping bob's row swaps the right pane to his chat instead of starting a new activity,
        // so the jid is read from home.
        SignedInSupport.tapRow(waitFor(home, "Bob Baker"));
        assertEquals("1_2@chat.stub.test", home.getJid());
        // Only the row of the shown chat is activated; General's row loses the highlight.
        assertTrue(ChatScreensSupport.row(waitFor(home, "Bob Baker")).isActivated());
        assertFalse(ChatScreensSupport.row(waitFor(home, "General")).isActivated());
        waitFor(home, "ping");

        // The menu is taken from the toolbar inside the right pane's fragment, not from the
        // activity's toolbar.
        Menu menu = ((Toolbar) shownChat(home).getView().findViewById(R.id.message_list_fragment_toolbar)).getMenu();
        menu.performIdentifierAction(R.id.chat_profile, 0);
        ShadowLooper.idleMainLooper();
        // The profile dialog fills asynchronously, so its texts are polled rather than read once.
        View profile = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Host.runUntil(() -> find(profile, "Designer") != null && find(profile, "bob@stub.test") != null, 10000));
    }

    @Test
    public void attachedFileIsSentWithTheMessage() throws Exception {
        HomeActivity home = SignedInSupport.signIn(HOST, "alice@stub.test", "alice-pass");
        // Waits until General is the shown chat, so the upload below goes to that room.
        assertTrue(Host.runUntil(() -> shownChat(home) != null && "1_general@conf.stub.test".equals(home.getJid()), 10000));
        home.findViewById(R.id.upload_file_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with the select-file item, as a tap on that
        // entry would.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.upload_select_file));
        Intent chooser = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        File file = File.createTempFile("minutes", ".txt");
        Files.write(file.toPath(), "minutes of the meeting".getBytes(StandardCharsets.UTF_8));
        // Hands the temp file back as if the user had picked it in the chooser.
        Shadows.shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        View send = home.findViewById(R.id.sendButton);
        ((EditText) home.findViewById(R.id.messageInput)).setText("the minutes");
        // The send button only enables once the attachment is ready, so it is polled before the
        // click.
        assertTrue(Host.runUntil(send::isEnabled, 10000));
        send.performClick();

        String alice = ChatScreensSupport.token(HOST, "alice@stub.test", "alice-pass");
        // The check runs against the server's latest five messages of room 10, through alice's own
        // REST token.
        assertTrue(Host.runUntil(() -> {
            try {
                return ChatScreensSupport.call(HOST, alice, "GET", "/v2/room/10/history/latest?max-results=5", null)
                        .contains(file.getName());
            } catch (java.io.IOException e) {
                // The lambda cannot throw the checked IOException, so a failed call ends the wait
                // as an assertion failure.
                throw new AssertionError(e);
            }
        }, 20000));
    }
}
