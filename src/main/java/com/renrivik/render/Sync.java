package com.renrivik.render;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Marks the synchronous (cache only) image provider.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface Sync {
}
