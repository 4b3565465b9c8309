/*
 * Gets and deletes this app's GCM registration token through the Play Services InstanceID API,
 * using the sender id from string resources and the fixed scope "GCM". Deleting the token also
 * clears the preference flag that records whether a token reached the server.
 */
package com.renrivik.gcm;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;
import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.pref.RenriVikPrefs;

import java.io.IOException;

public class GCMInstanceIDWrapper {
    private Context context;
    private RenriVikPrefs prefs;

    public GCMInstanceIDWrapper(RenriVikApplication app, RenriVikPrefs prefs) {
        this.context = app.getApplicationContext();
        this.prefs = prefs;
    }

    public String getGCMToken() throws IOException {
        InstanceID instanceID = InstanceID.getInstance(context);
        String senderId = context.getResources().getString(R.string.gcm_sender_id);
        String scope = "GCM";
        // An IOException from the token request propagates to the caller; this method never
        // touches the server flag and leaves that to callers such as RegistrationIntentService.
        String token = instanceID.getToken(senderId, scope, null);
        return token;
    }

    public void removeGCMToken() throws IOException {
        InstanceID instanceID = InstanceID.getInstance(context);
        String senderId = context.getResources().getString(R.string.gcm_sender_id);
        String scope = "GCM";
        // If deleteToken throws, the next line is skipped and GCMTokenToServer keeps its previous
        // value.
        instanceID.deleteToken(senderId, scope);
        prefs.GCMTokenToServer().set(false);
    }
}
