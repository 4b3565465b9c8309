package com.renrivik.model.unreadtracking;

import com.renrivik.http.model.ReadStateRequest;
import com.renrivik.http.model.readstate.ReadStateItems;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Collects read-state operations, at most one per chat (the latest wins). stage() moves them into
 * the request being sent; complete() applies a sent request to the read state and rollback()
 * puts it back under any newer operations.
 */
public class ReadStateOperationBuffer {
    static final String OP_ADD = "add";
    static final String OP_REMOVE = "remove";

    /** Bare jid to the last message read, or null for a removal. */
    private Map<String, MessageValue> current = new LinkedHashMap<>();
    private Map<String, MessageValue> staged = new LinkedHashMap<>();

    public void addMarkAsReadOperation(String bareJid, String mid, long microsEpoch) {
        current.put(bareJid, new MessageValue(mid, microsEpoch));
    }

    public void addRemoveOperation(String bareJid) {
        current.put(bareJid, null);
    }

    /**
     * Operations left staged by a request that never finished are sent again with the new ones.
     */
    public void stage() {
        staged.putAll(current);
        current = new LinkedHashMap<>();
    }

    public List<ReadStateRequest.ReadStateOperation> getRequest() {
        ReadStateRequest request = new ReadStateRequest(staged.size());
        for (Map.Entry<String, MessageValue> entry : staged.entrySet()) {
            MessageValue value = entry.getValue();
            if (value == null) {
                request.add(OP_REMOVE, "/" + entry.getKey(), null, null);
            } else {
                request.add(OP_ADD, "/" + entry.getKey(), value.mid, formatTimestamp(value.microsEpoch));
            }
        }
        return request.body();
    }

    /**
     * Returns a copy of readState with the staged operations applied, and clears them.
     */
    public Map<String, MessageValue> complete(Map<String, MessageValue> readState) {
        Map<String, MessageValue> result = readState == null ? new HashMap<String, MessageValue>() : new HashMap<>(readState);
        for (Map.Entry<String, MessageValue> entry : staged.entrySet()) {
            if (entry.getValue() == null) {
                result.remove(entry.getKey());
            } else {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        staged = new LinkedHashMap<>();
        return result;
    }

    public void rollback() {
        staged.putAll(current);
        current = staged;
        staged = new LinkedHashMap<>();
    }

    /**
     * Drops waiting mark-as-read operations that the server's read state already covers.
     */
    public void clearStaleOperations(ReadStateItems readStateItems) {
        if (readStateItems == null || readStateItems.items == null) {
            return;
        }
        for (ReadStateItems.Item item : readStateItems.items) {
            MessageValue value = current.get(item.xmppJid);
            if (value != null && item.timestamp != null && parseTimestamp(item.timestamp) >= value.microsEpoch) {
                current.remove(item.xmppJid);
            }
        }
    }

    public boolean isEmpty() {
        return current.isEmpty() && staged.isEmpty();
    }

    public boolean hasCurrentOperations() {
        return !current.isEmpty();
    }

    /** Micros since the epoch as "seconds.micros", the form the server uses. */
    static String formatTimestamp(long microsEpoch) {
        return String.format(Locale.US, "%d.%06d", microsEpoch / 1000000, microsEpoch % 1000000);
    }

    static long parseTimestamp(String timestamp) {
        return new BigDecimal(timestamp).movePointRight(6).longValue();
    }

    @Override
    public String toString() {
        return "ReadStateOperationBuffer{current=" + current + ", staged=" + staged + '}';
    }
}
