/*
 * Robolectric tests that drive ChatActivity against the server at HOST and check the message list
 * through what the user sees and does. The helpers build on each other: open starts a chat screen,
 * openWithSent also sends a text and waits for it, longPress climbs from a shown text to its list
 * row and returns the action sheet, and offered types into the input and reports whether the
 * mention list shows a name. Action sheet entries are picked by position: 0 copy, 1 quote, 2
 * share, 3 edit, 4 delete. Most checks poll with Host.runUntil because server replies and cache
 * updates arrive asynchronously.
 */
package com.renrivik.fragment;

import static com.renrivik.view.SignedInSupport.find;
import static com.renrivik.view.SignedInSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.cocosw.bottomsheet.BottomSheet;
import com.renrivik.RenriVikApplication;
import com.renrivik.SignInHarness;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.HomeActivity;
import com.renrivik.beta.R;
import com.renrivik.codeview.CodeActivity;
import com.renrivik.events.MessageSelectedEvent;
import com.renrivik.events.PendingShareRequestedEvent;
import com.renrivik.model.MessageDataMapper;
import com.renrivik.model.PendingShare;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikMessageStatus;
import com.renrivik.repositories.HipstorMessageRepository;
import com.renrivik.util.time.EpochTimeUtility;
import com.renrivik.view.SignedInSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import stubhost.Host;

/**
 * The message list of a chat: its history, what can be done with a message, who may edit or
 * delete one and when, and where the mention list is offered.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListFragmentTest {
    /**
     * Every ChatScreensSupport call and the sign-in rule use this host, so all tests share one
     * server and its seeded accounts.
     */
    private static final String HOST = "127.0.0.53";
    /**
     * The tests treat this room as room id 10: messages posted with say(..., "room", 10, ...) are
     * expected to appear after open(GENERAL).
     */
    private static final String GENERAL = "1_general@conf.stub.test";

    /**
     * As an instance-field rule it is built anew for each test method, bound to the same HOST as
     * the helpers.
     */
    @Rule
    public final SignInHarness harness = new SignInHarness(HOST);

    private static ChatActivity open(String jid) {
        return ChatScreensSupport.openChat(HOST, jid);
    }

    /**
     * The typed text and the expected shown text may differ, as with a "/code " prefix that is not
     * displayed.
     */
    private static ChatActivity openWithSent(String text, String shown) {
        ChatActivity chat = open(GENERAL);
        ((EditText) chat.findViewById(R.id.messageInput)).setText(text);
        chat.findViewById(R.id.sendButton).performClick();
        // Returns only once the sent text is visible, so callers can long-press it right away.
        waitFor(chat, shown);
        return chat;
    }

    /** Long-presses the message row that shows the text, and returns the sheet it opens. */
    private static BottomSheet longPress(ChatActivity chat, String text) {
        View row = waitFor(chat, text);
        // The found view is an inner text view; climbing until the parent is the RecyclerView
        // makes the long click hit the whole list item.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        assertTrue(row.performLongClick());
        // Runs the posted work on the main looper, so the sheet exists before it is fetched as the
        // latest dialog.
        ShadowLooper.idleMainLooper();
        // The cast assumes the newest dialog is the action sheet, which holds only if nothing else
        // opened after the long click.
        return (BottomSheet) ShadowDialog.getLatestDialog();
    }

    /** Types into the input and returns the mention list's row for the name, or null when it is not offered. */
    private static View offered(ChatActivity chat, String typed, String name) {
        ((EditText) chat.findViewById(R.id.messageInput)).setText(typed);
        // Advances the main looper by 300 ms so any delayed reaction to the text change has run
        // before the list is checked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        View list = chat.findViewById(R.id.mention_list);
        // The poll's result is ignored: when the list never shows the name, the method returns
        // null instead of failing, which the negative checks need.
        Host.runUntil(() -> list.isShown() && find(list, name) != null, 2000);
        return list.isShown() ? find(list, name) : null;
    }

    @Test
    public void historyShowsTheLatestMessagesThenLoadsOlderOnesAtTheTop() throws Exception {
        String alice = ChatScreensSupport.token(HOST, "alice@stub.test", "alice-pass");
        JSONObject room = ChatScreensSupport.createRoom(HOST, alice, "Archive");
        // Seventy notes are more than the first screen loads, so the test can see a partial
        // history and then the rest.
        for (int i = 1; i <= 70; i++) {
            ChatScreensSupport.say(HOST, alice, "room", room.getInt("id"), "note " + i);
        }
        ChatActivity chat = open(room.getString("xmpp_jid"));
        waitFor(chat, "note 70");
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.list);
        assertEquals(51, list.getAdapter().getItemCount());

        // Scrolling far past the top is what triggers loading the older messages.
        list.scrollBy(0, -100000);
        assertTrue(Host.runUntil(() -> list.getAdapter().getItemCount() == 71, 20000));
        // Brings the top of the list into view, so the row of the oldest note is bound and can be
        // found.
        list.scrollToPosition(1);
        waitFor(chat, "note 1");
    }

    @Test
    public void ownMessageCanBeCopiedQuotedSharedEditedAndDeleted() {
        ChatActivity chat = openWithSent("first draft", "first draft");
        BottomSheet sheet = longPress(chat, "first draft");
        assertNotNull(sheet.getMenu().findItem(R.id.edit_message));
        // Position 0 copies the body, checked through the system clipboard's primary clip.
        ChatScreensSupport.choose(sheet, 0);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first draft", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Position 1 writes "/quote " followed by the body into the input instead of sending.
        ChatScreensSupport.choose(longPress(chat, "first draft"), 1);
        assertEquals("/quote first draft", ((EditText) chat.findViewById(R.id.messageInput)).getText().toString());

        ChatScreensSupport.choose(longPress(chat, "first draft"), 2);
        // Share starts a chooser, read from the application's shadow; the text sits in the wrapped
        // EXTRA_INTENT, not the chooser itself.
        Intent share = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("first draft", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        ChatScreensSupport.choose(longPress(chat, "first draft"), 3);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit_message_text)).setText("final text");
        // Saving sends the edit; the row then shows the new text and, by the next check, no longer
        // the old one.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(chat, "final text");
        assertTrue(Host.runUntil(() -> find(chat.getWindow().getDecorView(), "first draft") == null, 10000));

        ChatScreensSupport.choose(longPress(chat, "final text"), 4);
        // Delete asks first; choosing the confirmation dialog's first entry carries it out.
        ChatScreensSupport.choose(ShadowDialog.getLatestDialog(), 0);
        assertTrue(Host.runUntil(() -> find(chat.getWindow().getDecorView(), "final text") == null, 10000));
    }

    @Test
    public void othersMessagesAndOwnMessagesOlderThanADayCannotBeEditedOrDeleted() throws Exception {
        // A second account posts into the room, so the message belongs to someone other than the
        // signed-in user.
        ChatScreensSupport.say(HOST, ChatScreensSupport.token(HOST, "bob@stub.test", "bob-pass"), "room", 10, "bob was here");
        ChatActivity chat = open(GENERAL);
        BottomSheet sheet = longPress(chat, "bob was here");
        // Others' messages still offer copy, while the edit and delete items are left out of the
        // sheet.
        assertNotNull(sheet.getMenu().findItem(R.id.copy_message));
        assertNull(sheet.getMenu().findItem(R.id.edit_message));
        assertNull(sheet.getMenu().findItem(R.id.delete_message));
        sheet.dismiss();

        // Built locally, never sent: a message the test name counts as the user's own, stamped 25
        // hours back so it is just over a day old.
        RenriVikMessage old = RenriVikMessage.newBuilder().fromJid("1_1@chat.stub.test").rawBody("old news")
                .contextJid(GENERAL).messageId("old-1")
                .microsEpoch(EpochTimeUtility.getSystemTimeInMicrosEpoch() - TimeUnit.HOURS.toMicros(25)).build();
        // Each pair holds the sheet position to choose and the title string the refusal dialog
        // must show.
        for (int[] choice : new int[][] {{3, R.string.edit_too_old_title}, {4, R.string.delete_too_old_title}}) {
            // Posting the selection event opens the sheet for the message directly, without a row
            // in the list.
            new MessageSelectedEvent(old, "old news").post();
            ShadowLooper.idleMainLooper();
            BottomSheet oldSheet = (BottomSheet) ShadowDialog.getLatestDialog();
            // For an old own message the edit item is still offered; choosing it or delete shows a
            // too-old dialog instead of acting.
            assertNotNull(oldSheet.getMenu().findItem(R.id.edit_message));
            ChatScreensSupport.choose(oldSheet, choice[0]);
            Dialog tooOld = ShadowDialog.getLatestDialog();
            assertNotNull(find(tooOld.getWindow().getDecorView(), chat.getString(choice[1])));
            tooOld.dismiss();
        }
    }

    @Test
    public void ownMessageInAOneToOneChatStaysOnceTheServerConfirmsIt() {
        ChatActivity chat = open("1_2@chat.stub.test");
        ((EditText) chat.findViewById(R.id.messageInput)).setText("sure, ask away");
        chat.findViewById(R.id.sendButton).performClick();
        RenriVikApplication app = (RenriVikApplication) chat.getApplication();
        // Reads the local cache for this conversation until the sent body is stored with CONFIRMED
        // status, waiting up to 10 s.
        assertTrue(Host.runUntil(() -> app.cache.messages().observe("1_2@chat.stub.test").map(MessageDataMapper.DATA_TO_LIST).toBlocking().first()
                .stream().anyMatch(m -> "sure, ask away".equals(m.messageBody) && m.status == RenriVikMessageStatus.CONFIRMED), 10000));
        // A fresh screen for the same conversation must still show the message, so the confirmed
        // copy is what stays.
        waitFor(Host.launch(ChatActivity.class, ChatActivity.buildIntent(chat, "1_2@chat.stub.test")), "sure, ask away");
    }

    @Test
    public void aSendersFollowingMessageStartsInTheColumnOfTheFirst() throws Exception {
        String bob = ChatScreensSupport.token(HOST, "bob@stub.test", "bob-pass");
        ChatScreensSupport.say(HOST, bob, "room", 10, "first thought");
        ChatScreensSupport.say(HOST, bob, "room", 10, "second thought");
        ChatActivity chat = open(GENERAL);
        int[] first = new int[2], second = new int[2];
        // Both rows must be bound first; getLocationOnScreen then fills index 0 with x and index 1
        // with y.
        waitFor(chat, "second thought").getLocationOnScreen(second);
        waitFor(chat, "first thought").getLocationOnScreen(first);
        // A zero x would also match in the next check if nothing were laid out, so the first
        // column must be to the right of the edge.
        assertTrue(first[0] > 0);
        assertEquals(first[0], second[0]);
    }

    @Test
    public void mentionListIsOfferedForAnAtAfterASpaceInRoomsOnly() {
        ChatActivity chat = open(GENERAL);
        // "@ca" after a space offers the matching member of the room.
        assertNotNull(offered(chat, "hi @ca", "Carol Chen (@carol)"));
        // An "@" inside a word, with no space before it, offers nothing.
        assertNull(offered(chat, "mail@ca", "Carol Chen (@carol)"));
        ChatActivity oneToOne = Host.launch(ChatActivity.class, ChatActivity.buildIntent(chat, "1_2@chat.stub.test"));
        // In a one-to-one chat the same typed text offers nothing either.
        assertNull(offered(oneToOne, "hey @ca", "Carol Chen (@carol)"));
    }

    @Test
    public void failedMessageIsSentAgainOnRetry() throws Exception {
        String alice = ChatScreensSupport.token(HOST, "alice@stub.test", "alice-pass");
        JSONObject room = ChatScreensSupport.createRoom(HOST, alice, "Patchy");
        String jid = room.getString("xmpp_jid");
        HomeActivity home = SignedInSupport.signIn(HOST, "alice@stub.test", "alice-pass");
        RenriVikApplication app = (RenriVikApplication) home.getApplication();
        // Writes a FAILED message straight into the local cache; blocking on first() makes sure it
        // is stored before the screen opens.
        new HipstorMessageRepository(app.cache).addItem(RenriVikMessage.newBuilder().fromJid(app.getCurrentUserJid())
                .rawBody("lost in transit").contextJid(jid).displayName("Alice Archer")
                .microsEpoch(EpochTimeUtility.getSystemTimeInMicrosEpoch()).status(RenriVikMessageStatus.FAILED).build())
                .toBlocking().first();
        // The room is joined before launching, so the screen opens on a chat the app already
        // knows.
        app.joinChat(jid);
        ChatActivity chat = Host.launch(ChatActivity.class, ChatActivity.buildIntent(home, jid));
        View row = waitFor(chat, "lost in transit");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // The retry button of this row is shown only because its message is marked FAILED.
        View retry = row.findViewById(R.id.fail_button);
        assertTrue(retry.isShown());
        retry.performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Asks the server for the room's latest five messages, enough to find the retried one in a
        // fresh room.
        String history = "/v2/room/" + room.getInt("id") + "/history/latest?max-results=5";
        assertTrue(Host.runUntil(() -> {
            try {
                // Polls the REST history; an IOException becomes an AssertionError because the
                // lambda cannot throw checked exceptions.
                return ChatScreensSupport.call(HOST, alice, "GET", history, null).contains("lost in transit");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }, 10000));
    }

    @Test
    public void codeSnippetOpensInTheCodeViewWhichSharesIt() throws Exception {
        // The "/code " prefix sends a snippet that is shown without the prefix.
        ChatActivity chat = openWithSent("/code int answer = 42;", "int answer = 42;");
        View row = find(chat.getWindow().getDecorView(), "int answer = 42;");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // The row's more button opens the full code view, taken as the next started activity.
        row.findViewById(R.id.code_container_more).performClick();
        CodeActivity code = (CodeActivity) Host.followNext();
        WebView view = (WebView) code.findViewById(R.id.code_view);
        ShadowWebView web = Shadows.shadowOf(view);
        assertEquals("file:///android_asset/prettify/view.html", web.getLastLoadedUrl());
        // The WebView shadow loads nothing, so the page-finished callback is fired by hand to let
        // the activity go on.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        // After the page finishes, the activity asks the page to render by loading a javascript:
        // URL.
        assertTrue(Host.runUntil(() -> "javascript:renderCode();".equals(web.getLastLoadedUrl()), 10000));
        Object provider = web.getJavascriptInterface("CodeContentProvider");
        // getDeclaredMethod with setAccessible reaches the bridge method whatever its access, and
        // shows the page gets the snippet text through it.
        java.lang.reflect.Method getCode = provider.getClass().getDeclaredMethod("getCode");
        getCode.setAccessible(true);
        assertEquals("int answer = 42;", getCode.invoke(provider));

        // Registers a handler for a plain-text send so the share from the menu resolves to an
        // activity.
        ChatScreensSupport.installHandler(code, new Intent(Intent.ACTION_SEND).setType("text/plain"));
        code.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent share = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("int answer = 42;", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void senderCardShowsTheProfileAndItsMentionFillsTheInput() throws Exception {
        ChatScreensSupport.say(HOST, ChatScreensSupport.token(HOST, "bob@stub.test", "bob-pass"), "room", 10, "bob says hi");
        ChatActivity chat = open(GENERAL);
        View row = waitFor(chat, "bob says hi");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // A long press on the sender's icon, not on the row, opens the profile card.
        assertTrue(row.findViewById(R.id.icon).performLongClick());
        ShadowLooper.idleMainLooper();
        AlertDialog card = (AlertDialog) ShadowDialog.getLatestDialog();
        // The profile is fetched after the card opens, so the test waits up to 10 s for a profile
        // field to appear.
        assertTrue(Host.runUntil(() -> find(card.getWindow().getDecorView(), "Designer") != null, 10000));
        // The negative button puts a mention of the sender into the input.
        card.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        EditText input = (EditText) chat.findViewById(R.id.messageInput);
        assertTrue(Host.runUntil(() -> input.getText().toString().startsWith("@bob"), 10000));
    }

    @Test
    public void aRecreatedChatShowsTheSenderCardAgainAndClosesTheEditAndFileDialogs() throws Exception {
        ChatScreensSupport.say(HOST, ChatScreensSupport.token(HOST, "bob@stub.test", "bob-pass"), "room", 10, "bob is back");
        HomeActivity home = SignedInSupport.signIn(HOST, "alice@stub.test", "alice-pass");
        ((RenriVikApplication) home.getApplication()).joinChat(GENERAL);
        // Built through an ActivityController so the same screen can be recreated as on a
        // configuration change.
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, ChatActivity.buildIntent(home, GENERAL)).setup();
        ShadowLooper.idleMainLooper();
        View row = waitFor(screen.get(), "bob is back");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        assertTrue(row.findViewById(R.id.icon).performLongClick());
        ShadowLooper.idleMainLooper();
        Dialog card = ShadowDialog.getLatestDialog();
        // After recreation a new card must open on its own, a different dialog object that loads
        // the profile again.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(card, again);
        assertTrue(Host.runUntil(() -> find(again.getWindow().getDecorView(), "Designer") != null, 10000));
        again.dismiss();

        ((EditText) screen.get().findViewById(R.id.messageInput)).setText("my words");
        screen.get().findViewById(R.id.sendButton).performClick();
        ChatScreensSupport.choose(longPress(screen.get(), "my words"), 3);
        Dialog edit = ShadowDialog.getLatestDialog();
        screen.recreate();
        ShadowLooper.idleMainLooper();
        // Recreation leaves the edit dialog as the latest but closed: it is dismissed, not shown
        // again.
        assertSame(edit, ShadowDialog.getLatestDialog());
        assertFalse(edit.isShowing());

        File file = new File(screen.get().getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "some notes".getBytes("UTF-8"));
        // Requests sharing a small file from the cache directory into the room, as a pending
        // share.
        new PendingShareRequestedEvent(new PendingShare(Uri.fromFile(file), null, null, GENERAL)).post();
        // An enabled send button is the sign that the pending share has reached the screen.
        assertTrue(Host.runUntil(() -> screen.get().findViewById(R.id.sendButton).isEnabled(), 10000));
        screen.get().findViewById(R.id.upload_file_button).performClick();
        ShadowLooper.idleMainLooper();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        // Like the edit dialog, the file preview is closed by recreation and no replacement opens.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        assertSame(preview, ShadowDialog.getLatestDialog());
        assertFalse(preview.isShowing());
    }
}
