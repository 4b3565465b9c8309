package com.renrivik.crypto;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.atlassian.android.core.logging.Sawyer;

import java.lang.reflect.Field;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.lang3.StringUtils;

/**
 * This class provides a simple mechanism for encrypting and decrypting values.
 */
public class SimpleCrypto {

    private static final String UTF8 = "utf-8";
    private static final String TAG  = SimpleCrypto.class.getSimpleName();

    /** The application context. */
    private final Context context;

    /** The salt for the crypto. */
    private byte[] salt;

    /**
     * Constructor for our simple crypto utility.
     *
     * @param context the application context.
     */
    public SimpleCrypto(Context context) {
        this.context = context;
    }

    /**
     * Encrypt some content.
     *
     * @param value the content to encrypt.
     * @return the encrypted content, base 64 encoded.
     */
    public String encrypt(String value) {
        return encrypt(value, false);
    }

    /**
     * Encrypt some content, using a key that includes the device id.
     *
     * @param value the content to encrypt.
     * @return the encrypted content, base 64 encoded.
     */
    public String encryptWithDeviceId(String value) {
        return encrypt(value, true);
    }

    private String encrypt(String value, boolean generateWithDeviceId)
    {
        try {
            byte[] clearText = value == null ? new byte[0] : value.getBytes(UTF8);

            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey passwordKey;
            if (generateWithDeviceId)
            {
                passwordKey = factory.generateSecret(new PBEKeySpec(("PASSPHRASE_PLACEHOLDER" + getDeviceSerialNumber()).toCharArray()));
            }
            else
            {
                passwordKey = factory.generateSecret(new PBEKeySpec("PASSPHRASE_PLACEHOLDER".toCharArray()));
            }
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.ENCRYPT_MODE, passwordKey, new PBEParameterSpec(getSalt(), 20));
            return new String(Base64.encode(pbeCipher.doFinal(clearText), Base64.NO_WRAP), UTF8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decrypt some content.  If the content cannot be decrypted, null is returned.
     *
     * @param value the value to decrypt.
     * @return the decrypted content.
     */

    public String decrypt(String value) {
        return decrypt(value, false);
    }


    /**
     * Decrypt some content, using a key that includes the device id.  If the content cannot be decrypted, null is
     * returned.
     *
     * @param value the value to decrypt.
     * @return the decrypted content.
     */

    public String decryptWithDeviceId(String value) {
        return decrypt(value, true);
    }

    private String decrypt(String value, boolean generateWithDeviceId)
    {
        try {
            byte[] cipherText = value == null ? new byte[0] : Base64.decode(value, Base64.DEFAULT);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey passwordKey;
            if (generateWithDeviceId)
            {
                passwordKey = factory.generateSecret(new PBEKeySpec(("PASSPHRASE_PLACEHOLDER" + getDeviceSerialNumber()).toCharArray()));
            }
            else
            {
                passwordKey = factory.generateSecret(new PBEKeySpec("PASSPHRASE_PLACEHOLDER".toCharArray()));
            }
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.DECRYPT_MODE, passwordKey, new PBEParameterSpec(getSalt(), 20));
            byte[] clearText = pbeCipher.doFinal(cipherText);

            return new String(clearText, UTF8);

        } catch (Exception e) {

            Sawyer.e(TAG, e, "Error Decrypting value");
            return null;
        }
    }

    /**
     * Get the flexible salt to be used for encrypting/decrypting content.
     *
     * @return the salt byte array.
     */
    private byte[] getSalt() {
        if (salt != null) {
            return salt;
        }
        else {
            salt = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes();
            return salt;
        }
    }

    private String getDeviceSerialNumber() {
        ContentResolver contentResolver = context.getContentResolver();
        String result;
        try
        {
            // Read Build.SERIAL reflectively, falling back to ANDROID_ID when it is blank.
            Field serial = Build.class.getField("SERIAL");
            result = (String) serial.get(null);
            if (StringUtils.isBlank(result))
            {
                result = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
            }
        }
        catch (Exception e) // Catch an exception in case the field can't be found or is denied.
        {
            result = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        }

        return result;
    }

    /**
     * Override the salt.
     *
     * @param salt_ the new salt to use.
     */
    public void overrideSalt(byte[] salt_) {
        salt = salt_;
    }
}
