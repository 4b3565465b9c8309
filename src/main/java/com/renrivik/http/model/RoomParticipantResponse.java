package com.renrivik.http.model;

import java.util.List;

/**
 * One page of participants. links.next is the absolute URL of the following page, absent on the
 * last one.
 */
public class RoomParticipantResponse {
    public List<RoomParticipant> items;
    public Links links;

    public static class RoomParticipant {
        public int id;
    }

    public static class Links {
        public String next;
    }
}
