/*
 * Forwards each UserService call to a wrapped UserService with the same arguments and composes
 * onto the returned Observable the transformer that a TransformGenerator supplies for that call's
 * result type. The delegate and the generator are fixed once through the static factory and shared
 * by every call. No method adds logic beyond this forwarding, so collection results come back one
 * page per request, exactly as the delegate returns them.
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
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

import rx.Observable;

/**
 * This is an Object that almost exactly resembles the service it customizes.  It is a facade on the UserService that
 * transforms graphs returned by it.  It is a useful object to have as exact capabilities of how graphs will be returned or some post-processing need to happen.
 */


public class SmartUserService implements UserService {
    /**
     * Delegate that performs each request; final, so the wrapper always forwards to the instance
     * it was built with.
     */
    private final UserService retrofitService;
    /**
     * Source of the transformer applied to every result; it is asked for a new one on each call,
     * typed by an explicit type argument.
     */
    private final TransformGenerator transformGenerator;

    /**
     * Arguments are stored without null checks, so a null value only surfaces as a
     * NullPointerException when a method first uses it.
     */
    private SmartUserService(UserService realService, TransformGenerator transformGenerator) {
        this.transformGenerator = transformGenerator;
        this.retrofitService = realService;
    }

    /**
     * Returns the interface type, so callers can swap this wrapper in for the plain service
     * without other changes.
     */
    public static UserService from(UserService realService, TransformGenerator transformGenerator) {
        return new SmartUserService(realService, transformGenerator);
    }

    /**
     * Paging and filter values pass through unchanged; the transformer is typed to the whole
     * collection, not to single users.
     */
    @Override
    public Observable<ResponseCollection<User>> getAll(@Query("start-index") int startIndex, @Query("max-results") int maxResults, @Query("include-private") boolean includePrivate, @Query("include-archived") boolean includeArchived) {
        return retrofitService.getAll(startIndex, maxResults, includePrivate, includeArchived).compose(transformGenerator.<ResponseCollection<User>>getTransform());
    }

    @Override
    public Observable<User> get(@Path("id") int id) {
        return retrofitService.get(id).compose(transformGenerator.<User>getTransform());
    }

    @Override
    public Observable<User> create(@Body UserCreateRequest req) {
        return retrofitService.create(req).compose(transformGenerator.<User>getTransform());
    }

    /**
     * Calls with no response body still pass through the transformer, typed as Void.
     */
    @Override
    public Observable<Void> update(@Path("id") int id, @Body UserUpdateRequest req) {
        return retrofitService.update(id, req).compose(transformGenerator.<Void>getTransform());
    }

    @Override
    public Observable<Void> delete(@Path("id") int id) {
        return retrofitService.delete(id).compose(transformGenerator.<Void>getTransform());
    }

    @Override
    public Observable<ResponseCollection<Message>> latestMessages(@Path("id") int userID, @Query("max-results") int maxResults, @Query("timezone") String timezone, @Query("not-before") String notBefore) {
        return retrofitService.latestMessages(userID, maxResults, timezone, notBefore).compose(transformGenerator.<ResponseCollection<Message>>getTransform());
    }

    @Override
    public Observable<ResponseCollection<Message>> getMessages(@Path("id") int userID, @Query("max-results") int maxResults, @Query("start-index") int startIndex, @Query("timezone") String timezone, @Query("reverse") boolean reverse) {
        return retrofitService.getMessages(userID, maxResults, startIndex, timezone, reverse).compose(transformGenerator.<ResponseCollection<Message>>getTransform());
    }

    @Override
    public Observable<MessageResponse> getMessage(@Path("id") int userID, @Path("mid") String messageID, @Query("timezone") String timezone) {
        return retrofitService.getMessage(userID, messageID, timezone).compose(transformGenerator.<MessageResponse>getTransform());
    }

    /**
     * The transformer is typed to UUID here, since the delegate returns the sent message's
     * identifier as a UUID.
     */
    @Override
    public Observable<UUID> sendMessage(@Path("id") int userID, @Body UserMessageRequest message) {
        return retrofitService.sendMessage(userID, message).compose(transformGenerator.<UUID>getTransform());
    }

    @Override
    public Observable<ResponseCollection<Room>> getAutoJoinRooms(@Path("id") int userID, @Query("start-index") int startIndex, @Query("max-results") int maxResults) {
        return retrofitService.getAutoJoinRooms(userID, startIndex, maxResults).compose(transformGenerator.<ResponseCollection<Room>>getTransform());
    }

    @Override
    public Observable<Void> updatePhoto(@Path("id") int userID, @Body UserPhotoUpdateRequest req) {
        return retrofitService.updatePhoto(userID, req).compose(transformGenerator.<Void>getTransform());
    }

    @Override
    public Observable<Void> deletePhoto(@Path("id") int userID) {
        return retrofitService.deletePhoto(userID).compose(transformGenerator.<Void>getTransform());
    }

    /**
     * Metadata and file parts go to the delegate untouched, so the multipart request is built
     * entirely there.
     */
    @Override
    public Observable<Void> shareFile(@Path("id") int userId, @Part("metadata") FileShareDescription fileShareDescription, @Part("file") TypedFile file) {
        return retrofitService.shareFile(userId, fileShareDescription, file).compose(transformGenerator.<Void>getTransform());
    }

    @Override
    public Observable<Void> shareLink(@Path("id") int userId, @Body LinkMessageRequest linkMessageRequest) {
        return retrofitService.shareLink(userId, linkMessageRequest).compose(transformGenerator.<Void>getTransform());
    }
}
