/*
 * Wraps another RoomService so that each room call except getParticipants is forwarded with the
 * same arguments, and the Observable it returns is passed through a transformer that a
 * TransformGenerator supplies. Instances are built only through the static factory, which stores
 * the delegate and the generator for the object's lifetime and shares them across all calls.
 * getParticipants instead reads each page's next link and chains the following pages onto the same
 * stream, so a subscriber receives every page in order rather than just the first.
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
import com.renrivik.http.util.URLUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

import rx.Observable;
import rx.functions.Func1;

/**
 * Implements the interface it wraps, so callers can hold this wrapper anywhere a plain RoomService
 * is expected without changing their code.
 */
public class SmartRoomService implements RoomService {
    /**
     * The delegate that does the actual requests; it is package-private and not final, so code in
     * the same package can read or replace it after construction.
     */
    RoomService retrofitService;
    /**
     * Source of the transformer composed onto each delegated result; getTransform is called afresh
     * on every request.
     */
    private final TransformGenerator transformGenerator;


    /**
     * No null checks are made here, so a null delegate or generator only fails with a
     * NullPointerException on the first call that uses it.
     */
    private SmartRoomService(RoomService retrofitService, TransformGenerator transformGenerator) {
        this.transformGenerator = transformGenerator;
        this.retrofitService = retrofitService;
    }

    /**
     * Returns the interface type, so callers never depend on the wrapper class itself.
     */
    public static RoomService from(RoomService realService, TransformGenerator transformGenerator) {
        return new SmartRoomService(realService, transformGenerator);
    }

    /**
     * Every delegating method follows this pattern: call the delegate with identical arguments,
     * then compose the transformer, whose element type is passed explicitly so it matches the
     * Observable it is applied to.
     */
    @Override
    public Observable<ResponseCollection<Room>> getAll(@Query("start-index") int startIndex, @Query("max-results") int maxResults, @Query("include-private") boolean includePrivate, @Query("include-archived") boolean includeArchived) {
        return retrofitService.getAll(startIndex, maxResults, includePrivate, includeArchived).compose(transformGenerator.<ResponseCollection<Room>>getTransform());
    }

    @Override
    public Observable<Room> get(@Path("id") int id) {
        return retrofitService.get(id).compose(transformGenerator.<Room>getTransform());
    }

    @Override
    public Observable<RoomCreateResponse> create(@Body RoomCreateRequest req) {
        return retrofitService.create(req).compose(transformGenerator.<RoomCreateResponse>getTransform());
    }

    /**
     * Overload that also passes the expand value through unchanged; the transform is the same as
     * for the plain create.
     */
    @Override
    public Observable<RoomCreateResponse> create(@Body RoomCreateRequest req, String expand) {
        return retrofitService.create(req, expand).compose(transformGenerator.<RoomCreateResponse>getTransform());
    }

    @Override
    public Observable<Void> update(@Path("id") int id, @Body RoomUpdateRequest req) {
        return retrofitService.update(id, req).compose(transformGenerator.<Void>getTransform());
    }

    @Override
    public Observable<Void> delete(@Path("id") int id) {
        return retrofitService.delete(id).compose(transformGenerator.<Void>getTransform());
    }

    @Override
    public Observable<Void> updateAvatar(@Path("id") int id, @Body AvatarUpdateRequest req) {
        return retrofitService.updateAvatar(id, req).compose(transformGenerator.<Void>getTransform());
    }

    @Override
    public Observable<Void> deleteAvatar(@Path("id") int roomID) {
        return retrofitService.deleteAvatar(roomID).compose(transformGenerator.<Void>getTransform());
    }

    @Override
    public Observable<ResponseCollection<Message>> latestMessages(@Path("id") int roomID, @Query("max-results") int maxResults, @Query("timezone") String timezone, @Query("not-before") String notBefore) {
        return retrofitService.latestMessages(roomID, maxResults, timezone, notBefore).compose(transformGenerator.<ResponseCollection<Message>>getTransform());
    }

    @Override
    public Observable<ResponseCollection<Message>> getMessages(@Path("id") int roomID, @Query("max-results") int maxResults, @Query("start-index") int startIndex, @Query("timezone") String timezone, @Query("reverse") boolean reverse) {
        return retrofitService.getMessages(roomID, maxResults, startIndex, timezone, reverse).compose(transformGenerator.<ResponseCollection<Message>>getTransform());
    }

    @Override
    public Observable<MessageResponse> getMessage(@Path("id") int roomID, @Path("mid") String messageID, @Query("timezone") String timezone) {
        return retrofitService.getMessage(roomID, messageID, timezone).compose(transformGenerator.<MessageResponse>getTransform());
    }

    @Override
    public Observable<Void> inviteByUserId(@Path("roomId") int roomId, @Path("userId") int userId, @Body RoomInviteReason req) {
        return retrofitService.inviteByUserId(roomId, userId, req).compose(transformGenerator.<Void>getTransform());
    }

    @Override
    public Observable<Void> inviteByEmail(@Path("roomId") int roomId, @Path("email") String email, @Body RoomInviteReason req) {
        return retrofitService.inviteByEmail(roomId, email, req).compose(transformGenerator.<Void>getTransform());
    }

    /**
     * The empty body argument is handed to the delegate as given; this method neither builds nor
     * checks it.
     */
    @Override
    public Observable<Void> addMember(@Path("roomId") int roomId, @Path("userId") int userId, @Body String empty) {
        return retrofitService.addMember(roomId, userId, empty).compose(transformGenerator.<Void>getTransform());
    }

    @Override
    public Observable<Void> addMember(@Path("roomId") int roomId, @Path("email") String email, @Body String empty) {
        return retrofitService.addMember(roomId, email, empty).compose(transformGenerator.<Void>getTransform());
    }

    @Override
    public Observable<Void> removeMember(@Path("roomId") int roomId, @Path("userId") int userId, @Body String empty) {
        return retrofitService.removeMember(roomId, userId, empty).compose(transformGenerator.<Void>getTransform());
    }

    @Override
    public Observable<Void> removeMember(@Path("roomId") int roomId, @Path("email") String email, @Body String empty) {
        return retrofitService.removeMember(roomId, email, empty).compose(transformGenerator.<Void>getTransform());
    }

    @Override
    public Observable<ResponseCollection<User>> getMembers(@Path("id") int roomID, @Query("start-index") int startIndex, @Query("max-results") int maxResults) {
        return retrofitService.getMembers(roomID, startIndex, maxResults).compose(transformGenerator.<ResponseCollection<User>>getTransform());
    }

    @Override
    public Observable<MessageConfirmation> sendMessage(@Path("id") int roomId, @Body MessageRequest messageRequest) {
        return retrofitService.sendMessage(roomId, messageRequest).compose(transformGenerator.<MessageConfirmation>getTransform());
    }

    /**
     * String room id overload; it differs from the int version only in the id type forwarded.
     */
    @Override
    public Observable<MessageConfirmation> sendMessage(@Path("id") String roomId, @Body MessageRequest messageRequest) {
        return retrofitService.sendMessage(roomId, messageRequest).compose(transformGenerator.<MessageConfirmation>getTransform());
    }

    @Override
    public Observable<Void> sendNotification(@Path("id") int roomId, @Body NotificationMessageRequest messageRequest) {
        return retrofitService.sendNotification(roomId, messageRequest).compose(transformGenerator.<Void>getTransform());
    }

    /**
     * Metadata and file parts are passed through untouched, so the multipart request is shaped
     * entirely by the delegate.
     */
    @Override
    public Observable<Void> shareFile(@Path("id") int roomId, @Part("metadata") FileShareDescription fileShareDescription, @Part("file") TypedFile file) {
        return retrofitService.shareFile(roomId, fileShareDescription, file).compose(transformGenerator.<Void>getTransform());
    }

    @Override
    public Observable<Void> shareLink(@Path("id") int roomId, @Body LinkMessageRequest linkMessageRequest) {
        return retrofitService.shareLink(roomId, linkMessageRequest).compose(transformGenerator.<Void>getTransform());
    }

    @Override
    public Observable<RoomStatistics> getStatistics(@Path("id") int roomId) {
        return retrofitService.getStatistics(roomId).compose(transformGenerator.<RoomStatistics>getTransform());
    }

    /**
     * The result is the raw Response, so the transformer is requested for Response rather than a
     * model type.
     */
    @Override
    public Observable<Response> setTopic(@Path("id") int roomId, @Body RoomTopicChangeRequest roomTopic) {
        return retrofitService.setTopic(roomId, roomTopic).compose(transformGenerator.<Response>getTransform());
    }

    /**
     * Requests one page and, through concatMap, turns it into that page followed by all later
     * pages. Because the recursive call goes back to this method rather than to the delegate, each
     * later page is also checked for a next link. Example: maxResults 50 and a first page whose
     * next link carries start-index=50 emits that page, then requests start 50; if that page links
     * to start-index=100, the chain continues the same way.
     */
    @Override
    public Observable<RoomParticipantResponse> getParticipants(@Path(value = "id") final int roomID, @Query("max-results") final int maxResults, @Query("start-index") final int startIndex, @Query("include-offline") final boolean includeOffline) {
        // Follows the "next" link of each page, appending the following pages to the stream.
        return retrofitService.getParticipants(roomID, maxResults, startIndex, includeOffline).concatMap((new Func1<RoomParticipantResponse, Observable<RoomParticipantResponse>>() {
            // Runs once for each response the delegate emits.
            @Override
            public Observable<RoomParticipantResponse> call(RoomParticipantResponse response) {
                // Both links and links.next must be present; a missing links object ends paging
                // just as a missing next link does.
                if (response.links != null && response.links.next != null) {
                    try {
                        // java.net.URL needs an absolute link here; a relative one throws
                        // MalformedURLException and is handled below.
                        URL url = new URL(response.links.next);
                        // Only start-index is read from the link; roomID, maxResults and
                        // includeOffline are reused from the first call, so any other query values
                        // in the link are ignored.
                        int nextStart = Integer.parseInt(URLUtils.splitQuery(url).get("start-index"));
                        // concatWith subscribes to the next page's request only after this page
                        // has been emitted, which keeps pages in the order the server links them.
                        return Observable.just(response).concatWith(getParticipants(roomID, maxResults, nextStart, includeOffline));
                    } catch (MalformedURLException | UnsupportedEncodingException e) {
                        // An unparsable link ends the stream after this page without raising an
                        // error, so subscribers cannot tell it apart from a genuine last page.
                        return Observable.just(response);
                    }

                } else {
                    // No next link: this page is the last one emitted.
                    return Observable.just(response);
                }
            }
        }));
    }
}
