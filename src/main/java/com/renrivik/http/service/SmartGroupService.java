/*
 * Decorates a GroupService so that reading group details, replacing the avatar and deleting it
 * each go through the injected transform. Each method forwards its arguments unchanged.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.AvatarUpdateRequest;
import com.renrivik.http.model.Group;

import retrofit.http.Body;
import retrofit.http.Path;

import rx.Observable;

public class SmartGroupService implements GroupService {
    /**
     * The undecorated service. It is package-private and not final, unlike transformGenerator.
     */
    GroupService retrofitService;
    private final TransformGenerator transformGenerator;

    private SmartGroupService(GroupService retrofitService, TransformGenerator transformGenerator){
        this.transformGenerator = transformGenerator;
        this.retrofitService = retrofitService;
    }

    public static GroupService from(GroupService realService, TransformGenerator transformGenerator) {
        return new SmartGroupService(realService, transformGenerator);
    }

    @Override
    public Observable<Group> getGroupDetails(@Path("id") int id) {
        // The group id goes to the underlying service as given.
        return retrofitService.getGroupDetails(id).compose(transformGenerator.<Group>getTransform());
    }

    @Override
    public Observable<Void> updateAvatar(@Path("id") int id, @Body final AvatarUpdateRequest avatarUpdateRequest) {
        // The avatar update body is passed through unchanged and gets the same transform as the
        // read.
        return retrofitService.updateAvatar(id, avatarUpdateRequest).compose(transformGenerator.<Void>getTransform());
    }

    @Override
    public Observable<Void> deleteAvatar(@Path("id") int groupId) {
        // groupId is passed as the id path value.
        return retrofitService.deleteAvatar(groupId).compose(transformGenerator.<Void>getTransform());
    }
}
