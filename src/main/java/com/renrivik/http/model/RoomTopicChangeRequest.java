/*
 * Body of the room topic PUT, carrying only the new topic.
 */
package com.renrivik.http.model;

public class RoomTopicChangeRequest {
    public final String topic;

    public RoomTopicChangeRequest(String topic) {
        this.topic = topic;
    }
}
