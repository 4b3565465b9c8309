/*
 * Starts GCM registration by launching RegistrationIntentService, and undoes it through
 * GCMInstanceIDWrapper.
 */
package com.renrivik.gcm;

import android.content.Context;
import android.content.Intent;

import com.renrivik.RenriVikApplication;

import java.io.IOException;

public class GCMManager {
    private static final String LOG_TAG = GCMManager.class.getSimpleName();

    private Context context;
    private GCMInstanceIDWrapper gcmInstanceIDWrapper;


    public GCMManager(RenriVikApplication application, GCMInstanceIDWrapper gcmInstanceIDWrapper) {
        context = application;
        this.gcmInstanceIDWrapper = gcmInstanceIDWrapper;
    }

    public void fetchRegistrationID() {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        // Returns at once; the service fetches the token, uploads it and sets the GCMTokenToServer
        // flag on its own worker thread.
        context.startService(intent);
    }

    public void unregister() {
        try {
            gcmInstanceIDWrapper.removeGCMToken();
        } catch (IOException e) {
            // The failure is only printed, so the caller cannot tell whether the token was
            // removed, and the flag keeps its old value.
            e.printStackTrace();
        }
    }
}
