/*
 * Tests of the signed-in app's chat paths against the stub server set up by the SignInHarness
 * rule. Before each test, one user signs in; tests open the room through joinChat and make other
 * users act through extra connections. Each test polls with await until the app's message cache or
 * presence tracker shows the expected state. Messages are read back through a message repository
 * over the app's own cache, so latest() sees what the listener stored.
 */
package com.renrivik;

import static com.renrivik.SignInHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renrivik.model.MessageDataMapper;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikMessageStatus;
import com.renrivik.model.UserStatus;
import com.renrivik.repositories.HipstorMessageRepository;
import com.renrivik.repositories.MessageRepository;
import com.renrivik.util.time.EpochTimeUtility;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat jobs of a signed-in user through the app's ChatListener against stubs/server: a message
 * arriving in an open room, sending with its echo, a send that gets no echo, older history, who
 * is in the room and whose presences arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListenerTest {
    /**
     * The room used by every test.
     */
    private static final String GENERAL = "1_general@conf.stub.test";
    @Rule
    public final SignInHarness stub = new SignInHarness("127.0.0.22");
    /**
     * The application instance comes from the harness and is shared with the rule.
     */
    private final RenriVikApplication app = SignInHarness.app();
    private MessageRepository messages;

    @Before
    public void signIn() {
        stub.signIn("alice@stub.test", "alice-pass");
        // The repository is built after sign-in, over the same cache the app writes to.
        messages = new HipstorMessageRepository(app.cache);
    }

    @Test
    public void aMessageArrivesInTheOpenRoom() throws Exception {
        openGeneral();
        RenriVikConnection bob = stub.other("bob@stub.test", "bob-pass");

        SignInHarness.say(bob, GENERAL, "hello alice");

        await("the message", () -> latest() != null && "hello alice".equals(latest().messageBody));
        // The stub numbers users as the tests rely on: alice 1, bob 2, carol 3.
        assertEquals("1_2@chat.stub.test", latest().getFromJid());
    }

    @Test
    public void aSentMessageIsConfirmedByItsEcho() {
        openGeneral().onSendMessage("hi all");

        await("the echo", () -> latest() != null && latest().status == RenriVikMessageStatus.CONFIRMED);
        assertEquals("hi all", latest().messageBody);
        assertNotNull(latest().messageId);
    }

    @Test
    public void aMessageWithoutAnEchoIsMarkedFailed() {
        ChatListener general = openGeneral();
        // The timeout is shortened to 500 ms, and the connection dropped, so no echo can come and
        // the failure shows up quickly.
        app.prefs.connectionTimeoutDurationMilliseconds().set(500);
        app.api.getConnection().disconnect();

        general.onSendMessage("into the void");

        await("the failure", () -> {
            // This reads the room's cached list directly and takes the last entry, or null when
            // the list is empty.
            List<? extends RenriVikMessage> all = app.cache.messages().observe(GENERAL).map(MessageDataMapper.DATA_TO_LIST).toBlocking().first();
            RenriVikMessage last = all.isEmpty() ? null : all.get(all.size() - 1);
            return last != null && "into the void".equals(last.messageBody) && last.status == RenriVikMessageStatus.FAILED;
        });
    }

    @Test
    public void olderHistoryIsFetched() {
        ChatListener general = openGeneral();
        general.onSendMessage("for the record");
        await("the echo", () -> latest() != null && latest().status == RenriVikMessageStatus.CONFIRMED);
        // The local store is cleared, so the later latest() can only see what the history fetch
        // brings back.
        messages.clear(GENERAL).toBlocking().first();

        // History older than the current time, in microseconds; the result is the number of
        // messages loaded.
        int loaded = general.fetchOlderHistory(EpochTimeUtility.getSystemTimeInMicrosEpoch()).toBlocking().first();

        assertTrue(loaded >= 1);
        assertEquals("for the record", latest().messageBody);
    }

    @Test
    public void aJoinedRoomShowsWhoComesAndGoes() throws Exception {
        openGeneral();
        RenriVikConnection bob = stub.other("bob@stub.test", "bob-pass");

        SignInHarness.enterRoom(bob, GENERAL, "Bob Baker");
        await("bob in the room", () -> app.presenceTracker.getRoomOccupantIds(GENERAL).contains(2));

        bob.disconnect();
        await("bob gone", () -> !app.presenceTracker.getRoomOccupantIds(GENERAL).contains(2));
    }

    @Test
    public void onlyThePresencesOfOpenChatsArrive() throws Exception {
        // Only the one-to-one chat with user 2 is opened, not the room.
        app.joinChat("1_2@chat.stub.test");
        RenriVikConnection carol = stub.other("carol@stub.test", "carol-pass");
        RenriVikConnection bob = stub.other("bob@stub.test", "bob-pass");

        await("bob's presence", () -> app.presenceTracker.getUserStatus(2).getStatusType() == UserStatus.StatusType.AVAILABLE);
        carol.disconnect();
        // Carol, who has no open chat, is checked right away without polling.
        assertEquals(UserStatus.StatusType.OFFLINE, app.presenceTracker.getUserStatus(3).getStatusType());
    }

    /** Opens the room as the chat screen does; the listener joins it once connected. */
    private ChatListener openGeneral() {
        // The wait ends once alice's own id 1 is among the room's occupants.
        ChatListener listener = app.joinChat(GENERAL);
        await("alice in the room", () -> app.presenceTracker.getRoomOccupantIds(GENERAL).contains(1));
        return listener;
    }

    private RenriVikMessage latest() {
        // null when the room has no message.
        return messages.latestMessage(GENERAL).toBlocking().firstOrDefault(null);
    }
}
