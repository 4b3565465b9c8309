/*
 * Checks that RenriVikPrefs values come back through a new instance on the same context, that
 * delete brings back the default, and that a refresh token stored through SimpleCrypto decrypts
 * only with the same salt.
 */
package com.renrivik.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.provider.Settings;

import com.renrivik.crypto.SimpleCrypto;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenriVikPrefsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesPersistAndDeleteFallsBackToTheDefault() {
        RenriVikPrefs prefs = new RenriVikPrefs(context);
        // A fresh application starts with these defaults.
        assertEquals(RenriVikPrefs.CHAT_MAIN_DEFAULT, prefs.connectHost().get());
        assertEquals(3, prefs.maxIdleMinutes().get());

        prefs.connectHost().set("chat.example.org");
        prefs.maxIdleMinutes().set(10);
        prefs.playSounds().set(false);
        prefs.lastSuccessfulSync().set(42L);

        // A second instance on the same context reads the same stored values.
        RenriVikPrefs reopened = new RenriVikPrefs(context);
        assertEquals("chat.example.org", reopened.connectHost().get());
        assertEquals(10, reopened.maxIdleMinutes().get());
        assertFalse(reopened.playSounds().get());
        assertEquals(42L, reopened.lastSuccessfulSync().get());

        reopened.connectHost().delete();
        // Deleted through one instance and read through the other, which still shows the default,
        // since both share one store.
        assertEquals(RenriVikPrefs.CHAT_MAIN_DEFAULT, prefs.connectHost().get());
    }

    @Test
    public void refreshTokenIsStoredEncryptedForThisDeviceOnly() {
        // Removed first because insertProviderAt does nothing if the provider is already
        // installed; putting it at position 1 makes it the first provider chosen.
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        // Fixes ANDROID_ID in Robolectric's settings before any SimpleCrypto is built.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        RenriVikPrefs prefs = new RenriVikPrefs(context);
        SimpleCrypto crypto = new SimpleCrypto(context);

        prefs.refreshToken().set(crypto.encryptWithDeviceId("refresh-token-1"));

        String stored = new RenriVikPrefs(context).refreshToken().get();
        assertNotEquals("refresh-token-1", stored);
        // A new SimpleCrypto on the same context decrypts what the first one encrypted.
        assertEquals("refresh-token-1", new SimpleCrypto(context).decryptWithDeviceId(stored));
        SimpleCrypto otherDevice = new SimpleCrypto(context);
        // A different salt stands for another device; decryption must not give back the token.
        otherDevice.overrideSalt("fedcba9876543210".getBytes());
        assertNotEquals("refresh-token-1", otherDevice.decryptWithDeviceId(stored));
    }
}
