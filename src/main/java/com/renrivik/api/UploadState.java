package com.renrivik.api;

/**
 * Where a file upload stands; FileUploader moves it from NEW through ACTIVE to one of the others.
 */
public enum UploadState {
    NEW, ACTIVE, COMPLETE, FAILED, CANCELLED
}
