package com.renrivik.events;

/**
 * Sticky, so the chat opened after creating a room can offer invites once and then remove it.
 */
public class RoomCreatedEvent extends StickyEvent {
}
