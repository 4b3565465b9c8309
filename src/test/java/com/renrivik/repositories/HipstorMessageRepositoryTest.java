/*
 * Runs HipstorMessageRepository on a Hipstor database that RenriVikOpenHelper opens in
 * Robolectric's application, set up fresh for each test. Repository calls return Rx observables,
 * which the tests block on. One test checks that overlapping history pages store each message id
 * once, in time order; the other checks that an edit stored in the same batch as its original is
 * folded into it.
 */
package com.renrivik.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrivik.hipstor.Hipstor;
import com.renrivik.hipstor.RenriVikOpenHelper;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikMessageStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The message cache on the schema that res/raw/create.sql builds: history catch-up and edits.
 */
@RunWith(RobolectricTestRunner.class)
public class HipstorMessageRepositoryTest {
    /**
     * Every message in these tests belongs to this room.
     */
    private static final String ROOM = "1_dev@conf.chat.example";

    private Hipstor hipstor;
    private HipstorMessageRepository repo;

    @Before
    public void setUp() {
        hipstor = new Hipstor(new RenriVikOpenHelper(RuntimeEnvironment.getApplication(), null));
        repo = new HipstorMessageRepository(hipstor);
    }

    @Test
    public void historyOverlappingTheCacheIsStoredOnceInOrder() {
        // With nothing stored, the latest id is null.
        assertNull(repo.latestMid(ROOM).toBlocking().first());
        // last() blocks until every write in the batch has finished.
        repo.addItems(Arrays.asList(message("m1", 1, "one"), message("m2", 2, "two"))).toBlocking().last();
        assertEquals("m2", repo.latestMid(ROOM).toBlocking().first());

        // The next page starts with the newest cached message, which comes back under a new cache id.
        repo.addItems(Arrays.asList(message("m2", 2, "two"), message("m3", 3, "three"))).toBlocking().last();

        // Messages come back ordered by time: m1, m2, m3.
        assertEquals(Arrays.asList("m1", "m2", "m3"), mids(repo.observe(ROOM, 0).toBlocking().first()));
        // firstMid gives the oldest id and latestMessage the newest message.
        assertEquals("m1", repo.firstMid(ROOM).toBlocking().first());
        assertEquals("three", repo.latestMessage(ROOM).toBlocking().first().messageBody);

        // Clearing the room leaves nothing to observe.
        repo.clear(ROOM).toBlocking().first();
        assertEquals(0, repo.observe(ROOM, 0).toBlocking().first().size());
    }

    @Test
    public void anEditInTheSameBatchReplacesTheTextOfItsOriginal() {
        // The edit m2 replaces m1 and comes before its original in the batch.
        RenriVikMessage edit = RenriVikMessage.newBuilder(message("m2", 2, "hello")).replacesMid("m1").build();
        repo.addItems(Arrays.asList(edit, message("m1", 1, "helo"))).toBlocking().last();

        List<RenriVikMessage> shown = repo.observe(ROOM, 0).toBlocking().first();
        // Only the original is shown, carrying the edited text, the id of its latest edit and its
        // confirmed status.
        assertEquals(1, shown.size());
        assertEquals("m1", shown.get(0).messageId);
        assertEquals("hello", shown.get(0).messageBody);
        assertEquals("m2", shown.get(0).latestEditMid);
        assertEquals(RenriVikMessageStatus.CONFIRMED, shown.get(0).status);
        // The matched edit is no longer waiting for its original.
        assertEquals(0, hipstor.messages().getUnmatchedEdits().toBlocking().first().size());
    }

    /**
     * Builds a confirmed message in ROOM from one sender; micros sets its place in time order.
     */
    private static RenriVikMessage message(String mid, long micros, String body) {
        return RenriVikMessage.newBuilder()
                .messageId(mid)
                .contextJid(ROOM)
                .fromJid("1_5@chat.example")
                .displayName("Ann")
                .rawBody(body)
                .microsEpoch(micros)
                .status(RenriVikMessageStatus.CONFIRMED)
                .build();
    }

    /**
     * Keeps the message ids in list order, for comparing orders.
     */
    private static List<String> mids(List<RenriVikMessage> messages) {
        List<String> mids = new ArrayList<>();
        for (RenriVikMessage message : messages) {
            mids.add(message.messageId);
        }
        return mids;
    }
}
