/*
 * Request body for a room sync, carrying whether the whole room list is wanted and the room
 * versions already held locally, under snake_case JSON names.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class RoomSyncRequest {
    @SerializedName("require_full_list")
    private final boolean requireFullList;

    /** Room id to the version held locally. */
    @SerializedName("known_rooms")
    private final Map<String, String> knownRooms;

    public RoomSyncRequest(boolean requireFullList, Map<String, String> knownRooms) {
        this.requireFullList = requireFullList;
        this.knownRooms = knownRooms;
    }
}
