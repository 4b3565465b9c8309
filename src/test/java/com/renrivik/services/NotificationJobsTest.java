/*
 * Runs the app's notification paths end to end under Robolectric against one StubServer, started
 * once for the class on a loopback address. The signed-in account is reached by messages, invites
 * and pushes that a second account sends over REST with aliceToken. The tests then read the
 * notifications from the shadow NotificationManager by id, and each id is the jid hashed with a
 * salt, as chatId does. Taps, dismissals and replies are replayed by taking the saved Intent out
 * of each PendingIntent and running it straight through its IntentService with handle. signIn and
 * signOut run around every test, while the server and the token stay shared.
 */
package com.renrivik.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrivik.RenriVikApplication;
import com.renrivik.TerriblyInsecureTrustManager;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.QuickReplyActivity;
import com.renrivik.activities.SignedOutActivity;
import com.renrivik.beta.R;
import com.renrivik.events.LogoutRequestedEvent;
import com.renrivik.gcm.GCMListener;
import com.renrivik.login.LaunchActivity;
import com.renrivik.model.RenriVikNotification;
import com.renrivik.util.JIDUtils;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubhost.Host;
import stubserver.StubServer;

/**
 * Notifications, push registration and replies, with bob signed in to the stub server and alice
 * acting on it over REST.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * The stub server binds to this address, and the app's hosts and every REST URL point at it.
     */
    private static final String HOST = "127.0.0.9";
    /**
     * This is the jid of the account that sends, and it also keys that one-to-one chat's
     * notification through chatId.
     */
    private static final String ALICE = "1_1@chat.stub.test";
    private static final OkHttpClient HTTP = TerriblyInsecureTrustManager.createInsecureOkhttpClient();
    /**
     * These are static so that startServer fills them once and every test uses them, until
     * stopServer runs after the last test.
     */
    private static StubServer server;
    private static String aliceToken;

    private RenriVikApplication app;
    private ShadowNotificationManager notifications;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server listens on the HTTPS port and is seeded with the users and rooms from the
        // JSON file.
        server = StubServer.start(HOST, 443, Paths.get("stubs/server/seed.json"));
        // A password grant gets the sending account's bearer token, which is read from the
        // access_token field of the reply.
        aliceToken = new JsonParser().parse(rest("POST", "/v2/oauth/token", null,
                "{\"grant_type\":\"password\",\"username\":\"alice@stub.test\",\"password\":\"alice-pass\"}"))
                .getAsJsonObject().get("access_token").getAsString();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Bob signs in to a self-hosted server, from the launcher on, with the device registered. */
    @Before
    public void signIn() {
        Host.prepare();
        app = (RenriVikApplication) RuntimeEnvironment.getApplication();
        // The shadow lets tests look up posted notifications by id and count them.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Host.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
        // The BOSH, API and connect hosts and the HTTP API are all pointed at the stub before
        // sign-in starts.
        app.prefs.boshHost().set(HOST);
        app.prefs.apiHost().set(HOST);
        app.prefs.connectHost().set(HOST);
        app.prefs.requireCertValidation().set(false);
        app.prefs.stayConnected().set(true);
        app.httpApi.setApiHost(HOST);
        app.authManager.setUserNameAndPassword("bob@stub.test", "bob-pass");
        // subscribe() is what starts the sign-in. The test then waits up to 30 seconds for the app
        // to report that it is fully connected.
        app.authManager.startSignInProcess().subscribe();
        assertTrue(Host.runUntil(() -> app.isFullyConnected, 30000));
    }

    /** Each test's app signs out and leaves a bus of its own behind, as a process that ends would. */
    @After
    public void signOut() {
        new LogoutRequestedEvent(null).post();
        // The wait for the disconnect is not asserted, so a slow logout still lets the process
        // end.
        Host.runUntil(() -> !app.api.isConnected(), 10000);
        Host.endProcess();
    }

    @Test
    public void messagesWhileTheChatIsClosedPostOneNotificationPerChat() throws Exception {
        aliceSays("/v2/user/2/message", "first");
        aliceSays("/v2/user/2/message", "second");
        // Room 11 is the design room, invited with an empty reason. Room 10 is the general room,
        // whose invite reason mentions the account.
        rest("POST", "/v2/room/11/invite/2", aliceToken, "{\"reason\":\"\"}");
        rest("POST", "/v2/room/10/invite/2", aliceToken, "{\"reason\":\"@bob have a look\"}");
        // One id each for the one-to-one chat, the design room's invite and the general room's
        // mention.
        int oto = chatId(ALICE), invite = chatId("1_design@conf.stub.test"), mention = chatId("1_general@conf.stub.test");
        // The wait ends only when the second message shows in the chat's big text, so both
        // messages have been folded in by then.
        assertTrue(Host.runUntil(() -> bigText(oto).contains("second") && notifications.getNotification(invite) != null
                && notifications.getNotification(mention) != null, 20000));

        // There are three notifications, not four, because both direct messages share the one chat
        // notification.
        assertEquals(3, notifications.size());
        assertTrue(bigText(oto), bigText(oto).contains("first"));
        assertEquals(1, notifications.getNotification(oto).actions.length);
        Notification inviteNotification = notifications.getNotification(invite);
        assertEquals(app.getString(R.string.room_invite_notif_title, "Design"),
                inviteNotification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The chat and mention notifications carry one action each, the reply used by the inline
        // test. The invite carries no action.
        assertNull(inviteNotification.actions);
        assertTrue(bigText(mention).contains("@bob have a look"));
        assertEquals(1, notifications.getNotification(mention).actions.length);
    }

    @Test
    public void aPushIsShownOnlyForThisGroupAndTheKindsSwitchedOn() {
        String general = "1_general@conf.stub.test", design = "1_design@conf.stub.test";
        // Group "7" is not this account's group, so this push is expected to be dropped.
        push(design, "7", "another group");
        app.prefs.pushRoomMentions().set(false);
        // With room-mention pushes switched off, the push for the secret room is dropped as well.
        push("1_secret@conf.stub.test", "1", "switched off");
        app.prefs.pushRoomMentions().set(true);
        push(general, "1", "hi @bob");
        assertTrue(Host.runUntil(() -> notifications.getNotification(chatId(general)) != null, 10000));

        Notification shown = notifications.getNotification(chatId(general));
        assertEquals("General", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The big text is the sender's name, a colon and the message. The sender's name comes from
        // the push title.
        assertEquals("Alice Archer: hi @bob", bigText(chatId(general)));
        assertEquals(1, notifications.size());
    }

    @Test
    public void tappingANotificationOpensItsChatOrSignInWhenSignedOut() throws Exception {
        // Tapping is replayed by running the content intent's saved Intent through
        // NotificationRoutingService. It should start ChatActivity with the sender's jid in the
        // "jid" extra.
        Intent tap = savedIntent(awaitAliceSays("tap me").contentIntent);
        handle(NotificationRoutingService.class, tap);
        Intent chat = awaitStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ALICE, chat.getStringExtra("jid"));

        // Once auto-login is off, the same tap routes to SignedOutActivity instead of the chat.
        app.prefs.autoLogin().set(false);
        handle(NotificationRoutingService.class, tap);
        assertEquals(SignedOutActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dismissingANotificationStartsTheChatsNextOneAfresh() throws Exception {
        aliceSays("/v2/user/2/message", "one");
        Notification shown = awaitAliceSays("two");
        assertTrue(bigText(chatId(ALICE)).contains("one"));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(chatId(ALICE));
        handle(DismissService.class, savedIntent(shown.deleteIntent));
        awaitAliceSays("three");
        // The notification built after the dismissal holds "three" but not the earlier "two".
        assertFalse(bigText(chatId(ALICE)), bigText(chatId(ALICE)).contains("two"));
    }

    @Test
    public void inlineAndQuickRepliesGoOutThroughRest() throws Exception {
        Notification shown = awaitAliceSays("are you there?");
        Notification.Action reply = shown.actions[0];
        Intent inline = savedIntent(reply.actionIntent);
        Bundle typed = new Bundle();
        typed.putString(RenriVikNotificationManager.REMOTE_INPUT_REPLY_KEY, "inline yes");
        // This puts the typed text into the intent under the reply key, as the system does when
        // text is typed into the notification.
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), inline, typed);
        handle(NotificationRoutingService.class, inline);
        // The reply is checked from the other side, through the sender's history. Sending it also
        // removes the chat notification.
        assertTrue(Host.runUntil(() -> alicesChatWithBob().contains("inline yes"), 20000));
        assertNull(notifications.getNotification(chatId(ALICE)));

        RenriVikNotification notification = RenriVikNotification.newBuilder(ALICE).title("Alice Archer")
                .body("are you there?").senderId("1").build();
        // The model built here stands for the notification the quick-reply screen answers.
        QuickReplyActivity quick = Host.launch(QuickReplyActivity.class, QuickReplyActivity.createIntent(app, notification, 7));
        ((EditText) quick.findViewById(R.id.quick_reply_input)).setText("quick yes");
        quick.findViewById(R.id.quick_reply_send).performClick();
        assertTrue(quick.isFinishing());
        // Pressing send finishes the activity and starts ReplyIntentService. The test runs the
        // started intent directly.
        handle(ReplyIntentService.class, shadowOf(app).getNextStartedService());
        assertTrue(alicesChatWithBob().contains("quick yes"));
    }

    @Test
    public void aFailedReplyOffersARetry() throws Exception {
        // The room is private and the signed-in account is not invited yet, so the first send
        // fails.
        JsonObject room = new JsonParser().parse(rest("POST", "/v2/room", aliceToken,
                "{\"name\":\"Secret\",\"privacy\":\"private\"}")).getAsJsonObject();
        String roomId = room.get("id").getAsString(), roomJid = "1_secret@conf.stub.test";
        handle(ReplyIntentService.class, ReplyIntentService.retryMessageSend(app, 0, roomJid, roomId, "let me in"));
        // The retry notification's id hashes the room jid joined with the message text under
        // RETRY_SALT.
        int retryId = JIDUtils.getHashedJid(roomJid + "let me in", RenriVikNotificationManager.RETRY_SALT);
        assertTrue(Host.runUntil(() -> notifications.getNotification(retryId) != null, 20000));

        // After the invite, the retry notification's first action resends the message. The message
        // then appears in the room history and the notification is gone.
        rest("POST", "/v2/room/" + roomId + "/invite/2", aliceToken, "{\"reason\":\"\"}");
        handle(ReplyIntentService.class, savedIntent(notifications.getNotification(retryId).actions[0].actionIntent));
        assertTrue(rest("GET", "/v2/room/" + roomId + "/history/latest", aliceToken, null).contains("let me in"));
        assertNull(notifications.getNotification(retryId));
    }

    @Test
    public void theDeviceIsRegisteredOnceConnected() throws Exception {
        assertTrue(Host.runUntil(() -> serverDevice("bob@stub.test") != null, 20000));
        String[] device = serverDevice("bob@stub.test");
        // The first entry is the device id and the second is the push registration. The
        // registration must match the one kept in prefs and carry the "GCM:NEW:" prefix.
        assertEquals("beta;tab-0123456789abcdef", device[0]);
        assertEquals(app.prefs.gcmRegistrationId().get(), device[1]);
        assertTrue(device[1], device[1].startsWith("GCM:NEW:"));
    }

    /**
     * This builds the extras as a push arrives and starts GCMListener with them. The title names
     * General for group "1" and Design for any other group.
     */
    private void push(String roomJid, String groupId, String message) {
        Intent intent = new Intent(app, GCMListener.class);
        intent.putExtra("event", "mention");
        intent.putExtra("target_jid", roomJid);
        intent.putExtra("group-id", groupId);
        intent.putExtra("title", "Alice Archer mentioned you in the room \"" + (groupId.equals("1") ? "General" : "Design") + "\"");
        intent.putExtra("message", message);
        Robolectric.buildService(GCMListener.class, intent).create().startCommand(0, 1);
    }

    private static int chatId(String jid) {
        return JIDUtils.getHashedJid(jid, RenriVikNotificationManager.CHAT_NOTIFICATION_SALT);
    }

    /**
     * This returns "" when no notification has the id, so the polling lambdas can call contains
     * without a null check.
     */
    private String bigText(int id) {
        Notification n = notifications.getNotification(id);
        return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
    }

    private static void aliceSays(String path, String text) throws Exception {
        rest("POST", path, aliceToken, "{\"message\":\"" + text + "\",\"notify\":true}");
    }

    /**
     * It sends the text as a direct message and waits until the chat notification's big text holds
     * it, then returns that notification.
     */
    private Notification awaitAliceSays(String text) throws Exception {
        aliceSays("/v2/user/2/message", text);
        assertTrue(Host.runUntil(() -> bigText(chatId(ALICE)).contains(text), 20000));
        return notifications.getNotification(chatId(ALICE));
    }

    /**
     * The checked exception is wrapped so the call can be used inside runUntil lambdas.
     */
    private static String alicesChatWithBob() {
        try {
            return rest("GET", "/v2/user/2/history/latest", aliceToken, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Intent savedIntent(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    private Intent awaitStartedActivity() {
        // The one-element array lets the lambda keep the intent it took. Each call to
        // getNextStartedActivity removes that intent from the shadow's queue.
        Intent[] started = new Intent[1];
        assertTrue(Host.runUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
        return started[0];
    }

    /** Runs one intent through the service's worker method, as the system's worker thread would. */
    private static void handle(Class<? extends IntentService> type, Intent intent) {
        assertNotNull(intent);
        Robolectric.buildIntentService(type, intent).create().handleIntent();
    }

    private static String rest(String method, String path, String token, String json) throws Exception {
        // A null json sends no body, as a GET needs. Any other value is sent as an
        // application/json body.
        Request.Builder request = new Request.Builder().url("https://" + HOST + path)
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        // Only calls that are given a token carry a Bearer header. The token request itself passes
        // null.
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        // try-with-resources closes the response once its body has been read as a string.
        try (Response response = HTTP.newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /** The device id and push registration the stub server holds for a user (it has no REST view of them). */
    private static String[] serverDevice(String email) {
        try {
            Object state = field(server, "st");
            synchronized (state) {
                for (Object user : (List<?>) field(state, "users")) {
                    if (email.equals(field(user, "email"))) {
                        return (String[]) field(user, "device");
                    }
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass would throw NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
