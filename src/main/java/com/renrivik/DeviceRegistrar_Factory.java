/*
 * Creates DeviceRegistrar objects from six Providers, one per constructor argument. The
 * constructor stores each Provider behind an assert that only runs when assertions are enabled.
 * Each get() call reads all six Providers afresh, so whether registrars share the XMPP service,
 * prefs or GCMManager is decided by the Providers' scoping. create() is a static shortcut that
 * returns the instance typed as the Factory interface.
 */
package com.renrivik;

import android.telephony.TelephonyManager;

import com.renrivik.gcm.GCMManager;
import com.renrivik.permissions.PermissionRequestManager;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceRegistrar_Factory implements Factory<DeviceRegistrar> {
    private final Provider<RenriVikXmppService> apiProvider;
    private final Provider<RenriVikPrefs> prefsProvider;
    /**
     * Typed as RenriVikApplication rather than a plain Context because that is the type the
     * DeviceRegistrar constructor takes.
     */
    private final Provider<RenriVikApplication> contextProvider;
    /**
     * Each registrar receives its TelephonyManager when it is built, though the manager is only
     * queried later, inside the permission-granted callback.
     */
    private final Provider<TelephonyManager> telephonyManagerProvider;
    private final Provider<GCMManager> gcmManagerProvider;
    private final Provider<PermissionRequestManager> permissionRequestManagerProvider;

    public DeviceRegistrar_Factory(Provider<RenriVikXmppService> apiProvider, Provider<RenriVikPrefs> prefsProvider, Provider<RenriVikApplication> contextProvider, Provider<TelephonyManager> telephonyManagerProvider, Provider<GCMManager> gcmManagerProvider, Provider<PermissionRequestManager> permissionRequestManagerProvider) {
        assert apiProvider != null;
        this.apiProvider = apiProvider;
        assert prefsProvider != null;
        this.prefsProvider = prefsProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert telephonyManagerProvider != null;
        this.telephonyManagerProvider = telephonyManagerProvider;
        assert gcmManagerProvider != null;
        this.gcmManagerProvider = gcmManagerProvider;
        assert permissionRequestManagerProvider != null;
        this.permissionRequestManagerProvider = permissionRequestManagerProvider;
    }

    @Override
    public DeviceRegistrar get() {
        // Argument order must match the DeviceRegistrar constructor. The RenriVikApplication is
        // only read for its ContentResolver and Resources.
        return new DeviceRegistrar(apiProvider.get(), prefsProvider.get(), contextProvider.get(), telephonyManagerProvider.get(), gcmManagerProvider.get(), permissionRequestManagerProvider.get());
    }

    /**
     * Arguments are forwarded in the constructor's parameter order. All six Provider types differ,
     * so the compiler rejects any swapped pair.
     */
    public static Factory<DeviceRegistrar> create(Provider<RenriVikXmppService> apiProvider, Provider<RenriVikPrefs> prefsProvider, Provider<RenriVikApplication> contextProvider, Provider<TelephonyManager> telephonyManagerProvider, Provider<GCMManager> gcmManagerProvider, Provider<PermissionRequestManager> permissionRequestManagerProvider) {
        return new DeviceRegistrar_Factory(apiProvider, prefsProvider, contextProvider, telephonyManagerProvider, gcmManagerProvider, permissionRequestManagerProvider);
    }
}
