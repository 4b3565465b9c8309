/*
 * Emoticon lookups, either a single emoticon or a paged list filtered by type.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.Emoticon;
import com.renrivik.http.model.ResponseCollection;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface EmoticonService {
    @GET("/v2/emoticon/{id}")
    Observable<Emoticon> get(@Path("id") int id);

    /**
     * Both get overloads request /v2/emoticon/<segment>. Only the value filling the segment
     * differs: a numeric id or a shortcut string.
     */
    @GET("/v2/emoticon/{shortcut}")
    Observable<Emoticon> get(@Path("shortcut") String emoticonName);

    /**
     * Paged by start-index and max-results, with the type enum sent as a query value.
     */
    @GET("/v2/emoticon")
    Observable<ResponseCollection<Emoticon>> getAll(@Query("start-index") int startIndex, @Query("max-results") int maxResults, @Query("type") Emoticon.EmoticonType emoticonType);
}
