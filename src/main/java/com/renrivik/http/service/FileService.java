/*
 * Fetches a signed URL for a file. The thumbnail flag becomes a path segment, giving
 * .../signed/true or .../signed/false.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.SignedFileResponse;

import retrofit.http.GET;
import retrofit.http.Path;

import rx.Observable;

public interface FileService {
    @GET("/v2/file/{id}/signed/{thumbnail}")
    Observable<SignedFileResponse> getSignedFileUrl(@Path("id") String fileId, @Path("thumbnail") boolean isThumbnail);
}
