/*
 * Group calls keyed by numeric id: fetching details, replacing the avatar with a PUT body, and
 * deleting it. The avatar calls return Observable<Void>, so callers act only on completion or
 * error.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.AvatarUpdateRequest;
import com.renrivik.http.model.Group;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Path;

import rx.Observable;

public interface GroupService {
    @GET("/v2/group/{id}")
    Observable<Group> getGroupDetails(@Path("id") int id);

    @PUT("/v2/group/{id}/avatar")
    Observable<Void> updateAvatar(@Path("id") int id, @Body AvatarUpdateRequest avatarUpdateRequest);

    @DELETE("/v2/group/{id}/avatar")
    Observable<Void> deleteAvatar(@Path("id") int groupId);
}
