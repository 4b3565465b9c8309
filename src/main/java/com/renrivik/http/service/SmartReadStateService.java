/*
 * Decorates a ReadStateService and applies the injected transform to each call. The two read calls
 * also retry with BackoffRetry before the transform, so back-off retries sit inside any retries
 * the transform adds. The two update calls get the transform only. A null TransformGenerator is
 * accepted, and the calls are then returned with no transform.
 */
package com.renrivik.http.service;

import com.renrivik.http.action.BackoffRetry;
import com.renrivik.http.model.ReadStateRequest;
import com.renrivik.http.model.readstate.ReadStateItems;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;

import rx.Observable;

public class SmartReadStateService implements ReadStateService {
    ReadStateService retrofitService;
    private final TransformGenerator transformGenerator;

    private SmartReadStateService(ReadStateService retrofitService, TransformGenerator transformGenerator) {
        this.transformGenerator = transformGenerator;
        this.retrofitService = retrofitService;
    }

    public static ReadStateService from(ReadStateService realService, TransformGenerator transformGenerator) {
        return new SmartReadStateService(realService, transformGenerator);
    }

    @Override
    public Observable<Response> updateReadState(@Body final List<ReadStateRequest.ReadStateOperation> readStateOperations) {
        // No BackoffRetry here, so this class does not repeat a failed update.
        Observable<Response> responseObservable = retrofitService.updateReadState(readStateOperations);
        return addTransformToObservable(responseObservable);
    }

    @Override
    public Observable<Response> updateAndGetReadState(@Body final List<ReadStateRequest.ReadStateOperation> readStateOperations) {
        final Observable<Response> responseObservable = retrofitService.updateAndGetReadState(readStateOperations);
        return addTransformToObservable(responseObservable);
    }

    @Override
    public Observable<ReadStateItems> getReadStateWithExpandedCounts() {
        // A new BackoffRetry instance is created for each call.
        Observable<ReadStateItems> readStateItemsObservable = retrofitService
                .getReadStateWithExpandedCounts().retryWhen(new BackoffRetry());
        return addTransformToObservable(readStateItemsObservable);
    }

    @Override
    public Observable<ReadStateItems> getReadState() {
        Observable<ReadStateItems> readStateItemsObservable = retrofitService
                .getReadState().retryWhen(new BackoffRetry());
        return addTransformToObservable(readStateItemsObservable);
    }

    /**
     * The null check lets this service work without a transform. compose returns a new Observable,
     * hence the reassignment.
     */
    private <T> Observable<T> addTransformToObservable(Observable<T> readStateItemsObservable) {
        if (null != transformGenerator) {
            readStateItemsObservable = readStateItemsObservable.compose(transformGenerator.<T>getTransform());
        }
        return readStateItemsObservable;
    }
}
