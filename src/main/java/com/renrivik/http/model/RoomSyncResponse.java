/*
 * Room sync result, combining the SyncItem status fields with the list of changed rooms.
 */
package com.renrivik.http.model;

import java.util.List;

public class RoomSyncResponse extends SyncItem {
    public List<ChangedRoom> changedRooms;
}
