/*
 * Checks the buffer's two phases: operations collect in a current set, stage() moves them into a
 * staged set that getRequest serializes, and the staged set is then either completed against known
 * read state or rolled back. Requests are compared as exact Gson JSON.
 */
package com.renrivik.model.unreadtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.renrivik.http.model.readstate.ReadStateItems;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ReadStateOperationBufferTest {

    /**
     * Serializes the staged request exactly as it would be sent.
     */
    private static String json(ReadStateOperationBuffer buffer) {
        return new Gson().toJson(buffer.getRequest());
    }

    @Test
    public void stagedOperationsAreSentOncePerChatAndAppliedOnCompletion() {
        ReadStateOperationBuffer buffer = new ReadStateOperationBuffer();
        buffer.addMarkAsReadOperation("a@chat", "m1", 1000001L);
        // Two marks for the same chat: only the later one, m2, is sent.
        buffer.addMarkAsReadOperation("a@chat", "m2", 2000002L);
        buffer.addRemoveOperation("b@chat");
        buffer.stage();

        // Timestamps go out in seconds with six decimals, 2000002 becoming "2.000002"; a remove
        // has no value.
        assertEquals("[{\"op\":\"add\",\"path\":\"/a@chat\",\"value\":{\"mid\":\"m2\",\"timestamp\":\"2.000002\"}},"
                + "{\"op\":\"remove\",\"path\":\"/b@chat\"}]", json(buffer));
        // Staging empties the current set.
        assertFalse(buffer.hasCurrentOperations());

        // Added after staging, so it stays current and is not part of the completion below.
        buffer.addMarkAsReadOperation("c@chat", "m9", 9L);
        Map<String, MessageValue> known = new HashMap<>();
        known.put("b@chat", new MessageValue("m0", 1L));
        // Completion applies the staged operations to a copy of known: a gets m2 and b is removed,
        // while known itself keeps b.
        Map<String, MessageValue> updated = buffer.complete(known);

        assertEquals("m2", updated.get("a@chat").mid);
        assertFalse(updated.containsKey("b@chat"));
        assertTrue(known.containsKey("b@chat"));
        assertTrue(buffer.hasCurrentOperations());
        buffer.stage();
        // 9 microseconds is written "0.000009".
        assertEquals("[{\"op\":\"add\",\"path\":\"/c@chat\",\"value\":{\"mid\":\"m9\",\"timestamp\":\"0.000009\"}}]", json(buffer));
    }

    @Test
    public void rollbackKeepsNewerOperationsAndStaleMarksAreDropped() {
        ReadStateOperationBuffer buffer = new ReadStateOperationBuffer();
        buffer.addMarkAsReadOperation("a@chat", "m1", 1000000L);
        buffer.addMarkAsReadOperation("b@chat", "m5", 5000000L);
        buffer.stage();
        // A newer mark for a staged chat arrives before rollback; rollback must keep m3 instead of
        // the staged m1.
        buffer.addMarkAsReadOperation("a@chat", "m3", 3000000L);
        buffer.rollback();
        assertTrue(buffer.hasCurrentOperations());

        ReadStateItems.Item serverB = new ReadStateItems.Item();
        serverB.xmppJid = "b@chat";
        // The server read b at 5.5 s, after the local mark at 5.000000, so b's mark is stale and
        // dropped. The server's 2.999999 for a is older than 3.000000, so a's mark stays.
        serverB.timestamp = "5.5";
        ReadStateItems.Item serverA = new ReadStateItems.Item();
        serverA.xmppJid = "a@chat";
        serverA.timestamp = "2.999999";
        ReadStateItems items = new ReadStateItems();
        items.items = Arrays.asList(serverA, serverB);
        buffer.clearStaleOperations(items);

        buffer.stage();
        assertEquals("[{\"op\":\"add\",\"path\":\"/a@chat\",\"value\":{\"mid\":\"m3\",\"timestamp\":\"3.000000\"}}]", json(buffer));
        // Completing with a null map is accepted, and afterwards nothing is left in the buffer.
        buffer.complete(null);
        assertTrue(buffer.isEmpty());
    }
}
