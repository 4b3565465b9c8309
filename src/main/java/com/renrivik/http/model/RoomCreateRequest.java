/*
 * Room creation body with name, topic and privacy fixed at construction; privacy is sent in lower
 * case, as Room.PrivacyType names it.
 */
package com.renrivik.http.model;

public class RoomCreateRequest {
    private final String name;
    private final String topic;
    private final Room.PrivacyType privacy;

    public RoomCreateRequest(String name, String topic, Room.PrivacyType privacy) {
        this.name = name;
        this.topic = topic;
        this.privacy = privacy;
    }
}
