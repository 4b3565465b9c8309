/*
 * Checks unread counts and mentions in UnreadTracker, and the read state ReadStateManager keeps in
 * step with the stub server, signed in through SignInHarness with a second account sending
 * messages. signIn waits until the manager is enabled and the counts are synchronized, so each
 * test starts from the server's state. serverItem returns an empty Item when the server has no
 * entry for a jid, so the polls can compare fields without null checks. The batching test builds
 * its own ReadStateManager and UpdateManager on a TestScheduler, so the time between marks is
 * advanced by hand.
 */
package com.renrivik.services.readstate;

import static com.renrivik.SignInHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikConnection;
import com.renrivik.SignInHarness;
import com.renrivik.events.DisconnectedEvent.DisconnectType;
import com.renrivik.events.ForceDisconnectEvent;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.http.model.Message;
import com.renrivik.http.model.readstate.ReadStateItems;
import com.renrivik.services.UnreadTracker;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rx.schedulers.TestScheduler;

/**
 * Unread counts and mentions from incoming messages, and the read state kept in step with
 * stubs/server: counts fetched on connecting, marks sent back, marks batched in the backoff window.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadStateManagerTest {
    private static final String GENERAL = "1_general@conf.stub.test";
    private static final String DESIGN = "1_design@conf.stub.test";
    private static final String BOB = "1_2@chat.stub.test";
    @Rule
    public final SignInHarness stub = new SignInHarness("127.0.0.23");
    private final RenriVikApplication app = SignInHarness.app();

    @Test
    public void incomingMessagesCountAsUnreadAndMentions() throws Exception {
        signIn();
        app.joinChat(GENERAL);
        // Room messages are counted only after the account, occupant id 1, is seen in the room.
        await("alice in the room", () -> app.presenceTracker.getRoomOccupantIds(GENERAL).contains(1));
        RenriVikConnection bob = stub.other("bob@stub.test", "bob-pass");
        UnreadTracker unread = app.unreadTracker;

        SignInHarness.say(bob, GENERAL, "plain");
        SignInHarness.say(bob, GENERAL, "hey @alice");
        SignInHarness.say(bob, "1_1@chat.stub.test", "psst");
        // Both room messages count, while the direct message counts once for the sender's
        // one-to-one chat.
        await("the counts", () -> unread.getUnreadCount(GENERAL) == 2 && unread.getUnreadCount(BOB) == 1);
        assertTrue(unread.hasUnreadMentions(GENERAL));
        // The "@alice" message raises the room's mention flag, and the direct message raises one
        // for that chat.
        assertTrue(unread.hasUnreadMentions(BOB));

        // clear sets the room's count to zero and drops its mention flag together.
        unread.clear(GENERAL);
        assertEquals(0, unread.getUnreadCount(GENERAL));
        assertFalse(unread.hasUnreadMentions(GENERAL));
    }

    @Test
    public void countsComeFromTheServerAndMarksGoBack() throws Exception {
        signIn();
        RenriVikConnection bob = stub.other("bob@stub.test", "bob-pass");
        SignInHarness.say(bob, DESIGN, "one");
        Message one = awaitLatest(DESIGN, "one");
        app.readStateManager.markAsRead(DESIGN, one.mid, one.microsEpoch);
        // The wait ends when the server's read-state entry for the room names this message.
        await("the mark", () -> one.mid.equals(serverItem(DESIGN).mid));
        SignInHarness.say(bob, DESIGN, "two");
        Message two = awaitLatest(DESIGN, "two");
        // Counts kept as messages arrive ignore the mark, so the room shows 2 until the server's
        // count is fetched.
        await("the counts as they came", () -> app.unreadTracker.getUnreadCount(DESIGN) == 2);

        // A forced timeout makes the app reconnect and fetch counts again, and the server reports
        // 1 because "one" was marked read.
        new ForceDisconnectEvent(app.api.getConnection(), DisconnectType.TIMEOUT, 0).post();

        await("the server's count", () -> app.unreadTracker.getUnreadCount(DESIGN) == 1);
        assertTrue(app.unreadTracker.hasSynchronizedCounts());
        app.readStateManager.markAsRead(DESIGN, two.mid, two.microsEpoch);
        // Idling the main looper six seconds gives a delayed send time to go out.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        await("the read count", () -> serverItem(DESIGN).unreadCount == 0);
    }

    @Test
    public void marksInTheBackoffWindowWaitAndGoOutTogether() {
        signIn();
        TestScheduler clock = new TestScheduler();
        UpdateManager updates = new UpdateManager(app.httpApi);
        updates.delayActionScheduler = clock;
        ReadStateManager manager = new ReadStateManager(app.unreadTracker,
                new FetchManager(app.httpApi, app.autoJoinList, new MessageHistoryUtility(app.httpApi, app.userRepository, app.roomRepository), app), updates);
        String carol = "1_3@chat.stub.test", dave = "1_4@chat.stub.test";

        // The event is delivered by hand to this manager. The test then waits on isEnabled for its
        // fetch to finish.
        manager.onEventMainThread(new FullyConnectedEvent());
        await("the fetch", manager::isEnabled);
        manager.markAsRead(carol, "m1", 1000000);
        // The first mark goes out at once and leaves a batch subscription open for the marks that
        // follow.
        await("the first mark", () -> "m1".equals(serverItem(carol).mid) && updates.batchSubscription != null);

        manager.markAsRead(carol, "m2", 2000000);
        manager.markAsRead(dave, "m3", 3000000);
        // Marks made while the batch is open are queued rather than sent. Six seconds on the test
        // clock sends both together.
        assertTrue(updates.hasQueuedOperations());
        clock.advanceTimeBy(6, TimeUnit.SECONDS);
        await("the batch", () -> "m2".equals(serverItem(carol).mid) && "m3".equals(serverItem(dave).mid));

        // A mark older than the known one is dropped.
        manager.markAsRead(carol, "m0", 500000);
        assertFalse(updates.hasQueuedOperations());
    }

    private void signIn() {
        stub.signIn("alice@stub.test", "alice-pass");
        await("the read state", () -> app.readStateManager.isEnabled() && app.unreadTracker.hasSynchronizedCounts());
    }

    private Message awaitLatest(String room, String body) {
        // The design room is room 11, and every other jid is treated as the general room, 10.
        int id = room.equals(DESIGN) ? 11 : 10;
        Message[] latest = new Message[1];
        await(body, () -> {
            // It asks for the single latest message and blocks for it. The slot stays null while
            // the room is empty, and the poll ends when that message's text is the awaited body.
            List<Message> items = app.httpApi.rooms().latestMessages(id, 1, null, null).toBlocking().first().items;
            latest[0] = items.isEmpty() ? null : items.get(0);
            return latest[0] != null && body.equals(latest[0].message);
        });
        return latest[0];
    }

    private ReadStateItems.Item serverItem(String jid) {
        // It reads the server's read state with expanded counts and returns the entry whose XMPP
        // jid matches.
        for (ReadStateItems.Item item : app.httpApi.readStateService().getReadStateWithExpandedCounts().toBlocking().first().items) {
            if (jid.equals(item.xmppJid)) {
                return item;
            }
        }
        return new ReadStateItems.Item();
    }
}
