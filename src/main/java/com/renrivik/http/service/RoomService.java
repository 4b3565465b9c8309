/*
 * Declares the /v2/room calls as Retrofit methods returning rx Observables. They cover listing and
 * fetching rooms, create/update/delete, avatars, history, invites and membership, messages and
 * notifications, file and link sharing, statistics, topic, and participants. Calls typed
 * Observable<Void> signal only completion or error, and setTopic returns the raw Response for the
 * caller to read.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.AvatarUpdateRequest;
import com.renrivik.http.model.FileShareDescription;
import com.renrivik.http.model.LinkMessageRequest;
import com.renrivik.http.model.Message;
import com.renrivik.http.model.MessageConfirmation;
import com.renrivik.http.model.MessageRequest;
import com.renrivik.http.model.MessageResponse;
import com.renrivik.http.model.NotificationMessageRequest;
import com.renrivik.http.model.ResponseCollection;
import com.renrivik.http.model.Room;
import com.renrivik.http.model.RoomCreateRequest;
import com.renrivik.http.model.RoomCreateResponse;
import com.renrivik.http.model.RoomInviteReason;
import com.renrivik.http.model.RoomParticipantResponse;
import com.renrivik.http.model.RoomStatistics;
import com.renrivik.http.model.RoomTopicChangeRequest;
import com.renrivik.http.model.RoomUpdateRequest;
import com.renrivik.http.model.User;

import retrofit.client.Response;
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

public interface RoomService {
    /**
     * Pages the room list by start-index and max-results, with the two booleans sent as the
     * include-private and include-archived query flags.
     */
    @GET("/v2/room")
    Observable<ResponseCollection<Room>> getAll(@Query("start-index") int startIndex, @Query("max-results") int maxResults, @Query("include-private") boolean includePrivate, @Query("include-archived") boolean includeArchived);

    @GET("/v2/room/{id}")
    Observable<Room> get(@Path("id") int id);

    @POST("/v2/room")
    Observable<RoomCreateResponse> create(@Body RoomCreateRequest req);

    /**
     * Same POST as the overload above, plus an expand query whose value is passed through as
     * given.
     */
    @POST("/v2/room")
    Observable<RoomCreateResponse> create(@Body RoomCreateRequest req, @Query("expand") String expand);

    @PUT("/v2/room/{id}")
    Observable<Void> update(@Path("id") int id, @Body RoomUpdateRequest req);

    @DELETE("/v2/room/{id}")
    Observable<Void> delete(@Path("id") int id);

    @PUT("/v2/room/{id}/avatar")
    Observable<Void> updateAvatar(@Path("id") int id, @Body AvatarUpdateRequest req);

    @DELETE("/v2/room/{id}/avatar")
    Observable<Void> deleteAvatar(@Path("id") int roomID);

    /**
     * Latest history of a room. Retrofit adds timezone and not-before to the query as given and
     * leaves a null value out.
     */
    @GET("/v2/room/{id}/history/latest")
    Observable<ResponseCollection<Message>> latestMessages(@Path("id") int roomID, @Query("max-results") int maxResults, @Query("timezone") String timezone, @Query("not-before") String notBefore);

    /**
     * Offset-paged history: start-index and max-results select the page, and reverse is sent as
     * true or false.
     */
    @GET("/v2/room/{id}/history")
    Observable<ResponseCollection<Message>> getMessages(@Path("id") int roomID, @Query("max-results") int maxResults, @Query("start-index") int startIndex, @Query("timezone") String timezone, @Query("reverse") boolean reverse);

    /**
     * Fetches one message of the room by its string message id.
     */
    @GET("/v2/room/{id}/history/{mid}")
    Observable<MessageResponse> getMessage(@Path("id") int roomID, @Path("mid") String messageID, @Query("timezone") String timezone);

    @POST("/v2/room/{roomId}/invite/{userId}")
    Observable<Void> inviteByUserId(@Path("roomId") int roomId, @Path("userId") int userId, @Body RoomInviteReason req);

    /**
     * Same route shape as inviteByUserId, with the email filling the user segment, so either an id
     * or an address names the invitee.
     */
    @POST("/v2/room/{roomId}/invite/{email}")
    Observable<Void> inviteByEmail(@Path("roomId") int roomId, @Path("email") String email, @Body RoomInviteReason req);

    /**
     * Both addMember overloads send a PUT with a String body named empty. Only the path segment
     * differs, a user id or an email.
     */
    @PUT("/v2/room/{roomId}/member/{userId}")
    Observable<Void> addMember(@Path("roomId") int roomId, @Path("userId") int userId, @Body String empty);

    @PUT("/v2/room/{roomId}/member/{email}")
    Observable<Void> addMember(@Path("roomId") int roomId, @Path("email") String email, @Body String empty);

    /**
     * Removal is a POST to .../delete rather than an HTTP DELETE, and it also takes a String body.
     */
    @POST("/v2/room/{roomId}/member/{userId}/delete")
    Observable<Void> removeMember(@Path("roomId") int roomId, @Path("userId") int userId, @Body String empty);

    @POST("/v2/room/{roomId}/member/{email}/delete")
    Observable<Void> removeMember(@Path("roomId") int roomId, @Path("email") String email, @Body String empty);

    @GET("/v2/room/{id}/member")
    Observable<ResponseCollection<User>> getMembers(@Path("id") int roomID, @Query("start-index") int startIndex, @Query("max-results") int maxResults);

    @POST("/v2/room/{id}/message")
    Observable<MessageConfirmation> sendMessage(@Path("id") int roomId, @Body MessageRequest messageRequest);

    /**
     * String-id overload of sendMessage. Both post the same MessageRequest and return a
     * MessageConfirmation.
     */
    @POST("/v2/room/{id}/message")
    Observable<MessageConfirmation> sendMessage(@Path("id") String roomId, @Body MessageRequest messageRequest);

    @POST("/v2/room/{id}/notification")
    Observable<Void> sendNotification(@Path("id") int roomId, @Body NotificationMessageRequest messageRequest);

    /**
     * Multipart upload with two parts, named metadata and file.
     */
    @Multipart
    @POST("/v2/room/{id}/share/file")
    Observable<Void> shareFile(@Path("id") int roomId, @Part("metadata") FileShareDescription fileShareDescription, @Part("file") TypedFile file);

    @POST("/v2/room/{id}/share/link")
    Observable<Void> shareLink(@Path("id") int roomId, @Body LinkMessageRequest linkMessageRequest);

    /**
     * RoomStatistics declares no fields, so this result carries no data beyond success or failure.
     */
    @GET("/v2/room/{id}/statistics")
    Observable<RoomStatistics> getStatistics(@Path("id") int roomId);

    @PUT("/v2/room/{id}/topic")
    Observable<Response> setTopic(@Path("id") int roomId, @Body RoomTopicChangeRequest roomTopic);

    /**
     * The argument order here is max-results before start-index, unlike getAll and getMembers.
     */
    @GET("/v2/room/{id}/participant")
    Observable<RoomParticipantResponse> getParticipants(@Path("id") int roomID, @Query("max-results") int maxResults, @Query("start-index") int startIndex, @Query("include-offline") boolean includeOffline);
}
