package com.renrivik.render;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the asynchronous image provider.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Async {
}
