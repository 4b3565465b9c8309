/*
 * Reads and patches the server's read state. Both PATCH calls send the same list of operations and
 * return the raw Response, and the expand variants also ask for per-chat unread counts.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.ReadStateRequest;
import com.renrivik.http.model.readstate.ReadStateItems;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PATCH;

import rx.Observable;

public interface ReadStateService {
    @PATCH("/v2/readstate")
    Observable<Response> updateReadState(@Body List<ReadStateRequest.ReadStateOperation> readStateOperations);

    @PATCH("/v2/readstate?expand=items.unreadCount")
    Observable<Response> updateAndGetReadState(@Body List<ReadStateRequest.ReadStateOperation> readStateOperations);

    /**
     * Same GET as getReadState, plus expand=items.unreadCount, so ReadStateItems.unreadCount can
     * be filled.
     */
    @GET("/v2/readstate?expand=items.unreadCount")
    Observable<ReadStateItems> getReadStateWithExpandedCounts();

    @GET("/v2/readstate")
    Observable<ReadStateItems> getReadState();
}
