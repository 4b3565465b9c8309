package com.renrivik.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.renrivik.RenriVikApplication;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.RenriVikXmppService;

import java.io.IOException;

import javax.inject.Inject;

/**
 * IntentService handles intents one at a time on a worker thread, so the blocking token call is
 * allowed here.
 */
public class RegistrationIntentService extends IntentService {


    private static final String TAG = "C2DM RegIntentService";
    private static final String[] TOPICS = {"global"};

    private boolean isRetrying = false;
    private boolean shouldRetry = false;

    @Inject protected RenriVikPrefs prefs;
    @Inject protected RenriVikXmppService api;
    @Inject protected ThreadHelper threadHelper;
    @Inject protected GCMInstanceIDWrapper gcmInstanceIDWrapper;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        handlePushRegistration(intent);
    }

    public void handlePushRegistration(final Intent intent) {

        // The system creates this service, so fields are injected on each intent rather than
        // through a constructor.
        RenriVikApplication.getComponent(getApplicationContext()).inject(this);
        try {
            String token = gcmInstanceIDWrapper.getGCMToken();
            // The ID is stored in prefs before sendDeviceInfo runs.
            sendRegistrationToServer(token);
            subscribeTopics(token);
            // Set to true only after all three steps succeed. Any exception leaves it false.
            prefs.GCMTokenToServer().set(true);
        } catch (Exception e) {
            prefs.GCMTokenToServer().set(false);
        }

        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent after both success and failure.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Stores the registration token and sends the device info to the server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // A token "abc" is stored as "GCM:NEW:abc".
        this.prefs.gcmRegistrationId().set("GCM:NEW:" + token);
        api.sendDeviceInfo();
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // "global" becomes "/topics/global".
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
