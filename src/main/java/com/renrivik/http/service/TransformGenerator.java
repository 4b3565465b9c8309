package com.renrivik.http.service;

import rx.Observable;

/**
 * Supplies the transform that a Smart*Service composes onto each call's result.
 */
public interface TransformGenerator {
    <T> Observable.Transformer<T, T> getTransform();
}
