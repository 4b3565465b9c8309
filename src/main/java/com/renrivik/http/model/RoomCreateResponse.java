package com.renrivik.http.model;

/**
 * entity is only filled when the request asked for the created entity to be expanded.
 */
public class RoomCreateResponse {
    public int id;
    public Room entity;
}
