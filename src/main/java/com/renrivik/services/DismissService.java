/*
 * Handles notification dismissals in the background. getDismissIntent builds an intent carrying a
 * jid and the dismiss action. onHandleIntent injects the dependencies, checks the action and
 * passes the extras to dismiss. Each dismissal posts an analytics event, and the notification for
 * that jid is cleared only while auto-login is on.
 */
package com.renrivik.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.pref.RenriVikPrefs;

import javax.inject.Inject;

public class DismissService extends IntentService {

    public static final String ACTION_DISMISS = "dismiss";
    public static final String SALT_EXTRA = "salt";
    public static final String JID_EXTRA = "jid";

    @Inject RenriVikPrefs prefs;
    @Inject RenriVikNotificationManager renriVikNotificationManager;

    public DismissService() {
        super("DismissService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Injection runs for each intent, before prefs or the notification manager are read.
        RenriVikApplication.getComponent(this).inject(this);
        final String action = intent.getAction();
        // Intents with any other action, or without extras, are ignored.
        if (ACTION_DISMISS.equals(action)) {
            Bundle extras = intent.getExtras();
            if(extras != null){
                final String jid = extras.getString(JID_EXTRA);
                final String salt = extras.getString(SALT_EXTRA);
                dismiss(jid, salt);
            }
        }
    }

    void dismiss(String jid, String salt) {
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.NOTIFICATION_DISMISSED).post();
        // With auto-login off, the event is still posted but nothing is cleared.
        if (prefs.autoLogin().get()) {
            renriVikNotificationManager.clear(jid, salt);
        }
    }

    public static Intent getDismissIntent(Context context, String jid) {
        Intent i = new Intent(context, DismissService.class);
        i.putExtra(JID_EXTRA, jid);
        // The salt extra carries the same string as the action.
        i.putExtra(SALT_EXTRA, ACTION_DISMISS);
        i.setAction(ACTION_DISMISS);
        return i;
    }
}
