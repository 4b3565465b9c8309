/*
 * Declares the /v2/user calls as Retrofit methods returning rx Observables. They cover user
 * listing, lookup, create/update/delete, one-to-one history, private messages, auto-join rooms,
 * photo changes, and file or link sharing. Most paths take the numeric user id, and single-message
 * lookups add a string message id.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.FileShareDescription;
import com.renrivik.http.model.LinkMessageRequest;
import com.renrivik.http.model.Message;
import com.renrivik.http.model.MessageResponse;
import com.renrivik.http.model.ResponseCollection;
import com.renrivik.http.model.Room;
import com.renrivik.http.model.User;
import com.renrivik.http.model.UserCreateRequest;
import com.renrivik.http.model.UserMessageRequest;
import com.renrivik.http.model.UserPhotoUpdateRequest;
import com.renrivik.http.model.UserUpdateRequest;

import java.util.UUID;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

import rx.Observable;

public interface UserService {
    /**
     * Pages users by start-index and max-results, with include-private and include-archived sent
     * as query flags.
     */
    @GET("/v2/user")
    Observable<ResponseCollection<User>> getAll(@Query("start-index") int startIndex, @Query("max-results") int maxResults, @Query("include-private") boolean includePrivate, @Query("include-archived") boolean includeArchived);

    @GET("/v2/user/{id}")
    Observable<User> get(@Path("id") int id);

    /**
     * The response body is parsed into a User.
     */
    @POST("/v2/user")
    Observable<User> create(@Body UserCreateRequest req);

    @PUT("/v2/user/{id}")
    Observable<Void> update(@Path("id") int id, @Body UserUpdateRequest req);

    @DELETE("/v2/user/{id}")
    Observable<Void> delete(@Path("id") int id);

    /**
     * Latest private history with this user. Retrofit drops a null timezone or not-before value
     * from the query.
     */
    @GET("/v2/user/{id}/history/latest")
    Observable<ResponseCollection<Message>> latestMessages(@Path("id") int userID, @Query("max-results") int maxResults, @Query("timezone") String timezone, @Query("not-before") String notBefore);

    /**
     * Offset-paged private history, with reverse sent as true or false.
     */
    @GET("/v2/user/{id}/history")
    Observable<ResponseCollection<Message>> getMessages(@Path("id") int userID, @Query("max-results") int maxResults, @Query("start-index") int startIndex, @Query("timezone") String timezone, @Query("reverse") boolean reverse);

    @GET("/v2/user/{id}/history/{mid}")
    Observable<MessageResponse> getMessage(@Path("id") int userID, @Path("mid") String messageID, @Query("timezone") String timezone);

    /**
     * The server answers 204 with a Location ending in the message id, which
     * HackyPrivateMessageResponseInterceptor turns into the body.
     */
    @POST("/v2/user/{id}/message")
    Observable<UUID> sendMessage(@Path("id") int userID, @Body UserMessageRequest message);

    /**
     * The user's auto-join preference, returned as a paged collection of Room.
     */
    @GET("/v2/user/{id}/preference/auto-join")
    Observable<ResponseCollection<Room>> getAutoJoinRooms(@Path("id") int userID, @Query("start-index") int startIndex, @Query("max-results") int maxResults);

    /**
     * The photo calls return Observable<Void>, so only completion or failure reaches the
     * subscriber.
     */
    @PUT("/v2/user/{id}/photo")
    Observable<Void> updatePhoto(@Path("id") int userID, @Body UserPhotoUpdateRequest req);

    @DELETE("/v2/user/{id}/photo")
    Observable<Void> deletePhoto(@Path("id") int userID);

    /**
     * Multipart like the room version, with a metadata part and a file part.
     */
    @Multipart
    @POST("/v2/user/{id}/share/file")
    Observable<Void> shareFile(@Path("id") int userId, @Part("metadata") FileShareDescription fileShareDescription, @Part("file") TypedFile file);

    /**
     * Posts a LinkMessageRequest body to share a link in the private chat.
     */
    @POST("/v2/user/{id}/share/link")
    Observable<Void> shareLink(@Path("id") int userId, @Body LinkMessageRequest linkMessageRequest);
}
