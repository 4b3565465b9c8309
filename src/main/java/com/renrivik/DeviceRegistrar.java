/*
 * Works out a device identifier, hands it to the XMPP service and, once a connection is up, makes
 * sure a GCM registration id exists. register() goes through getDeviceId(), which asks
 * PermissionRequestManager for the phone-state permission and builds the id in either callback.
 * Only after the id is set on the service does this object subscribe to the event bus and then
 * notify its caller. From then on, an XMPPConnectionEstablishedEvent triggers a GCM fetch when the
 * stored registration id is empty.
 */
package com.renrivik;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renrivik.beta.R;
import com.renrivik.events.Event;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.gcm.GCMManager;
import com.renrivik.permissions.PermissionRequestManager;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.xmpp.RenriVikXmppService;

public class DeviceRegistrar {
    private final RenriVikXmppService api;
    private final RenriVikPrefs prefs;
    private final ContentResolver contentResolver;
    private final Resources resources;
    private final TelephonyManager telephonyManager;
    private final GCMManager gcmManager;
    private final PermissionRequestManager permissionRequestManager;

    public DeviceRegistrar(RenriVikXmppService api, RenriVikPrefs prefs, RenriVikApplication context, TelephonyManager telephonyManager, GCMManager gcmManager, PermissionRequestManager permissionRequestManager) {
        this.api = api;
        this.prefs = prefs;
        contentResolver = context.getContentResolver();
        resources = context.getResources();
        this.telephonyManager = telephonyManager;
        this.gcmManager = gcmManager;
        this.permissionRequestManager = permissionRequestManager;
    }

    public void register(final OnDeviceRegisteredListener listener) {
        getDeviceId(deviceId -> {
            api.setDeviceId(deviceId);

            // The check keeps a repeated register() call from subscribing this object to the event
            // bus a second time.
            if (!Event.eventBus.isRegistered(this)) {
                Event.eventBus.register(this);
            }

            listener.onDeviceRegistered();
        });
    }

    public void onEventBackgroundThread(XMPPConnectionEstablishedEvent event) {
        String existingRegId = prefs.gcmRegistrationId().get();

        // An empty stored id counts as not yet registered; a non-empty id is left alone and no
        // fetch happens.
        if (existingRegId.length() == 0) {
            gcmManager.fetchRegistrationID();
        }
    }

    public void getDeviceId(final OnDeviceIdAvailableListener listener) {
        generateDeviceId(listener);
    }

    private void generateDeviceId(OnDeviceIdAvailableListener listener) {
        permissionRequestManager.requestPhoneStatePermission(new PermissionRequestManager.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                // If the telephony id is null, the id falls back to the Android ID with a "tab-"
                // prefix, the same form used when the permission is denied.
                String deviceId = telephonyManager.getDeviceId();
                if (deviceId == null) {
                    deviceId = "tab-" + Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
                }

                // Both paths add a "beta;" prefix, so a telephony id of 123 becomes "beta;123" and
                // the fallback becomes "beta;tab-" followed by the Android ID.
                deviceId = String.format("%s;%s", "beta", deviceId);

                listener.onDeviceIdAvailable(deviceId);
            }

            @Override
            public void onPermissionDenied() {
                String deviceId = "tab-" + Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);

                deviceId = String.format("%s;%s", "beta", deviceId);

                listener.onDeviceIdAvailable(deviceId);
            }
        }, resources.getString(R.string.read_phone_state_permission_rationale));
    }

    public interface OnDeviceIdAvailableListener {
        void onDeviceIdAvailable(String deviceId);
    }

    public interface OnDeviceRegisteredListener {
        void onDeviceRegistered();
    }
}
