/*
 * Retry step posted by RoomListRunnable after a failure; it restarts the room load through the
 * service.
 */
package com.renrivik.xmpp;

class RoomListRetryRunnable implements Runnable {
    private final RoomListRunnable owner;

    RoomListRetryRunnable(RoomListRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.service.loadRooms();
    }
}
