/*
 * Builds the list of read-state operations to send. Each operation holds an op name, a path and an
 * optional message value made of a message id and a timestamp. body() returns that list.
 */
package com.renrivik.http.model;

import java.util.ArrayList;
import java.util.List;

public class ReadStateRequest {

    public static class ReadStateOperation {
        private String op;
        private String path;
        private MessageValue value;

        public ReadStateOperation(String op, String path, MessageValue value) {
            this.op = op;
            this.path = path;
            this.value = value;
        }

        private static class MessageValue {
            private String mid;
            private String timestamp;

            public MessageValue(String mid, String timestamp) {
                this.mid = mid;
                this.timestamp = timestamp;
            }
        }
    }

    private List<ReadStateOperation> readStateOperations;

    /**
     * The size is only the starting capacity; more operations can be added.
     */
    public ReadStateRequest(int size) {
        readStateOperations = new ArrayList<>(size);
    }

    public void add(String operation, String path, String mid, String ts) {
        ReadStateOperation.MessageValue messageValue = null;

        // A message value is attached only when both mid and ts are non-null; otherwise the
        // operation's value is null.
        if (mid != null && ts != null) {
            messageValue = new ReadStateOperation.MessageValue(mid, ts);
        }

        ReadStateOperation op = new ReadStateOperation(operation, path, messageValue);
        readStateOperations.add(op);
    }

    /**
     * Returns the live list, so later add calls also show up in a list already returned.
     */
    public List<ReadStateOperation> body() {
        return readStateOperations;
    }
}
