package com.renrivik.http.model;

public class RoomTopicChangeRequest {
}
