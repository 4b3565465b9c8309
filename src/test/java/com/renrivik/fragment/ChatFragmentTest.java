/*
 * Checks the room menu of a chat opened on its own screen against the stub server at HOST, for a
 * room alice only belongs to and for rooms she owns. Each test signs alice in through the harness
 * and opens a chat. Some tests then act as bob or alice over the REST API, and check that the menu
 * items, the toolbar subtitle and the app's active chats and room repository follow. Menu items
 * depend on room details that load asynchronously, so visibility checks first wait on
 * Host.runUntil before asserting.
 */
package com.renrivik.fragment;

import static com.renrivik.view.SignedInSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;

import com.renrivik.RenriVikApplication;
import com.renrivik.SignInHarness;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.InviteUsersActivity;
import com.renrivik.activities.SearchHistoryActivity;
import com.renrivik.beta.R;
import com.renrivik.view.SignedInSupport;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubhost.Host;

/**
 * The chat menu of a room on a phone: what it offers to a member and to the owner, and what its
 * items do.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    private static final String HOST = "127.0.0.52";
    private static final String GENERAL = "1_general@conf.stub.test";
    private static final String DESIGN = "1_design@conf.stub.test";

    @Rule
    public final SignInHarness harness = new SignInHarness(HOST);

    /**
     * Signs alice in, joins the jid and launches its ChatActivity, so every chat opened here
     * belongs to alice.
     */
    private static ChatActivity open(String jid) {
        return ChatScreensSupport.openChat(HOST, jid);
    }

    private static Menu menu(ChatActivity chat) {
        // The fragment in fragment_container must be a ChatFragment or the cast fails; its toolbar
        // menu is what the tests inspect and drive.
        return ((ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).chatHostToolbar.getMenu();
    }

    /**
     * Each call removes one intent from the application's queue of started activities, so calls
     * must follow the taps in the same order; it returns null once the queue is empty.
     */
    private static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void ownersRoomMenuOffersDeleteAndOpensSearchAndInvite() {
        ChatActivity chat = open(GENERAL);
        Menu menu = menu(chat);
        // The delete item only becomes visible once the room's ownership is known, so this waits
        // up to 10000 ms instead of reading it at once.
        assertTrue(Host.runUntil(() -> menu.findItem(R.id.chat_delete_room).isVisible(), 10000));
        assertTrue(menu.findItem(R.id.chat_invite_people).isVisible());
        assertTrue(menu.findItem(R.id.chat_change_topic).isVisible());
        assertEquals("Leave room", menu.findItem(R.id.chat_leave).getTitle());

        // Each action is followed straight away by a nextStarted call, so each assertion sees only
        // the intent that action started.
        menu.performIdentifierAction(R.id.chat_search_option, 0);
        assertEquals(SearchHistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
        menu.performIdentifierAction(R.id.chat_invite_people, 0);
        assertEquals(InviteUsersActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void changeTopicSavesTheNewTopicOnTheServerAndTheToolbarShowsIt() {
        ChatActivity chat = open(DESIGN);
        menu(chat).performIdentifierAction(R.id.chat_change_topic, 0);
        // Runs the pending main-thread work so the topic dialog is actually shown before it is
        // fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText topic = (EditText) dialog.findViewById(R.id.room_topic_input);
        // The field is prefilled with the room's current topic from the server before any edit.
        assertEquals("Pixels and colours", topic.getText().toString());
        topic.setText("Release on Friday");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the new topic to appear in the chat, which only happens after the server
        // accepted it.
        waitFor(chat, "Release on Friday");
        Toolbar toolbar = ((ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).chatHostToolbar;
        assertTrue(Host.runUntil(() -> "Release on Friday".equals(String.valueOf(toolbar.getSubtitle())), 10000));
    }

    @Test
    public void topicChangedByAnotherPersonNamesThemAndStaysWhenTheChatComesBack() throws Exception {
        // Builds the activity through a controller instead of open(), so the test can later pause
        // and resume it.
        HomeActivity home = SignedInSupport.signIn(HOST, "alice@stub.test", "alice-pass");
        RenriVikApplication app = (RenriVikApplication) home.getApplication();
        app.joinChat(GENERAL);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, ChatActivity.buildIntent(home, GENERAL)).setup();
        ChatActivity chat = controller.get();
        String bob = ChatScreensSupport.token(HOST, "bob@stub.test", "bob-pass");
        // The topic is changed as bob over REST, so the change reaches alice only through the
        // server.
        ChatScreensSupport.call(HOST, bob, "PUT", "/v2/room/10/topic", new JSONObject().put("topic", "Fire drill at three").toString());
        waitFor(chat, "Bob Baker changed the topic to: Fire drill at three");
        // The repository must hold the new topic too, not just the message in the chat.
        assertTrue(Host.runUntil(() -> "Fire drill at three".equals(app.roomRepository.get(GENERAL).toBlocking().first().topic), 10000));
        // Another chat was in front; this one comes back.
        controller.pause().resume();
        // No wait here: right after resume the subtitle must already show the topic stored while
        // the chat was in front or behind.
        Toolbar toolbar = ((ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).chatHostToolbar;
        assertEquals("Fire drill at three", String.valueOf(toolbar.getSubtitle()));
    }

    @Test
    public void memberLeavesAndOwnerDeletesARoom() throws Exception {
        String alice = ChatScreensSupport.token(HOST, "alice@stub.test", "alice-pass");
        // alice creates this room herself over REST, so she is its owner and may delete it.
        String doomed = ChatScreensSupport.createRoom(HOST, alice, "Doomed").getString("xmpp_jid");
        ChatActivity design = open(DESIGN);
        RenriVikApplication app = (RenriVikApplication) design.getApplication();
        Menu menu = menu(design);
        // Waiting on change_topic marks that the menu has loaded; without it the next check could
        // pass only because nothing had loaded yet.
        assertTrue(Host.runUntil(() -> menu.findItem(R.id.chat_change_topic).isVisible(), 10000));
        assertFalse(menu.findItem(R.id.chat_delete_room).isVisible());
        // Leaving must finish the screen and drop the jid from the active chats at once, as the
        // next two lines check without waiting.
        menu.performIdentifierAction(R.id.chat_leave, 0);
        assertTrue(design.isFinishing());
        assertFalse(app.getActiveChatsCopy().containsKey(DESIGN));

        // The app learns about the REST-created room asynchronously; joining before the repository
        // has it could open an unknown room.
        assertTrue(Host.runUntil(() -> app.roomRepository.get(doomed).toBlocking().first() != null, 10000));
        app.joinChat(doomed);
        ChatActivity room = Host.launch(ChatActivity.class, ChatActivity.buildIntent(app, doomed));
        Menu roomMenu = menu(room);
        assertTrue(Host.runUntil(() -> roomMenu.findItem(R.id.chat_delete_room).isVisible(), 10000));
        roomMenu.performIdentifierAction(R.id.chat_delete_room, 0);
        assertTrue(room.isFinishing());
        assertFalse(app.getActiveChatsCopy().containsKey(doomed));
        // Deletion on the server shows up as the repository returning null for the jid, which may
        // take a moment.
        assertTrue(Host.runUntil(() -> app.roomRepository.get(doomed).toBlocking().first() == null, 10000));
    }
}
