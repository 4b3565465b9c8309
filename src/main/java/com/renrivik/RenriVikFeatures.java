package com.renrivik;

/**
 * Feature switches of this build.
 */
public interface RenriVikFeatures {
    boolean messageEditing();

    boolean badStartupIQ();

    boolean forceSignedFiles();

    boolean useInlineCamera();
}
