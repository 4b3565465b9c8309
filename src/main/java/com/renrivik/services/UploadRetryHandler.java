/*
 * Turns notification actions into FileUploader calls. createRetryIntent and createCancelIntent
 * build intents aimed at this service that carry an action and an upload id. onHandleIntent,
 * running on the IntentService worker thread, injects FileUploader and dispatches on the action.
 */
package com.renrivik.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.renrivik.RenriVikApplication;
import com.renrivik.api.FileUploader;

import javax.inject.Inject;

/**
 * Runs the retry and cancel actions of FileUploader's upload notifications.
 */
public class UploadRetryHandler extends IntentService {
    private static final String ACTION_RETRY = "retryUpload";
    private static final String ACTION_CANCEL = "cancelUpload";
    private static final String EXTRA_UPLOAD_ID = "uploadId";

    @Inject FileUploader fileUploader;

    public UploadRetryHandler() {
        super("UploadRetryHandler");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        RenriVikApplication.getComponent(this).inject(this);
        // The id is read before the action is checked, and a missing id becomes 0, which is passed
        // on unchanged.
        int uploadId = intent.getIntExtra(EXTRA_UPLOAD_ID, 0);
        if (ACTION_RETRY.equals(intent.getAction())) {
            fileUploader.retryUpload(uploadId);
        } else if (ACTION_CANCEL.equals(intent.getAction())) {
            fileUploader.cancelUpload(uploadId);
        }
    }

    public static Intent createRetryIntent(Context context, int uploadId) {
        return new Intent(context, UploadRetryHandler.class).setAction(ACTION_RETRY).putExtra(EXTRA_UPLOAD_ID, uploadId);
    }

    public static Intent createCancelIntent(Context context, int uploadId) {
        return new Intent(context, UploadRetryHandler.class).setAction(ACTION_CANCEL).putExtra(EXTRA_UPLOAD_ID, uploadId);
    }
}
