/*
 * Holds no fields, so a room statistics response maps onto an empty object.
 */
package com.renrivik.http.model;

public class RoomStatistics {
}
